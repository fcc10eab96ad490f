/*
 * Shows a list of twenty computer opponents, each row with an avatar, a name, a level and a play
 * button that opens NewGameActivity with that opponent's details. onCreate sets up the fullscreen
 * window, click sound, font and back button, loads and shuffles the bots, and starts a native ad
 * request. The table is built only from the ad callbacks, on load or on error, so it is drawn once
 * the ad request settles either way. When the ad reports loaded, one ad row is placed right after
 * the fourth opponent row. Opponent levels count down from a value derived from the player's saved
 * level.
 */
package com.nortetix.country.flag.trivia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.nortetix.parser.BotParser;
import com.nortetix.parser.StatisticsParser;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements AdListener so the native ad request below can call back into this screen to build the
 * table.
 */
public class ChallengeActivity extends Activity implements AdListener {
    TableLayout table;
    /**
     * Reassigned with a fresh LayoutParams for every row, bot or ad, so no two rows share one
     * params object.
     */
    TableLayout.LayoutParams tableRowParams;
    LinearLayout backL;
    SoundManager soundManager;
    /**
     * Sound id returned by soundManager.load and passed to every play call on this screen.
     */
    int click;
    String name;
    Typeface typeface;
    /**
     * Display density, read in drawChallengeTable and used to turn dp sizes into pixels.
     */
    float scale;
    TextView selectOpponentLabelT, challangeLabelT;
    BotParser botParser;
    private NativeAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.challenge);

        this.nativeAd = new NativeAd(this, getString(R.string.facebook_native_challenge));
        // The listener is set before loadAd so neither the loaded nor the error callback can be
        // missed.
        this.nativeAd.setAdListener(this);
        this.nativeAd.loadAd();

        // The launching intent must carry a "name" extra; it is passed unchanged to
        // NewGameActivity on play.
        name = getIntent().getExtras().getString("name");
        soundManager=new SoundManager(getApplicationContext());
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        click=soundManager.load(R.raw.click);
        soundManager.setVolume(100);

        typeface=Typeface.createFromAsset(getAssets(), "font.ttc");

        selectOpponentLabelT=(TextView)findViewById(R.id.selectOpponentLabelT);
        challangeLabelT=(TextView)findViewById(R.id.challangeLabelT);
        selectOpponentLabelT.setTypeface(typeface);
        challangeLabelT.setTypeface(typeface, Typeface.BOLD);

        backL=(LinearLayout)findViewById(R.id.backL);
        // System click sounds are turned off so only the SoundManager click plays on tap.
        backL.setSoundEffectsEnabled(false);
        backL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.play(click);
                finish();
            }
        });
        botParser = new BotParser();
        try {
            // A load failure is only printed, and the shuffle and the table still run on whatever
            // bots holds.
            botParser.loadBots(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shuffling here means each visit pairs rows with different bots, since row i shows
        // bots.get(i).
        Collections.shuffle(botParser.bots);

    }

    private void drawChallengeTable() {
        StatisticsParser statisticsParser = new StatisticsParser(this);
        statisticsParser.loadStatistics();
        // Example: a saved level of 2 gives currentLevel 6, so the first row offers a level 6
        // opponent.
        int currentLevel = statisticsParser.s.level + 4;

        scale = getResources().getDisplayMetrics().density;
        table = (TableLayout)findViewById(R.id.table);

        int level = currentLevel;
        // Levels count down and wrap. With currentLevel 6, rows get 6, 5, 4, 3, 2, 1, then level
        // reaches 0 and resets, so row 7 gets 6 again. With currentLevel 1 every row gets 1.
        // Twenty rows read bots.get(0) through bots.get(19), so the list needs at least twenty
        // bots.
        for (int i = 0; i < 20; i++) {
            // Copied into finals because level keeps changing, and the click listener must see
            // this row's values.
            final int botLevel = level;
            final int botIndex = i;
            level--;
            if (level <= 0) {
                level = currentLevel;
            }
            TableRow tr = new TableRow(this);
            tr.setGravity(Gravity.CENTER_HORIZONTAL);
            tr.setBackgroundResource(R.drawable.menucategorybg);

            // Rounds dp to the nearest pixel: at scale 1.5, 312 dp gives 468 px and 5 dp gives 7.5
            // + 0.5 = 8 px.
            tableRowParams = new TableLayout.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT);
            tableRowParams.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
            tr.setLayoutParams(tableRowParams);

            RelativeLayout container = new RelativeLayout(this);
            container.setLayoutParams(new TableRow.LayoutParams((int) (312 * scale + 0.5f), LayoutParams.WRAP_CONTENT));

            RelativeLayout imgContainer = new RelativeLayout(this);
            RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Ids 1 to 20 give each avatar container an id that the text container's RIGHT_OF rule
            // can point to.
            imgContainer.setId(1 + i);
            imgContainer.setLayoutParams(paramsImg);

            ImageView iv = new ImageView(this);
            // The avatar field is a drawable resource name, looked up at run time in this app's
            // package.
            iv.setImageResource(getResources().getIdentifier(botParser.bots.get(botIndex).avatar, "drawable", getPackageName()));
            iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            iv.setPadding((int)(3*scale+0.5f), (int)(4*scale+0.5f), 0, 0);
            imgContainer.addView(iv);
            container.addView(imgContainer);

            RelativeLayout playContainer = new RelativeLayout(this);
            RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsPlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            playContainer.setLayoutParams(paramsPlay);

            ImageView playIV = new ImageView(this);
            playIV.setImageResource(R.drawable.play);
            playIV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            playIV.setPadding(0, (int)(3*scale+0.5f), (int)(2*scale+0.5f), 0);
            playIV.setSoundEffectsEnabled(false);
            // Sends the opponent's name, avatar and level, plus the player's name, to
            // NewGameActivity with request code 1; the transition is overridden right after the
            // start so the fade and hold animations replace the default one.
            playIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundManager.play(click);
                    Intent i;
                    Bundle sendB = new Bundle();
                    sendB.putString("botName",botParser.bots.get(botIndex).name);
                    sendB.putString("name",name);
                    sendB.putInt("botLevel", botLevel);
                    sendB.putString("botAvatar", botParser.bots.get(botIndex).avatar);
                    i = new Intent(ChallengeActivity.this, NewGameActivity.class);
                    i.putExtras(sendB);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });
            playContainer.addView(playIV);
            container.addView(playContainer);

            RelativeLayout textContainer = new RelativeLayout(this);
            RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsText.addRule(RelativeLayout.RIGHT_OF, imgContainer.getId());
            textContainer.setLayoutParams(paramsText);

            LinearLayout levels = new LinearLayout(this);
            levels.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            levels.setOrientation(LinearLayout.VERTICAL);
            levels.setPadding((int)(5*scale+0.5f), (int)(8*scale+0.5f), 0, 0);

            TextView challenger = new TextView(this);
            challenger.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            challenger.setText(botParser.bots.get(botIndex).name);
            challenger.setTextColor(Color.WHITE);
            challenger.setTypeface(typeface, Typeface.BOLD);
            challenger.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
            levels.addView(challenger);

            TextView challengerLevel = new TextView(this);
            challengerLevel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Shows the level captured for this row, the same value sent as botLevel on play.
            challengerLevel.setText("Level " + botLevel);
            challengerLevel.setTextColor(Color.WHITE);
            challengerLevel.setTypeface(typeface);
            challengerLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            levels.addView(challengerLevel);

            textContainer.addView(levels);
            container.addView(textContainer);

            tr.addView(container);
            table.addView(tr);

            // The ad row goes in after the fourth opponent row, so it shows fifth, and only if the
            // ad object exists and reports loaded.
            if (i == 3 && nativeAd != null && nativeAd.isAdLoaded()) {

                TableRow trAd = new TableRow(this);
                trAd.setGravity(Gravity.CENTER_HORIZONTAL);
                trAd.setBackgroundResource(R.drawable.menucategorybg);

                // Unlike opponent rows, the ad row has a fixed height of 64 dp.
                tableRowParams = new TableLayout.LayoutParams((int) (312 * scale + 0.5f), (int) (64 * scale + 0.5f));
                tableRowParams.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
                trAd.setLayoutParams(tableRowParams);

                RelativeLayout containerAD = new RelativeLayout(this);
                containerAD.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                containerAD.setPadding((int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f));

                ImageView adIcon = new ImageView(this);
                // The icon needs an id because the title and description are placed RIGHT_OF it;
                // below API 17 the local counter supplies it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    adIcon.setId(generateViewId());
                } else
                    adIcon.setId(View.generateViewId());

                RelativeLayout.LayoutParams paramsAdIcon = new RelativeLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                paramsAdIcon.addRule(RelativeLayout.CENTER_VERTICAL);
                adIcon.setLayoutParams(paramsAdIcon);
                // Fills the icon view from the ad's icon image.
                NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), adIcon);
                containerAD.addView(adIcon);

                TextView installB = new TextView(this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    installB.setId(generateViewId());
                } else
                    installB.setId(View.generateViewId());
                // Call-to-action label aligned right, which the title and description keep to
                // their left via LEFT_OF.
                installB.setBackgroundColor(Color.parseColor("#55AE15"));
                installB.setText(this.nativeAd.getAdCallToAction());
                installB.setTypeface(typeface, Typeface.BOLD);
                installB.setTextColor(Color.WHITE);
                installB.setPadding((int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f), (int) (5 * scale + 0.5f));
                RelativeLayout.LayoutParams paramsAdIns = new RelativeLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                paramsAdIns.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                paramsAdIns.addRule(RelativeLayout.CENTER_VERTICAL);
                installB.setLayoutParams(paramsAdIns);
                containerAD.addView(installB);

                TextView adTitle = new TextView(this);
                adTitle.setTypeface(typeface, Typeface.BOLD);
                // Title size follows the screen size class: 36 sp on extra large, 28 sp on large,
                // 18 sp otherwise.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                } else
                    adTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                adTitle.setTextColor(Color.WHITE);
                adTitle.setText(this.nativeAd.getAdTitle());
                adTitle.setPadding((int) (10 * scale + 0.5f), (int) (3 * scale + 0.5f), (int) (3 * scale + 0.5f), 0);
                RelativeLayout.LayoutParams paramsAdTitle = new RelativeLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                paramsAdTitle.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
                paramsAdTitle.addRule(RelativeLayout.LEFT_OF, installB.getId());
                // The title's id must be set before the description's BELOW rule reads
                // adTitle.getId(), or that rule would point at no view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    adTitle.setId(generateViewId());
                } else
                    adTitle.setId(View.generateViewId());
                adTitle.setLayoutParams(paramsAdTitle);
                containerAD.addView(adTitle);

                TextView adDesc = new TextView(this);
                adDesc.setTypeface(typeface);
                adDesc.setPadding((int) (10 * scale + 0.5f), (int) (3 * scale + 0.5f), (int) (3 * scale + 0.5f), (int) (10 * scale + 0.5f));
                // Description size uses the same size classes: 24, 18 or 12 sp.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    adDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    adDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    adDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
                adDesc.setTextColor(Color.WHITE);
                adDesc.setText(this.nativeAd.getAdSubtitle());
                RelativeLayout.LayoutParams paramsAdDesc = new RelativeLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                paramsAdDesc.addRule(RelativeLayout.RIGHT_OF, adIcon.getId());
                paramsAdDesc.addRule(RelativeLayout.LEFT_OF, installB.getId());
                // Places the subtitle under the title and between the icon and the call-to-action
                // label.
                paramsAdDesc.addRule(RelativeLayout.BELOW, adTitle.getId());
                adDesc.setLayoutParams(paramsAdDesc);
                containerAD.addView(adDesc);

                // Registers the whole ad container, so a tap anywhere on it counts as an ad
                // interaction.
                this.nativeAd.registerViewForInteraction(containerAD);

                RelativeLayout adChoicesContainerR=new RelativeLayout(this);
                RelativeLayout.LayoutParams paramsAdChoices = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramsAdChoices.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adChoicesContainerR.setLayoutParams(paramsAdChoices);
                // The AdChoices view sits in its own container pinned to the bottom of the ad row.
                AdChoicesView adChoicesView = new AdChoicesView(this, this.nativeAd);
                adChoicesContainerR.addView(adChoicesView);
                containerAD.addView(adChoicesContainerR);

                trAd.addView(containerAD);
                table.addView(trAd);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An ad that loads after the screen is gone must not draw into it.
        nativeAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // On a failed ad request the table is still drawn; the isAdLoaded check then decides
        // whether an ad row is added.
        drawChallengeTable();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Draws the table only after the ad has loaded, so the ad row can be placed among the
        // opponent rows.
        drawChallengeTable();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Next id to hand out from the fallback generator; it starts at 1 and is shared by all
     * instances.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // Used in place of View.generateViewId() below API level 17.
    public static int generateViewId() {
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the attempt fails and repeats, so each caller gets a distinct value.
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Keeps generated ids within 1 to 0x00FFFFFF, the same span the platform method uses,
            // below the high range that app resource ids such as R.id.table take.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // Returns the value read before the increment, so the first call yields 1 and the next
            // yields 2.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
