/*
 * Shows the player's saved statistics and achievements on a full-screen page, with a native ad
 * placed above them. onCreate reads the player name from the intent and loads achievement and
 * statistics data through the two parsers. It then fills the text views and starts a timer that
 * shrinks the level slider to show progress through the current level. Last, it builds the
 * achievement grid out of hidden note rows and icon rows. The score and achievement panels stay
 * hidden behind a progress bar until an ad callback, onAdLoaded or onError, reveals them. Icon
 * clicks share idForReverseAnim and currentClickedAchievement, so at most one note is open at a
 * time.
 */
package com.nortetix.country.flag.trivia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.nortetix.parser.AchievementParser;
import com.nortetix.parser.StatisticsParser;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own AdListener, so the native ad's callbacks decide when the page content becomes
 * visible.
 */
public class StatisticsActivity extends Activity implements AdListener {

	LinearLayout scoreTextL;
	/**
	 * achivments and achievements are both looked up from R.id.achivments, so they refer to the
	 * same layout; the ad callbacks reveal it through achievements.
	 */
	LinearLayout achivments;
	LinearLayout backL;
	TextView nameT;
	TextView mylevelT;
	TextView yourStatisticsT;
	LinearLayout levelL;
	LinearLayout levelLContainer;
	RelativeLayout levelSliderR;
	TextView achievementLabelT;
	LinearLayout achievements;
	
	TableLayout.LayoutParams tableRowParams;

	/**
	 * Display density; every dp value below is turned into pixels as dp * scale + 0.5f, which
	 * rounds to the nearest pixel.
	 */
	float scale;
	TextView scoreLabelT;
	TextView scoreT;
	TextView longestStrikeLabelT;
	TextView longestStrikeT;
	TextView totalCorrectLabelT;
	TextView totalCorrectT;
	TextView totalIncorrectLabelT;
	TextView totalIncorrectT;
	TextView averageAnswerTimeLabelT;
	TextView averageAnswerTimeT;
	public Animation achievementAnimation;
	public Animation reverseAchievementAnimation;
	TextView levelT;
	AchievementParser achievementParser;
	StatisticsParser statisticsParser;
	Typeface tf;
	ProgressBar progressBar2;
	private NativeAd nativeAd;
	RelativeLayout adContainerR;
	SoundManager snd;
	int click;
	int enterScreen;
	int exitScreen;
	
