/*
 * Fills the leaderboard with scores from successive guests, opens TopPlayersActivity and checks
 * the ranked table, the own-rank line and the bold own row. It also checks the switch to another
 * discipline and the ad row. Scores go in through EllaVia with a Leaderboard as listener, one at a
 * time, and the screen is read only after its loading bar is gone. The leaderboard is started
 * before each test and stopped after it, and the ad fill is reset then too.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ellavia.EllaVia;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TopPlayersActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        Leaderboard.start();
    }

    @After
    public void stopServer() {
        Leaderboard.stop();
        NativeAd.setFill(false);
    }

    /** Each score is a new guest's, in the first discipline; the last guest stays signed in. */
    private void guestsScore(int... scores) {
        EllaVia ellaVia = new EllaVia(app);
        for (int score : scores) {
            // Logging out first makes registerGuest create a new guest each time, so the scores
            // belong to Guest1, Guest2 and so on in order.
            ellaVia.logOut();
            Leaderboard.registerGuest(app);
            Leaderboard answers = new Leaderboard();
            ellaVia.setListener(answers);
            ellaVia.submitScore(UIApplication.Q10_DISCIPLINE_ID, String.valueOf(score), false);
            // Waiting for each submission keeps the guests and their scores in order.
            Wait.until(() -> answers.submitted != null);
        }
    }

    private TopPlayersActivity open() {
        TopPlayersActivity top = Robolectric.buildActivity(TopPlayersActivity.class,
                new Intent().putExtra("name", "Mila")).setup().get();
        // The list loads in the background, and the bar hides once it is shown.
        Wait.until(() -> top.progressBarLoading.getVisibility() == View.GONE);
        return top;
    }

    private static ArrayList<String> row(TableLayout table, int index) {
        // The texts of one table row, in view order.
        return ChallengeActivityTest.texts(table.getChildAt(index), new ArrayList<String>());
    }

    private static TextView name(TableLayout table, int index) {
        // Walks the row layout down to the name's TextView; a layout change moves it.
        ViewGroup container = (ViewGroup) ((ViewGroup) table.getChildAt(index)).getChildAt(0);
        return (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void weeklyListOfEachDisciplineWithOwnRankAndOwnRowInBold() {
        // Sorted high to low, the table reads Guest2 900, Guest3 600, Guest1 300. Guest3 signed in
        // last, so it is the player, ranked 2 and shown in bold.
        guestsScore(300, 900, 600);
        TopPlayersActivity top = open();
        assertEquals("2. Guest3", StatisticsActivityTest.text(top, R.id.myNameT));
        assertEquals("600 pts", StatisticsActivityTest.text(top, R.id.myPointsT));
        TableLayout table = top.table;
        assertEquals(3, table.getChildCount());
        assertEquals("[1. Guest2, 900 pts]", row(table, 0).toString());
        assertEquals("[2. Guest3, 600 pts]", row(table, 1).toString());
        assertEquals("[3. Guest1, 300 pts]", row(table, 2).toString());
        assertEquals(Typeface.NORMAL, name(table, 0).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, name(table, 1).getTypeface().getStyle());

        // No one scored in the 25-question discipline, so the table empties and no own rank is
        // shown.
        top.findViewById(R.id.btn25).performClick();
        assertEquals("25 questions", StatisticsActivityTest.text(top, R.id.disciplineT));
        Wait.until(() -> top.progressBarLoading.getVisibility() == View.GONE);
        assertEquals(0, table.getChildCount());
        assertEquals("", StatisticsActivityTest.text(top, R.id.myNameT));
    }

    @Test
    public void aLoadedAdIsARowAfterTheSixthPlayer() {
        guestsScore(800, 700, 600, 500, 400, 300, 200);
        NativeAd.setFill(true);
        TableLayout table = open().table;
        // Seven players plus one ad row.
        assertEquals(7, table.getChildCount() - 1);
        // Scores from 800 down to 200 put Guest6, with 300, sixth; the ad comes next and Guest7,
        // with 200, after it.
        assertTrue(row(table, 5).contains("6. Guest6"));
        assertTrue(row(table, 6).contains("Sponsored"));
        assertTrue(row(table, 7).contains("7. Guest7"));
    }
}
