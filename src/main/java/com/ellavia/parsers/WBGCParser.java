/*
 * Talks to a remote score service over HTTP POST and reads its XML replies with a SAX handler,
 * keeping the player's identity and a queue of unsent scores in private shared preferences. Each
 * public request method first checks the stored ids and, when it sends a request, calls
 * createParserObject to build a fresh parser and client and reset status, posts form fields, then
 * parses the reply with this object as content handler. startElement sets status from the message
 * tag and, only while status is true, stores the user id and name or appends entries to scores.
 * submitScore turns status into a queue update per discipline. When the stored-id check skips the
 * request, status is set true without contacting the server.
 */
package com.ellavia.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellavia.R;
import com.ellavia.models.WBGCFailScore;
import com.ellavia.models.WBGCUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class WBGCParser extends DefaultHandler {
	private SAXParserFactory spf;
	private SAXParser sp;
	/**
	 * Preferences file "wbgcpref" holds the player id (default "0" means not registered), the
	 * name, the linked Facebook id and the failed-score JSON.
	 */
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor sharedEditor;
	private ParserAdapter pa;
	private Context mContext;
	/**
	 * Rebuilt by createParserObject for each request, because every request shuts down its
	 * connection manager in finally.
	 */
	private DefaultHttpClient client;
	private InputStream is;
	private HttpParams httpParameters;
	
	//private variable
	private boolean status=false;
	/**
	 * Reset to an empty buffer at every start tag, so it only ever holds text seen since the
	 * latest start tag.
	 */
	private StringBuffer currentValue = null;
	/**
	 * Filled by startElement from scoreUser and score tags; getScores hands out this same list.
	 */
	private ArrayList<WBGCUser> scores=new ArrayList<WBGCUser>();
	
	
	
	/* ********************************************************************************
	 * XMl Part
	 * ******************************************************************************** 
	 */
	
	public WBGCParser(Context c){
		mContext=c;
		// The editor is fetched once and reused; every write path calls commit itself.
		sharedPref = mContext.getSharedPreferences("wbgcpref", Context.MODE_PRIVATE);
		sharedEditor = sharedPref.edit();
	}
	
	// XML Handler
	public void startElement(String uri, String localName, String qName, 
			Attributes attributes) throws SAXException {
    	//Create new StringBuffer object when the start tag is found
    	currentValue = new StringBuffer();
    	
    	// status changes only when the message tag has a status attribute; "yes" in any case gives
    	// true, any other value such as "NO" gives false.
    	if(localName.equalsIgnoreCase("message")){
    		if (attributes.getValue("status") != null){
    			if (attributes.getValue("status").equalsIgnoreCase("YES"))
	        		status=true;
	        	else
	        		status=false;
    		}
        } else if(localName.equalsIgnoreCase("user") && status){
        	// Stored only if a YES message tag came earlier in the same reply, since status starts
        	// false for each request.
        	sharedEditor.putString("wbgcprefUserid", attributes.getValue("id"));
			sharedEditor.putString("wbgcprefUserName", attributes.getValue("name"));
			sharedEditor.commit();
        } else if(localName.equalsIgnoreCase("scoreUser") && status){
        	// scoreUser entries are always flagged true, marking them as the current player.
        	scores.add(new WBGCUser(attributes.getValue("name"), 
        			attributes.getValue("score"), attributes.getValue("rank"),
        			attributes.getValue("facebookId"), true));
        } else if(localName.equalsIgnoreCase("score") && status){
        	// pid is matched case-insensitively with the stored id; with no stored id the default
        	// "0" is used, so only a pid of "0" is flagged as own.
        	if (attributes.getValue("pid").equalsIgnoreCase(sharedPref.getString("wbgcprefUserid", "0"))){
        		scores.add(new WBGCUser(attributes.getValue("name"), 
            			attributes.getValue("score"), attributes.getValue("rank"),
            			attributes.getValue("facebookId"), true));
        	}else{
        		scores.add(new WBGCUser(attributes.getValue("name"), 
            			attributes.getValue("score"), attributes.getValue("rank"),
            			attributes.getValue("facebookId"), false));
        	}
        }
	}

	/**
	 * All data comes from attributes on start tags, so end tags need no handling.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	/**
	 * Text may arrive in several chunks; appending keeps them joined until the next start tag
	 * resets the buffer.
	 */
	public void characters(char[] ch, int start, int length)
	throws SAXException {
	//Append the current tag value to the StringBuffer object
	currentValue.append(ch, start, length);
	}

	/* ********************************************************************************
	 * Getter Part
	 * ******************************************************************************** 
	 */
	
	public ArrayList<WBGCUser> getScores() {
		return scores;
	}
	
	/**
	 * Reflects the last request's message tag, false when that request failed before one, or the
	 * shortcut result when no request was sent.
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * Any value set here is overwritten by the next request, which resets status to false.
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	
	/* ********************************************************************************
	 * Public ParserMEthod
	 * ******************************************************************************** 
	 */

	
	
	private void createParserObject(){
		//Create a new instance of the SAX parser
		spf = SAXParserFactory.newInstance();
		try {
			sp = spf.newSAXParser();
			// ParserAdapter turns the SAX1 parser's callbacks into SAX2 ContentHandler calls,
			// which is what delivers startElement to this object.
			pa = new ParserAdapter(sp.getParser());
		} catch (ParserConfigurationException e) {
			// Configuration errors are only printed; no exception reaches the caller.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		pa.setContentHandler(this);
		//Ignore external entities in server responses
		pa.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		is = null;
		// Every request starts as failed until its reply's message tag says otherwise.
		status = false;
        // Both timeouts are in milliseconds: 3 s to connect and 5 s between reads, after which
        // execute or parse throws an IOException that the request methods catch.
        httpParameters = new BasicHttpParams();
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        client = new DefaultHttpClient(httpParameters);
	}
	
	/**
	 * Sends a request when there is no stored player id, or when a non-empty faceID is given and
	 * none is stored yet; for example with stored id "42", no stored Facebook id and faceID "", it
	 * skips the request and sets status true.
	 */
	public void register(String faceID,String userName){
		if(sharedPref.getString("wbgcprefUserid", "0").equalsIgnoreCase("0") 
				|| (faceID.length()>0 && sharedPref.getString("wbgcprefFacebookid", "0").equalsIgnoreCase("0"))){
			// A new parser and client are built on every call, and status starts false. scores
			// carry over from earlier parses.
			createParserObject();
			HttpPost httppost = new HttpPost(mContext.getString(R.string.wbgcLink) + "register2.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// On first registration this sends "0"; the new id is saved by startElement from the
			// reply's user tag.
			nameValuePairs.add(new BasicNameValuePair("playerID", sharedPref.getString("wbgcprefUserid", "0")));
			nameValuePairs.add(new BasicNameValuePair("faceID", faceID));
			// A null name is sent as an empty field.
			if (userName==null)
				userName="";
			nameValuePairs.add(new BasicNameValuePair("userName", userName));
			// identityID is the app's package name.
			nameValuePairs.add(new BasicNameValuePair("identityID",mContext.getPackageName()));

			try
	        {
	          	//Encodage des infos
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	            httppost.getURI();
	            HttpResponse response = client.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            is = entity.getContent();
	            pa.parse(new InputSource(is));
	            // The Facebook id is kept only after a YES reply, so later calls with it stored
	            // skip the request unless the player id is missing.
	            if(status && faceID.length()>0){
	            	sharedEditor.putString("wbgcprefFacebookid", faceID);
	    			sharedEditor.commit();
	            }
	        }catch(IOException e)
	        {
	            // After a failure status stays false unless a YES message tag was parsed before
	            // the error.
	            e.printStackTrace();
	        } catch (SAXException e) {
				e.printStackTrace();
			} finally {
				// Shutting down the manager releases the connection and leaves this client
				// unusable, so the next call builds another.
				client.getConnectionManager().shutdown();
			}
		}else
			status=true;
	}
	
	/**
	 * Sends nothing without a stored player id; reply entries are appended to scores through
	 * startElement.
	 */
	public void getScore(String disciplineID,String period){
		if(!sharedPref.getString("wbgcprefUserid", "0").equalsIgnoreCase("0")){
			createParserObject();
			HttpPost httppost = new HttpPost(mContext.getString(R.string.wbgcLink) + "getScore2.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("playerID", sharedPref.getString("wbgcprefUserid", "0")));
			nameValuePairs.add(new BasicNameValuePair("disciplineID", disciplineID));
			nameValuePairs.add(new BasicNameValuePair("period", period));
			nameValuePairs.add(new BasicNameValuePair("identityID",mContext.getPackageName()));
	        try
	        {
	          //Encodage des infos
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
	            httppost.getURI();
	            HttpResponse response = client.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            is = entity.getContent();
	            pa.parse(new InputSource(is));
	        }catch(IOException e)
	        {
	            e.printStackTrace();
	        } catch (SAXException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}else
			status=true;
	}
	
	public void submitScore(String disciplineID,String score,boolean save){
		if(!sharedPref.getString("wbgcprefUserid", "0").equalsIgnoreCase("0")){
			createParserObject();
			HttpPost httppost = new HttpPost(mContext.getString(R.string.wbgcLink) + "submit2.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("playerID", sharedPref.getString("wbgcprefUserid", "0")));
			nameValuePairs.add(new BasicNameValuePair("disciplineID", disciplineID));
			nameValuePairs.add(new BasicNameValuePair("score", score));
			nameValuePairs.add(new BasicNameValuePair("identityID", mContext.getPackageName()));
			// save travels as "YES" or "NO" and is also kept with any queued entry.
			if (save)
				nameValuePairs.add(new BasicNameValuePair("save", "YES"));
			else
				nameValuePairs.add(new BasicNameValuePair("save", "NO"));
	        try
	        {
				//Encodage des infos
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
				httppost.getURI();
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				pa.parse(new InputSource(is));
				// A YES reply drops the queued score for this discipline, and any other reply
				// queues it, as does a failed request or parse below.
				if (status)
					removeFailedScore(disciplineID);
				else
					addScoreFailedToSubmit(disciplineID,score,save);
	        }catch(IOException e)
	        {
	            e.printStackTrace();
	            // A network or timeout failure queues the score just like a non-YES reply.
	            addScoreFailedToSubmit(disciplineID,score,save);
	        } catch (SAXException e) {
				e.printStackTrace();
				addScoreFailedToSubmit(disciplineID,score,save);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}else
			status=true;
	}
	
	/**
	 * No identityID is sent here; the stored name changes only if the reply carries a user tag
	 * after a YES message tag.
	 */
	public void changeUserName(String newName){
		if(!sharedPref.getString("wbgcprefUserid", "0").equalsIgnoreCase("0")){
			createParserObject();
			HttpPost httppost = new HttpPost(mContext.getString(R.string.wbgcLink) + "changeUsername.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("playerID", sharedPref.getString("wbgcprefUserid", "0")));
			nameValuePairs.add(new BasicNameValuePair("userName", newName));
	        try
	        {
				//Encodage des infos
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
				httppost.getURI();
				HttpResponse response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				pa.parse(new InputSource(is));			
			}catch(IOException e)
	        {
	            e.printStackTrace();
	        } catch (SAXException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}else
			status=true;
	}
	
	/**
	 * Removes the first entry for the discipline (case-insensitive) and saves only when one was
	 * found; with no stored list nothing happens.
	 */
	private void removeFailedScore(String disciplineID){
		ArrayList<WBGCFailScore> scoresFailList=listOfFailedScore();
		if(scoresFailList != null){
			for (int i=0;i<scoresFailList.size();i++){
				if(scoresFailList.get(i).getDisciplineID().equalsIgnoreCase(disciplineID)){
					scoresFailList.remove(i);
					saveFailScoreListToPref(scoresFailList);
					return;
				}
			}
		}
	}
	
	/**
	 * Keeps at most one entry per discipline: with save true the score is replaced; otherwise the
	 * higher number wins, so queued "120" and new "150" give "150" while new "90" keeps "120".
	 */
	private void addScoreFailedToSubmit(String disciplineID,String score,boolean save){
		ArrayList<WBGCFailScore> scoresFailList=listOfFailedScore();
		if(scoresFailList != null){
			boolean found=false;
			for (int i=0;i<scoresFailList.size();i++){
				if(scoresFailList.get(i).getDisciplineID().equalsIgnoreCase(disciplineID)){
					found=true;
					if (save)
						scoresFailList.get(i).setScore(score);
					else{
						try{
							// If either score is not a whole number, the queued score is left as
							// it is.
							if(Integer.valueOf(scoresFailList.get(i).getScore()).intValue()<Integer.valueOf(score).intValue())
								scoresFailList.get(i).setScore(score);
						}catch (NumberFormatException e) {}
					}
					// Only setScore is called on a match, so the entry keeps the save flag from
					// when it was first queued.
					break;
				}
			}
			if(!found)
				scoresFailList.add(new WBGCFailScore(disciplineID, score, save));
		}else{
			// First failure ever: no JSON is stored yet, so a new one-entry list is built.
			WBGCFailScore scoreFail=new WBGCFailScore(disciplineID, score, save);
			scoresFailList=new ArrayList<WBGCFailScore>();
			scoresFailList.add(scoreFail);
		}
		saveFailScoreListToPref(scoresFailList);
	}
	
	private void saveFailScoreListToPref(List<WBGCFailScore> scoresFailList){
		Gson gson = new Gson();
		// The whole list is rewritten as one JSON string, replacing the previous value.
		sharedEditor.putString("wbgcprefScoreFail", gson.toJson(scoresFailList)).commit();
	}
	
	private ArrayList<WBGCFailScore> listOfFailedScore(){
		ArrayList<WBGCFailScore> scores=null;
		// Returns null when nothing has been queued yet; both callers check for that.
		String strListScores=sharedPref.getString("wbgcprefScoreFail", null);
		Gson gson = new Gson();
		if(strListScores != null){
		Type type = new TypeToken<List<WBGCFailScore>>(){}.getType(); 
		// Gson builds an ArrayList for a List target type, so the result fits this ArrayList.
		scores = gson.fromJson(strListScores, type);
		}
		return scores;
	}
}
