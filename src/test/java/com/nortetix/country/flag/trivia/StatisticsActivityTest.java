/*
 * Seeds statistics and achievement flags through the parsers, opens StatisticsActivity and checks
 * its texts, achievement icons, note toggle and ad box. NativeAd's fill flag decides whether an ad
 * loads; it is set per test and reset afterwards. text() is shared with the other screen tests.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.nortetix.parser.AchievementParser;
import com.nortetix.parser.StatisticsParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
    @After
    public void noFill() {
        // The fill flag is static, so resetting it keeps a filled ad from showing in later tests.
        NativeAd.setFill(false);
    }

    private StatisticsActivity open() {
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
                new Intent().putExtra("name", "Mila")).setup().get();
        // A short real pause lets what the activity posted at start run on the looper before the
        // checks.
        Wait.pass(100);
        return statistics;
    }

    static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSavedFiguresAndTheAchievementsLitOrOff() throws Exception {
        StatisticsParser saved = new StatisticsParser(RuntimeEnvironment.getApplication());
        saved.s.points = 3500;
        saved.s.correctAnswer = 35;
        saved.s.incorrectAnswer = 7;
        saved.s.averageTime = 2.5;
        saved.s.longestStrike = 12;
        saved.s.level = 2;
        saved.saveStatistics();
        AchievementParser achieved = new AchievementParser(RuntimeEnvironment.getApplication());
        achieved.loadAchievement(RuntimeEnvironment.getApplication());
        // Index 5 is the sixth achievement, so its lit drawable is achievement6.
        achieved.achievements.get(5).achieved = 1;
        achieved.saveAchievedAchievements();

        StatisticsActivity statistics = open();
        assertEquals("Mila", text(statistics, R.id.nameT));
        assertEquals("Level 2", text(statistics, R.id.mylevelT));
        assertEquals("3500 pts", text(statistics, R.id.scoresT));
        assertEquals("12 answers", text(statistics, R.id.longestStrikeT));
        assertEquals("35", text(statistics, R.id.totalCorrectT));
        assertEquals("7", text(statistics, R.id.totalIncorrectT));
        // 2.5 s shows with two decimals.
        assertEquals("2.50s", text(statistics, R.id.averageAnswerTimeT));
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.scoreTextL).getVisibility());
        // With no fill, the ad box stays gone.
        assertEquals(View.GONE, statistics.findViewById(R.id.adContainerR).getVisibility());

        // Child 3 of the grid is the second row of icons. Its second icon is achievement 5 lit and
        // its first, achievement 4, is off, which matches four icons a row.
        ViewGroup secondRow = (ViewGroup) statistics.achievements.getChildAt(3);
        assertEquals(R.drawable.achievement6, shadowOf(secondRow.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.achievementoff, shadowOf(secondRow.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void anAchievementClickOpensItsNoteAndASecondClickClosesIt() {
        StatisticsActivity statistics = open();
        // The note and its title are found by the numeric ids the activity gives them.
        View note = statistics.achievements.findViewById(12);
        // The third icon of the second row.
        View icon = ((ViewGroup) statistics.achievements.getChildAt(3)).getChildAt(2);
        icon.performClick();
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Expert", ((TextView) statistics.achievements.findViewById(52)).getText().toString());
        icon.performClick();
        // The second click hides the note after an animation, so the test waits for it instead of
        // checking at once.
        Wait.until(() -> note.getVisibility() == View.GONE);
    }

    @Test
    public void aLoadedAdShowsInTheAdBox() {
        NativeAd.setFill(true);
        StatisticsActivity statistics = open();
        // With fill, the ad box shows and its title and button texts are filled in.
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.adContainerR).getVisibility());
        assertEquals("Sponsored", text(statistics, R.id.titleAdT));
        assertEquals("Install", text(statistics, R.id.installAdT));
    }
}