	/**
	 * Current slider width in pixels; only the timer thread decrements it, one step per tick.
	 */
	int sizeSlider = 0;
	int spareCounter = 0;
	/**
	 * Index of the first achievement in the icon row being built; it rises by 4 after each row.
	 */
	int offsetAchiev = 0;
	/**
	 * Left margin, in dp, of the arrow under the icon being built: 26, 100, 174 and 248 for the
	 * four columns, reset to 26 after each row.
	 */
	int offsetArrow = 26;
	/**
	 * Id of the note container last opened. 0 means none yet, which cannot clash with a real note
	 * because note ids start at 10.
	 */
	int idForReverseAnim = 0;
	/**
	 * Index of the achievement whose note is currently open, or -1 when none is open.
	 */
	int currentClickedAchievement=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.statistics);

		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		adContainerR = (RelativeLayout) findViewById(R.id.adContainerR);
		// The ad and both content panels start hidden; onAdLoaded or onError makes the right ones
		// visible once the ad request finishes.
		adContainerR.setVisibility(View.GONE);
		scoreTextL = (LinearLayout) findViewById(R.id.scoreTextL);
		scoreTextL.setVisibility(View.GONE);
		achivments = (LinearLayout) findViewById(R.id.achivments);
		achivments.setVisibility(View.GONE);
		// The ad loads asynchronously and reports back through this activity's AdListener methods.
		nativeAd = new NativeAd(this, getString(R.string.facebook_native_statistics));
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

		snd = new SoundManager(getApplicationContext());
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		click = snd.load(R.raw.click);
		enterScreen = snd.load(R.raw.zvukulaskaekrana);
		exitScreen = snd.load(R.raw.zvukizlaskaekrana);
		snd.setVolume(100.0f);

		tf = Typeface.createFromAsset(getAssets(), "font.ttc");
		// The launching intent must carry extras that include a "name" string, which is read a few
		// lines below.
		Bundle receiveBundle = this.getIntent().getExtras();

		nameT = (TextView) findViewById(R.id.nameT);
		nameT.setTypeface(tf, Typeface.BOLD);
		nameT.setText(receiveBundle.getString("name"));
		mylevelT = (TextView) findViewById(R.id.mylevelT);

		backL = (LinearLayout) findViewById(R.id.backL);
		backL.setSoundEffectsEnabled(false);
		backL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snd.play(click);
				// finish() closes this screen and returns to the previous activity.
				finish();
			}
		});

		achievementAnimation = AnimationUtils.loadAnimation(this,
				R.anim.achievement);

		reverseAchievementAnimation = AnimationUtils.loadAnimation(this,
				R.anim.reverseachievement);
		reverseAchievementAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the note only after the closing animation ends, so the note stays visible
				// while it animates out.
				achievements.findViewById(idForReverseAnim).setVisibility(
						View.GONE);

			}
		});

		achievementLabelT = (TextView) findViewById(R.id.achievementLabelT);
		achievementLabelT.setTypeface(tf, Typeface.BOLD);

		yourStatisticsT = (TextView) findViewById(R.id.yourStatisticsT);
		yourStatisticsT.setTypeface(tf, Typeface.BOLD);

		achievements = (LinearLayout) findViewById(R.id.achivments);
		levelL = (LinearLayout) findViewById(R.id.levelL);
		levelLContainer = (LinearLayout) findViewById(R.id.levelLContainer);
		levelSliderR = (RelativeLayout) findViewById(R.id.levelSliderR);

		scoreT = (TextView) findViewById(R.id.scoresT);
		scoreT.setTypeface(tf, Typeface.BOLD);
		scoreLabelT = (TextView) findViewById(R.id.scoresLabelT);
		scoreLabelT.setTypeface(tf);

		longestStrikeT = (TextView) findViewById(R.id.longestStrikeT);
		longestStrikeT.setTypeface(tf, Typeface.BOLD);
		longestStrikeLabelT = (TextView) findViewById(R.id.longestStrikeLabelT);
		longestStrikeLabelT.setTypeface(tf);

		totalCorrectT = (TextView) findViewById(R.id.totalCorrectT);
		totalCorrectT.setTypeface(tf, Typeface.BOLD);
		totalCorrectLabelT = (TextView) findViewById(R.id.totalCorrectLabelT);
		totalCorrectLabelT.setTypeface(tf);

		totalIncorrectT = (TextView) findViewById(R.id.totalIncorrectT);
		totalIncorrectT.setTypeface(tf, Typeface.BOLD);
		totalIncorrectLabelT = (TextView) findViewById(R.id.totalIncorrectLabelT);
		totalIncorrectLabelT.setTypeface(tf);

		averageAnswerTimeT = (TextView) findViewById(R.id.averageAnswerTimeT);
		averageAnswerTimeT.setTypeface(tf, Typeface.BOLD);
		averageAnswerTimeLabelT = (TextView) findViewById(R.id.averageAnswerTimeLabelT);
		averageAnswerTimeLabelT.setTypeface(tf);

		levelT = (TextView) findViewById(R.id.levelT);
		levelT.setTypeface(tf, Typeface.BOLD);

		scale = getResources().getDisplayMetrics().density;

		achievementParser = new AchievementParser(this);
		// Load failures are only printed. The grid loop below still reads achievements by index.
		try {
			achievementParser.loadAchievement(this);
			achievementParser.loadAchievedAchievements();
		} catch (Exception e) {
			e.printStackTrace();
		}

		statisticsParser = new StatisticsParser(this);
		statisticsParser.loadStatistics();

		mylevelT.setText("Level " + statisticsParser.s.level);
		mylevelT.setTypeface(tf);
		levelT.setText(String.valueOf(statisticsParser.s.level));
		scoreT.setText(String.valueOf(statisticsParser.s.points) + " pts");
		longestStrikeT.setText(String.valueOf(statisticsParser.s.longestStrike)
				+ " answers");
		totalCorrectT.setText(String.valueOf(statisticsParser.s.correctAnswer));
		totalIncorrectT.setText(String
				.valueOf(statisticsParser.s.incorrectAnswer));

		// Two decimals with grouping; for example, 1234.5 becomes "1,234.50s".
		DecimalFormat twoDigit = new DecimalFormat("#,##0.00");
		averageAnswerTimeT.setText(twoDigit.format(statisticsParser.s.averageTime)
				+ "s");

		// Points range of the current level; the slider shrinks to show progress within it
		final int maxSliderSize = 278;
		// Upper bound of the level's range is (level² + 1) * 1000 points. The lower bound is one
		// past the previous level's top; for level 0 it is 0.
		int pointsT = (statisticsParser.s.level * statisticsParser.s.level + 1) * 1000;
		int pointsB;
		if(statisticsParser.s.level!=0){
		pointsB = ((statisticsParser.s.level - 1) * (statisticsParser.s.level - 1) + 1) * 1000+1;
		}
		else{
			pointsB = 0;
		}
		// Remaining share of the range mapped onto 278 dp. For example, level 2 with 3500 points
		// gives pointsT 5000 and pointsB 2001. Then 1499 * 278 / 2999 = 138, so the slider stops
		// at 278 - 138 = 140 dp.
		int minSizeSliderDp = (int) ((statisticsParser.s.points - pointsB) * maxSliderSize);
		minSizeSliderDp= minSizeSliderDp/(pointsT-pointsB);
		minSizeSliderDp = maxSliderSize-minSizeSliderDp;

		// The slider shrinks by 1 dp, converted to pixels, on each tick.
		final int offsetSlider = (int) (1 * scale + 0.5f);
		final int minSizeSlider = (int) (minSizeSliderDp * scale + 0.5f);

		sizeSlider = (int) (maxSliderSize * scale + 0.5f);

		// Timer tasks run on a background thread, so every view change is posted to the UI thread
		// with runOnUiThread.
		final Timer timerLevel = new Timer();
		final TimerTask timerLevelTask = new TimerTask() {

			@Override
			public void run() {
				sizeSlider = sizeSlider - offsetSlider;
				// Each tick hands its own width to the main thread.
				final int width = sizeSlider;
				// Posts updates only while the width is above the target, and cancels the timer
				// once it reaches it. In the example above, the slider shrinks from 278 dp to 140
				// dp in 138 ticks, about 2.8 s.
				if (sizeSlider > minSizeSlider) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Both children are re-added on every tick so the slider can take the
							// new width. The padding, in dp, scales with that width in dp.
							levelLContainer.removeAllViews();

							RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(
									width, LayoutParams.WRAP_CONTENT);
							int marginL;
							int marginR;
							// width / (278 * scale) is the fraction of full width left. The left
							// padding therefore runs from -8 dp at full width to about -4 dp at
							// half width, and the right padding from 3 dp up to 4 dp.
							marginL = (int) (-8 * width / (maxSliderSize * scale));
							marginR = 5 - (int) (2 * width / (maxSliderSize * scale));

							levelSliderR.setPadding((int) (marginL * scale + 0.5f),
									(int) (3 * scale + 0.5f),
									(int) (marginR * scale + 0.5f), 0);

							levelLContainer.addView(levelL);
							levelLContainer.addView(levelSliderR, sliderParams);
						}
					});

				} else {
					timerLevel.cancel();
				}
			}
		};
		// The first tick comes after 1.5 s, then one tick every 20 ms.
		timerLevel.schedule(timerLevelTask, 1500, 20);

		// Even rows hold the hidden detail note, odd rows hold four achievement icons;
		// an icon's click opens the note of the row above it (ids minus one).
		for (int i = 0; i < 9; i++) {
			// The id bases 10, 50, 100 and 150, with i below 9, keep the four id ranges from
			// overlapping.
			final int idL = i + 10;
			final int idTN = i + 50;
			final int idTD = i + 100;
			final int idArrow = i + 150;

			if (i % 2 == 0) {
				LinearLayout achievementContainerL = new LinearLayout(this);
				achievementContainerL.setId(idL);
				achievementContainerL.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				achievementContainerL.setOrientation(LinearLayout.VERTICAL);

				LinearLayout achievementNoteL = new LinearLayout(this);
				achievementNoteL.setBackgroundResource(R.drawable.achivementbg);
				achievementNoteL.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				achievementNoteL.setOrientation(LinearLayout.VERTICAL);

				TextView nameAchievem;

				nameAchievem = new TextView(this);
				nameAchievem.setId(idTN);
				// Placeholder text; a click on an icon replaces it with that achievement's name
				// and description.
				nameAchievem.setText("Easy Streaker ");
				nameAchievem.setTypeface(null, Typeface.BOLD);
				nameAchievem.setTextColor(Color.WHITE);
				nameAchievem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nameAchievem.setLayoutParams(new ViewGroup.LayoutParams((int) (257 * scale
						+ 0.5f), LayoutParams.WRAP_CONTENT));
				nameAchievem.setPadding((int) (27 * scale + 0.5f),
						(int) (5 * scale + 0.5f), 0, 0);
				achievementNoteL.addView(nameAchievem);

				final TextView descAchievem = new TextView(this);
				descAchievem.setId(idTD);
				descAchievem.setText("Received when you hit three correct answers in a row");
				descAchievem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				descAchievem.setLayoutParams(new ViewGroup.LayoutParams((int) (257 * scale
						+ 0.5f), LayoutParams.WRAP_CONTENT));
				descAchievem.setPadding((int) (25 * scale + 0.5f),
						(int) (2 * scale + 0.5f), 0, 0);
				achievementNoteL.addView(descAchievem);

				achievementContainerL.addView(achievementNoteL);

				LinearLayout arrowContainerL = new LinearLayout(this);
				LayoutParams arrowContainerParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// A negative top margin pulls the arrow up so it overlaps the bottom of the note
				// background.
				arrowContainerParams.setMargins(0, (int) (-12 * scale + 0.5f),
						0, 0);
				arrowContainerL.setOrientation(LinearLayout.VERTICAL);

				LinearLayout arrowL = new LinearLayout(this);
				arrowL.setId(idArrow);
				LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The default arrow position matches the fourth column; each click overwrites it.
				arrowParams.setMargins((int) (248 * scale+0.5f), 0 , 0, 0);
				arrowL.setOrientation(LinearLayout.VERTICAL);
				arrowL.setBackgroundResource(R.drawable.arrow);
				arrowContainerL.addView(arrowL, arrowParams);

				achievementContainerL.addView(arrowContainerL,
						arrowContainerParams);
				// Notes stay hidden until an icon in the row below is clicked.
				achievementContainerL.setVisibility(View.GONE);
				achievements.addView(achievementContainerL);

			} else {
				final LinearLayout achievement = new LinearLayout(this);
				achievement.setOrientation(LinearLayout.HORIZONTAL);

				LayoutParams rowParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rowParams.setMargins(0, 0, 0, 0);
				for (int j = 0; j < 4; j++) {
					// The index and the arrow offset are copied into finals so each listener keeps
					// its own column. The offset fields keep changing as the loops continue.
					final int currentOffset = offsetAchiev + j;
					final int currentArrowOffset = offsetArrow;
					LinearLayout achievementItem = new LinearLayout(this);
					LayoutParams itemParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					itemParams.setMargins((int) (15 * scale + 0.5f),
							(int) (5 * scale + 0.5f), 0, 0);

					// An achieved value of 1 shows the lit icon, and any other value shows
					// iconOff. getIdentifier resolves the stored name to a drawable id in this
					// package.
					if (achievementParser.achievements.get(currentOffset).achieved == 1) {
						achievementItem.setBackgroundResource(getResources()
								.getIdentifier(
										achievementParser.achievements
												.get(currentOffset).icon,
										"drawable", getPackageName()));
					} else {
						achievementItem.setBackgroundResource(getResources()
								.getIdentifier(
										achievementParser.achievements
												.get(currentOffset).iconOff,
										"drawable", getPackageName()));
					}

					achievementItem.setSoundEffectsEnabled(false);
					achievementItem
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									// A second click on the same icon closes its note with the
									// reverse animation; the animation listener hides the note
									// when the animation ends.
									if(currentClickedAchievement == currentOffset){
										currentClickedAchievement = -1;
										if (idForReverseAnim != 0) {
											achievements.findViewById(idForReverseAnim).startAnimation(
													reverseAchievementAnimation);
											snd.play(exitScreen);
										}
										// Still points at the same note, so the next click on
										// another icon hides it directly.
										idForReverseAnim = idL - 1;		
									}
									else{
										
									currentClickedAchievement = currentOffset;

									// Switching to another icon hides the previous note at once,
									// with no closing animation.
									if (idForReverseAnim != 0) {
										achievements.findViewById(idForReverseAnim).setVisibility(
												View.GONE);
									}
									idForReverseAnim = idL - 1;

									// The minus-one ids address the title, description and arrow
									// of the note row directly above this icon row.
									TextView titleView = (TextView) achievements
											.findViewById(idTN - 1);
									titleView
											.setText(achievementParser.achievements
													.get(currentOffset).name);

									TextView descriptionView = (TextView) achievements
											.findViewById(idTD - 1);

									descriptionView
											.setText(achievementParser.achievements
													.get(currentOffset).description);

									// Moves the arrow under the clicked column, for example 100 dp
									// for the second icon.
									LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									arrowParams.setMargins(
											(int) (currentArrowOffset * scale + 0.5f), 0, 0, 0);
									achievements.findViewById(idArrow - 1).setLayoutParams(arrowParams);

									snd.play(enterScreen);
									// The note is made visible before the opening animation
									// starts, so the animation has a visible view to play on.
									achievements.findViewById(idL - 1)
											.setVisibility(View.VISIBLE);
									achievements.findViewById(idL - 1)
											.startAnimation(achievementAnimation);
									}
								}
							});
					achievement.addView(achievementItem, itemParams);
					// Each column sits 74 dp to the right of the previous one.
					offsetArrow = offsetArrow + 74;
				}
				achievements.addView(achievement, rowParams);
				// Four icon rows of four icons each cover achievements 0 to 15.
				offsetAchiev = offsetAchiev + 4;
				offsetArrow = 26;
			}
		}
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		// A failed ad still reveals the statistics and achievements; only the ad container stays
		// hidden.
		progressBar2.setVisibility(View.GONE);
		scoreTextL.setVisibility(View.VISIBLE);
		achievements.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAdLoaded(Ad ad) {
		progressBar2.setVisibility(View.GONE);
		scoreTextL.setVisibility(View.VISIBLE);
		achievements.setVisibility(View.VISIBLE);
		
		// The content is shown first, then the ad container is filled with the ad's icon, title
		// and call-to-action text.
		adContainerR.setVisibility(View.VISIBLE);
		if (nativeAd != null) {
			ImageView adIconI = (ImageView) adContainerR.findViewById(R.id.adIconI);
			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconI);

			
			TextView titleAdT = (TextView) adContainerR.findViewById(R.id.titleAdT);
			titleAdT.setText(nativeAd.getAdTitle());
			titleAdT.setTypeface(tf, Typeface.BOLD);
			
			TextView installAdT = (TextView) adContainerR.findViewById(R.id.installAdT);
			installAdT.setText(nativeAd.getAdCallToAction());
			installAdT.setTypeface(tf, Typeface.BOLD);
			
			// Registers the whole container, so the ad library handles taps anywhere on it.
			nativeAd.registerViewForInteraction(adContainerR);

			RelativeLayout adChoicesContainerR = (RelativeLayout) adContainerR
					.findViewById(R.id.adChoicesContainerR);

			// Adds the AdChoices view that the ad library provides for this ad into its own slot.
			AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd);
			adChoicesContainerR.addView(adChoicesView);
		}
    }

	@Override
	public void onAdClicked(Ad ad) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An ad that loads after the screen is gone must not draw into it.
		nativeAd.destroy();
	}
}
