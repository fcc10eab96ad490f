/*
 * Shows a weekly leaderboard for one of four quiz modes, with a native ad row placed inside the
 * list. onCreate sets up the views and buttons and starts the ad load, but it makes no score
 * request itself; the first request comes from the ad callbacks, whether the ad loads or fails,
 * and each mode button makes its own request afterwards. Results arrive in onGetScoreFinish, which
 * replaces mWBGCUsers and calls drawTopPlayers to rebuild the table from scratch. Entry 0 of that
 * list is the local player and fills the header, and the remaining entries become rows.
 * generateViewId, isOnline and WorkTask add an id fallback for old API levels, a reachability
 * check and a second, background fetch path.
 */
package com.nortetix.country.flag.trivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.nortetix.parser.StatisticsParser;
import com.ellavia.EllaVia;
import com.ellavia.models.WBGCUser;
import com.ellavia.parsers.WBGCParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as its own ad listener and as the score client's listener, so callbacks from both sources
 * land on the methods below.
 */
public class TopPlayersActivity extends Activity implements AdListener, EllaVia.EllaViaInterface {

    LinearLayout backL;
    ImageView btn10;
    ImageView btn25;
    ImageView btn50;
    ImageView btnerrors;
    TextView topPlayersLabelT;
    TextView disciplineT;
    TextView myNameT;
    TextView myPointsT;
    
    ProgressBar progressBarLoading;
    
    StatisticsParser sp;
    WBGCParser tp;
    
    Typeface tf;

    SoundManager snd;
    int click;
    
    String quizzesName;
    
	TableLayout table;
	ScrollView scroll;
	float scale;
    TableLayout.LayoutParams tableRowParams;

    // Shared preferences
    private SharedPreferences mPrefs;
    
	private NativeAd nativeAd;

    String serverID;
    String discipline;
    String score;
    
    /**
     * Replaced as a whole on each result; entry 0 is read as the local player's own standing and
     * entries from 1 onward as the ranked list.
     */
    ArrayList<WBGCUser> mWBGCUsers = new ArrayList<WBGCUser>();
    
    EllaVia wbgcWorker;
    
	/**
	 * Falls back to the 10-question weekly board so the screen still fills when no ad is
	 * available.
	 */
	public void onError(Ad ad, AdError adError) {
		//	AD didn't load we will display score by calling getScore directly
    	wbgcWorker.getScore(UIApplication.Q10_DISCIPLINE_ID, "week");
	}

	/**
	 * Fetching only after the ad is ready means the first drawTopPlayers call can already insert
	 * the ad row.
	 */
	public void onAdLoaded(Ad ad) {
		//	AD LOADED we shall display score after AD loading
    	wbgcWorker.getScore(UIApplication.Q10_DISCIPLINE_ID, "week");
	}

