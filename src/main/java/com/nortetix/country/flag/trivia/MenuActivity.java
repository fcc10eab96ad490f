/*
 * Shows the player's name and wires each menu entry to start another screen. openOnClick attaches
 * a listener that plays the click sound and forwards the name in the intent, plus a discipline id
 * for the game modes. The SoundManager is created in onCreate before any listener can fire, and
 * its sounds are released in onDestroy.
 */
package com.nortetix.country.flag.trivia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main menu: the four game modes, the challenge list, statistics and top players. Every screen
 * started here gets the player's name.
 */
public class MenuActivity extends Activity {
    TextView nameT;
    SoundManager soundManager;
    int click;
    String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu);

        // Requires extras in the starting intent: with none, getExtras returns null and this line
        // throws.
        name = getIntent().getExtras().getString("name");
        soundManager = new SoundManager(getApplicationContext());
        // The hardware volume keys then adjust the music stream the sounds play on, and
        // setVolume(100) plays them at the full scale of 1.0.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        click = soundManager.load(R.raw.click);
        soundManager.setVolume(100);

        nameT = (TextView) findViewById(R.id.nameT);
        nameT.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttc"), Typeface.BOLD);
        nameT.setText(name);

        // ERROR_DISCIPLINE_ID is none of the three counted modes, so NewGameActivity plays it
        // endless, until five wrong answers.
        openOnClick(R.id.q10L, NewGameActivity.class, UIApplication.Q10_DISCIPLINE_ID);
        openOnClick(R.id.q25L, NewGameActivity.class, UIApplication.Q25_DISCIPLINE_ID);
        openOnClick(R.id.q50L, NewGameActivity.class, UIApplication.Q50_DISCIPLINE_ID);
        openOnClick(R.id.errorsL, NewGameActivity.class, UIApplication.ERROR_DISCIPLINE_ID);
        openOnClick(R.id.challengeL, ChallengeActivity.class, null);
        openOnClick(R.id.statisticsL, StatisticsActivity.class, null);
        openOnClick(R.id.topPlayersL, TopPlayersActivity.class, null);
    }

    /**
     * A click plays the click sound and starts the screen with the name and, for a game mode, its
     * discipline id.
     */
    private void openOnClick(int buttonId, final Class<?> screen, final String discipline) {
        LinearLayout button = (LinearLayout) findViewById(buttonId);
        // Only the SoundManager click plays.
        button.setSoundEffectsEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.play(click);
                Bundle sendB = new Bundle();
                sendB.putString("name", name);
                if (discipline != null) {
                    sendB.putString("discipline", discipline);
                }
                Intent i = new Intent(MenuActivity.this, screen);
                i.putExtras(sendB);
                // Started for a result with request code 1; the game's back button finishes with
                // RESULT_OK.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loaded click sound when the menu is destroyed.
        soundManager.unloadAll();
    }
}
