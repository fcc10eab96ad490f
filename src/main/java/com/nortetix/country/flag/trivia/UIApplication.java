/*
 * Holds the server discipline IDs that the leaderboard mode buttons request, and on process start
 * resets the game counter and registers a test device with the ad SDK.
 */
package com.nortetix.country.flag.trivia;

import android.app.Application;

import com.facebook.ads.AdSettings;

public class UIApplication extends Application
{
	public static final String Q10_DISCIPLINE_ID = "1";
	public static final String Q25_DISCIPLINE_ID = "2";
	public static final String Q50_DISCIPLINE_ID = "3";
	public static final String ERROR_DISCIPLINE_ID = "4";
	
	public static int numberOfGame;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		numberOfGame = 0;
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
	}
	
}
