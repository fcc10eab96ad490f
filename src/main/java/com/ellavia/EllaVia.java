/*
 * Wraps a score service client for the Android UI. Each public request builds a fresh
 * WorkTaskParser, loads its inputs and starts it with an operation code: 0 registers, 1 gets
 * scores, 2 submits a score and 3 changes the username. The task runs the WBGCParser call off the
 * UI thread and returns the same code. onPostExecute then uses that code to pick the matching
 * EllaViaInterface callback and passes it the parser's status. User identity and a JSON list of
 * scores that failed to submit live in the private "wbgcpref" preferences, and the get and submit
 * operations first resend every stored failed score.
 */
package com.ellavia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellavia.models.WBGCFailScore;
import com.ellavia.models.WBGCUser;
import com.ellavia.parsers.WBGCParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EllaVia {
	/**
	 * These callbacks run on the UI thread from onPostExecute, and each receives the parser's
	 * status flag for the finished operation.
	 */
	public interface EllaViaInterface {
		public abstract void onRegisterFinish(boolean status);
		public abstract void onSubmitScoreFinish(boolean status);
		public abstract void onGetScoreFinish(boolean status, ArrayList<WBGCUser> user);
		public abstract void onChangeUsernameFinish(boolean status);
	}
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor sharedEditor;
	private Context mContext;
	/**
	 * Optional; while it is null, finished tasks call no callback.
	 */
	private EllaViaInterface mInterface;

	public EllaVia(Context context) {
		mContext = context;
		sharedPref = context.getSharedPreferences("wbgcpref", Context.MODE_PRIVATE);
		sharedEditor = sharedPref.edit();
	}

	public void setListener(EllaViaInterface mInterface){
		this.mInterface = mInterface;
	}

	/**
	 * A new task is built per call because an AsyncTask instance can execute only once; guests
	 * register with an empty id and name.
	 */
	public void registerGuest(){
		WorkTaskParser parserTask = new WorkTaskParser();
		parserTask.setFaceID("");
		parserTask.setUserName("");
		parserTask.execute(0);
	}
	public void registerFbUser(String facebookId, String name){
		// A null or empty id starts no task, so no onRegisterFinish callback follows.
		if(facebookId != null && facebookId.length()>0){
			WorkTaskParser parserTask = new WorkTaskParser();
			parserTask.setFaceID(facebookId);
			parserTask.setUserName(name);
			parserTask.execute(0);
		}
	}
	public void getScore(String disciplineID, String period){
		WorkTaskParser parserTask = new WorkTaskParser();
		parserTask.setDisciplineID(disciplineID);
		parserTask.setPeriod(period);
		parserTask.execute(1);
	}
	public void submitScore(String disciplineID, String score, boolean save){
		WorkTaskParser parserTask = new WorkTaskParser();
		parserTask.setDisciplineID(disciplineID);
		parserTask.setScore(score);
		parserTask.setSave(save);
		parserTask.execute(2);
	}
	public void logOut(){
		sharedEditor.putString("wbgcprefUserid", "0" );
		sharedEditor.putString("wbgcprefFacebookid", "0" );
		// Putting null removes the key, so getUserName returns null after logout.
		sharedEditor.putString("wbgcprefUserName", null );
		sharedEditor.commit();
	}
	public void changeUserName(String newName){
		WorkTaskParser parserTask = new WorkTaskParser();
		parserTask.setUserName(newName);
		parserTask.execute(3);
	}
	public String getUserName(){
		return sharedPref.getString("wbgcprefUserName", null);
	}
	/**
	 * The Integer parameter is the operation code, and the result is the same code, which is
	 * handed on to onPostExecute.
	 */
	private class WorkTaskParser extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Defaults apply to any setter the caller skips; for example, getScore leaves score at "0"
		 * and save at false.
		 */
		private String faceID = "", userName = "";
		private String disciplineID = "0", period = "0";
		private String score = "0";
		private boolean save = false;
		private WBGCParser mParser;
		
		WorkTaskParser() {
			mParser = new WBGCParser(mContext);
		}

		public void setFaceID(String id){
			this.faceID = id;
		}
		public void setUserName(String name){
			this.userName = name;
		}
		public void setDisciplineID(String id){
			this.disciplineID = id;
		}
		public void setPeriod(String period){
			this.period = period;
		}
		public void setScore(String score){
			this.score = score;
		}
		public void setSave(boolean save){
			this.save = save;
		}

		@Override
		protected Integer doInBackground(Integer... value) {
			// The status is cleared before each operation so that the callback reports only this
			// run.
			mParser.setStatus(false);
			switch(value[0]){
			case 0:
				//Register
				mParser.register(faceID, userName);
				break;
			case 1:
				//GetScore
				ArrayList<WBGCFailScore> list = listOfFailedScore(); 
				if(list != null){
					for(int i=0; i<list.size(); i++){
						mParser.submitScore(list.get(i).getDisciplineID(), list.get(i).getScore(), list.get(i).isSave());
					}
				}
				// The status is cleared again so that resending stored failed scores does not
				// affect the status reported for getScore.
				mParser.setStatus(false);
				mParser.getScore(disciplineID, period);
				break;
			case 2:
				//SubmitScore
				list = listOfFailedScore(); 
				if(list != null){
					for(int i=0; i<list.size(); i++){
						mParser.submitScore(list.get(i).getDisciplineID(), list.get(i).getScore(), list.get(i).isSave());
					}
				}
				// This runs after the backlog, so stored failed scores are sent before the new
				// one.
				mParser.submitScore(disciplineID, score, save);
				break;
			case 3:
				//Change username
				mParser.setStatus(false);
				mParser.changeUserName(userName);
				break;
			}
			
			return value[0];
		}
		@Override
		protected void onPostExecute(Integer value){
			// Codes outside 0 to 3 reach the default branch and fire no callback.
			switch (value) {
			case 0:
				if(mInterface != null){
					mInterface.onRegisterFinish(mParser.isStatus());
				}
				break;
			case 1:
				if(mInterface != null){
					mInterface.onGetScoreFinish(mParser.isStatus(), mParser.getScores());
				}
				break;
			case 2:
				if(mInterface != null){
					mInterface.onSubmitScoreFinish(mParser.isStatus());
				}
				break;
			case 3:
				if(mInterface != null){
					mInterface.onChangeUsernameFinish(mParser.isStatus());
				}
				break;
			default:
				break;
			}
		}
	}
	private ArrayList<WBGCFailScore> listOfFailedScore(){
		// Returns null when no "wbgcprefScoreFail" entry is stored, and callers skip the resend
		// loop in that case.
		ArrayList<WBGCFailScore> value = null;
		String failScores = sharedPref.getString("wbgcprefScoreFail", null);
		Gson gson = new Gson();
		if(failScores != null){
			// TypeToken keeps the generic element type that erasure would drop, so Gson builds
			// WBGCFailScore objects instead of untyped maps.
			Type type = new TypeToken<List<WBGCFailScore>>(){}.getType();
			value = gson.fromJson(failScores, type);
		}
		return value;
	}

}