	public void onAdClicked(Ad ad) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An ad that loads after the screen is gone must not start a fetch that draws into it.
		nativeAd.destroy();
	}
	
	public void onRegisterFinish(boolean success) {
		
	}
	
	/**
	 * The success flag is not checked: the list is cleared and refilled from users either way,
	 * then the whole table is redrawn and the spinner is hidden.
	 */
	public void onGetScoreFinish(boolean success, ArrayList<WBGCUser> users)  {
		
		progressBarLoading.setVisibility(View.GONE);
		mWBGCUsers.clear();
		mWBGCUsers.addAll(users);
		drawTopPlayers();
	}
	
	public void onSubmitScoreFinish(boolean success) {
	} 
	
	public void onChangeUsernameFinish(boolean success) {
		
	}

	/**	Android life-cycle methods	*/
    /**	Called when the activity is first created */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.topplayers);
		
		// The ad load is asynchronous; its result arrives in onAdLoaded or onError, and both of
		// them trigger the first leaderboard fetch.
		nativeAd = new NativeAd(this, getString(R.string.facebook_native_topPlayer));
		nativeAd.setAdListener(this);
		nativeAd.loadAd();
	
		wbgcWorker = new EllaVia(this);
    	wbgcWorker.setListener(this);
		
		progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);
		
		snd = new SoundManager(getApplicationContext());
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	 	// click keeps the handle returned by load, and every button handler replays it through
	 	// snd.play.
	 	click = snd.load(R.raw.click);
		snd.setVolume(100);
	        
		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		sp = new StatisticsParser(this);
		// loadStatistics must run before sp.s is read below for the 10-question high score.
		sp.loadStatistics();
        
		// Loaded once and reused for every label and for each row built later.
		tf = Typeface.createFromAsset(getAssets(), "font.ttc");

		scroll = (ScrollView)findViewById(R.id.scrollView);
		
		btn10 = (ImageView)findViewById(R.id.btn10);
		btn25 = (ImageView)findViewById(R.id.btn25);
		btn50 = (ImageView)findViewById(R.id.btn50);
		btnerrors = (ImageView)findViewById(R.id.btnerror);
		
		topPlayersLabelT = (TextView)findViewById(R.id.topPlayersLabelT);
		topPlayersLabelT.setTypeface(tf, Typeface.BOLD);
		disciplineT = (TextView)findViewById(R.id.disciplineT);
		disciplineT.setTypeface(tf, Typeface.BOLD);
		myNameT = (TextView)findViewById(R.id.myNameT);
		myNameT.setTypeface(tf, Typeface.BOLD);
		myPointsT = (TextView)findViewById(R.id.myPointsT);
		myPointsT.setTypeface(tf, Typeface.BOLD);
		
		// Null when nothing has been stored under this package-specific key.
		serverID = 
        		mPrefs.getString("serverId_" + getPackageName(), null);
		quizzesName = getResources().getString(R.string.quizzeName);
		// These defaults match the 10-question board that the ad callbacks request first.
		discipline = "10";
		score = String.valueOf(sp.s.highScoreTen);
		
		backL = (LinearLayout)findViewById(R.id.backL);		
		// System click sounds are turned off on each tappable view so only the game's own click
		// sound plays.
		backL.setSoundEffectsEnabled(false);
		backL.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	snd.play(click);
		    	finish();
		    }
		});

		table = (TableLayout)findViewById(R.id.table);
		
		// Screen density, used below to turn dp sizes into pixels.
		scale = getResources().getDisplayMetrics().density;
		
		btn10.setSoundEffectsEnabled(false);
		// Each mode button follows the same order: set the label, the discipline and the local
		// high score, clear the old rows and scroll to the top, then ask for that mode's weekly
		// scores, so stale rows are gone while the spinner shows.
		btn10.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	snd.play(click);
		     	disciplineT.setText("10 questions");
		     	progressBarLoading.setVisibility(View.VISIBLE);
		       	discipline = "10";
		     	score = String.valueOf(sp.s.highScoreTen);
		     	table.removeAllViews();
		     	scroll.scrollTo(0, 0);
		     	wbgcWorker.getScore(UIApplication.Q10_DISCIPLINE_ID, "week");
		    }
		});
		btn25.setSoundEffectsEnabled(false);
		btn25.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	snd.play(click);
		    	disciplineT.setText("25 questions");
		     	progressBarLoading.setVisibility(View.VISIBLE);
		    	discipline = "25";
		     	score = String.valueOf(sp.s.highScoreTwenty);
		     	table.removeAllViews();
		     	scroll.scrollTo(0, 0);
		      	wbgcWorker.getScore(UIApplication.Q25_DISCIPLINE_ID, "week");
		    }
		});
		btn50.setSoundEffectsEnabled(false);
		btn50.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	snd.play(click);
		    	disciplineT.setText("50 questions");
		     	progressBarLoading.setVisibility(View.VISIBLE);
		    	discipline = "50";
		     	score = String.valueOf(sp.s.highScoreFifty);
		     	table.removeAllViews();
		     	scroll.scrollTo(0, 0);
		      	wbgcWorker.getScore(UIApplication.Q50_DISCIPLINE_ID, "week");
		    }
		});
		btnerrors.setSoundEffectsEnabled(false);
		btnerrors.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	snd.play(click);
		    	disciplineT.setText("5 errors endless");
		    	discipline = "5";
		     	score = String.valueOf(sp.s.highScoreErrors);
		     	progressBarLoading.setVisibility(View.VISIBLE);
		     	table.removeAllViews();
		     	scroll.scrollTo(0, 0);
		      	wbgcWorker.getScore(UIApplication.ERROR_DISCIPLINE_ID, "week");
		    }
		});

		// The spinner stays visible until the first onGetScoreFinish hides it.
		progressBarLoading.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Rebuilds the whole table from mWBGCUsers on every call, so repeated calls never duplicate
	 * rows; it creates views and must run on the UI thread.
	 */
	public void drawTopPlayers()
	{
		table.removeAllViews();
		scroll.scrollTo(0, 0);
		// The header is blanked first so a previous mode's standing never lingers when the new
		// result has no ranked local entry.
		myNameT.setText("");
		myPointsT.setText("");
        // me
		if (mWBGCUsers.size() > 0 && !mWBGCUsers.get(0).getRank().equalsIgnoreCase("-1")){
	        myNameT.setText(mWBGCUsers.get(0).getRank() + ". " + mWBGCUsers.get(0).getName());
	        myPointsT.setText(mWBGCUsers.get(0).getScore() + " pts");
		}
        
		// Starts at 1 because entry 0 was already shown in the header above.
		for (int i = 1; i < mWBGCUsers.size(); i++)
		{
			TableRow tr = new TableRow(this);
			tr.setGravity(Gravity.CENTER_HORIZONTAL);
		    // Converts dp to px with rounding: at density 1.5, 312 dp gives (int)(468 + 0.5) = 468
		    // px and 5 dp gives (int)(7.5 + 0.5) = 8 px.
		    tableRowParams = new TableLayout.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT);
		    tableRowParams.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
			tr.setLayoutParams(tableRowParams);
			
			RelativeLayout container = new RelativeLayout(this);
			container.setLayoutParams(new TableRow.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT));
			
			RelativeLayout nameContainer = new RelativeLayout(this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Row 1 gets ids 2 and 22 for its name and score containers.
			nameContainer.setId(i+1);
			nameContainer.setLayoutParams(params1);
			
			TextView name = new TextView(this);
			name.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			name.setPadding((int) (10 * scale + 0.5f), 0, 0, 0);
			name.setText(mWBGCUsers.get(i).getRank() + ". " + mWBGCUsers.get(i).getName());
			
			// The local player's row is drawn bold in both columns.
			if (mWBGCUsers.get(i).isLocalUser()){
				name.setTypeface(tf, Typeface.BOLD);
			}
			else{
				name.setTypeface(tf);
			}
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			nameContainer.addView(name);
			
			RelativeLayout scoreContainer = new RelativeLayout(this);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			scoreContainer.setId(i+21);
			scoreContainer.setLayoutParams(params2);
			
			TextView score = new TextView(this);
			score.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			score.setText(mWBGCUsers.get(i).getScore() + " pts");
			
			if (mWBGCUsers.get(i).isLocalUser()){
				score.setTypeface(tf, Typeface.BOLD);
			}
			else{
				score.setTypeface(tf);
			}
			score.setPadding(0, 0, (int) (10 * scale + 0.5f), 0);
			score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			scoreContainer.addView(score);
			
			container.addView(nameContainer);
			container.addView(scoreContainer);
			tr.addView(container);
			
			table.addView(tr);
		// The ad row follows the sixth ranked player (i = 6), so it appears only when the list
		// holds at least seven entries and the ad has loaded; otherwise no ad row is drawn.
		if (i == 6 && nativeAd != null && nativeAd.isAdLoaded())	
		{	
			TableRow trAd = new TableRow(this);
			trAd.setGravity(Gravity.CENTER_HORIZONTAL);
		    TableLayout.LayoutParams tableRowParamsAd = new TableLayout.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT);
		    tableRowParamsAd.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
		    trAd.setLayoutParams(tableRowParamsAd);
			
			RelativeLayout containerAD = new RelativeLayout(this);
			containerAD.setLayoutParams(new TableRow.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT));
			
			RelativeLayout cAD = new RelativeLayout(this);
			cAD.setLayoutParams(new TableRow.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT));
			cAD.setPadding((int) (5 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (10 * scale + 0.5f));
			
			ImageView adIconI = new ImageView(this);
			// View.generateViewId exists only from API 17, so older devices use the local copy
			// below.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			adIconI.setId(generateViewId());
			else
			adIconI.setId(View.generateViewId());
			RelativeLayout.LayoutParams adIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			adIconI.setLayoutParams(adIconParams);
			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconI);
			cAD.addView(adIconI);
			
			TextView installB = new TextView(this);
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			installB.setId(generateViewId());
			else
			installB.setId(View.generateViewId());
			installB.setBackgroundColor(Color.parseColor("#55AE15"));
			installB.setText(nativeAd.getAdCallToAction());
			installB.setTypeface(tf, Typeface.BOLD);
			installB.setTextColor(Color.WHITE);
			installB.setPadding((int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f));
			RelativeLayout.LayoutParams installBParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			installBParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			installBParams.addRule(RelativeLayout.CENTER_VERTICAL);
			installB.setLayoutParams(installBParams);
			cAD.addView(installB);
			
			TextView adTitle = new TextView(this);
			adTitle.setTypeface(tf, Typeface.BOLD);
			// The title size follows the screen size class: 28 sp on extra-large screens, 21 sp on
			// large ones and 14 sp otherwise.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
			else
			adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			adTitle.setTextColor(Color.WHITE);
			adTitle.setText(nativeAd.getAdTitle());
			adTitle.setPadding((int) (10 * scale + 0.5f), (int) (3 * scale + 0.5f), (int) (3 * scale + 0.5f), 0);
			RelativeLayout.LayoutParams adTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// These rules refer to the icon and button ids, which is why both views were given ids
			// before this point.
			adTitleParams.addRule(RelativeLayout.RIGHT_OF, adIconI.getId());
			adTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
			adTitleParams.addRule(RelativeLayout.LEFT_OF, installB.getId());
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			adTitle.setId(generateViewId());
			else
			adTitle.setId(View.generateViewId());
			adTitle.setLayoutParams(adTitleParams);
			cAD.addView(adTitle);

			containerAD.setBackgroundColor(Color.parseColor("#88000000"));
			
			// Makes the whole ad container respond to taps as the ad.
			nativeAd.registerViewForInteraction(containerAD);
			
			RelativeLayout adChoicesContainerR = new RelativeLayout(this);
			RelativeLayout.LayoutParams paramsAdChoices = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsAdChoices.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adChoicesContainerR.setLayoutParams(paramsAdChoices);
			// The AdChoices badge is pinned to the bottom and added after cAD, so it is layered
			// above the ad content.
			AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd); 
			adChoicesContainerR.addView(adChoicesView);
			
			containerAD.addView(cAD);
			containerAD.addView(adChoicesContainerR);
			trAd.addView(containerAD);
			table.addView(trAd);
		}
		}
	}
	
	/**
	 * Shared by every call from all instances and starts at 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * A lock-free counter: it reads the current value, computes the next one and retries if
	 * another thread changed the value in between. For example, with the counter at 0x00FFFFFF the
	 * call returns 0x00FFFFFF and stores 1.
	 */
	public static int generateViewId() {
		for (;;) {
		final int result = sNextGeneratedId.get();
		// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
		int newValue = result + 1;
		if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
		if (sNextGeneratedId.compareAndSet(result, newValue)) {
		return result;
		}
		}
		}
	
	/**
	 * Returns true only when an active network reports connected and the HTTP probe in testHTTP
	 * completes. It performs network I/O, so it must not run on the main thread.
	 */
	public boolean isOnline()
    {
    	ConnectivityManager cm = 
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	if (netInfo != null && netInfo.isConnected()) 
    	{
    		return testHTTP();
        }
    	return false;
    }
    
    /**
     * Any response, whatever its status code, counts as reachable; only a protocol or I/O
     * exception leaves the result false. The client's connection manager is shut down on both
     * paths.
     */
    boolean testHTTP()
    {
    	boolean isTrue = false;
    	HttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = new HttpPost("http://www.google.com");
		try 
		{
			httpClient.execute(request);
			isTrue = true;
		} 
		catch (ClientProtocolException e) 
		{
			runOnUiThread(new Runnable() {
				
				public void run() {
				}
			});
		} 
		catch (IOException e) 
		{
			runOnUiThread(new Runnable() {
				
				public void run() {
					}
				});
			}
		httpClient.getConnectionManager().shutdown();
        return isTrue;
    }
    
    ProgressDialog dialog;
    AlertDialog.Builder builder;
    AlertDialog alert;
    
    /**
     * A second fetch path that queries the parser directly on a background thread and then draws
     * on the UI thread.
     */
    class WorkTask extends AsyncTask<String, Integer, Integer> 
    {

        // This is run in a background thread
        @Override
        protected Integer doInBackground(String... params) 
        {
        	Integer resultCode = 0;
			// resultCode becomes 1 whenever the device is online, even if the fetch throws; in
			// that case mWBGCUsers keeps its earlier contents.
			if (isOnline())
			{
				tp = new WBGCParser(TopPlayersActivity.this);
				try 
				{
					// Passes the discipline string set by the mode buttons ("10", "25", "50" or
					// "5"), not the UIApplication discipline IDs.
					tp.getScore(discipline, "week");
					// Replaces the list reference rather than refilling the existing list.
					mWBGCUsers = tp.getScores();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				resultCode = 1;
			}
			else
			{
				resultCode = -1;
			}
            
            return resultCode;
        }

        // This runs in UI when background thread finishes 
        @Override
        protected void onPostExecute(Integer result) 
        {
        	// Expects dialog and builder to be set up before the task runs. A result of 1 redraws
        	// the table, and any other result shows the alert.
        	if (dialog.isShowing())
        	{
        		dialog.dismiss();
        	}
            if (result == 1)
            {
            	drawTopPlayers();
            }
            else
            {
            	alert = builder.create();
            	alert.show();
            }
        }
    }
    
}
