/*
 * Robolectric tests of the challenge list. Each test saves a level through StatisticsParser,
 * starts ChallengeActivity with a name, and then inspects the table of opponents drawn from
 * botParser. texts flattens a row into its shown strings so that assertions can take the name and
 * the level by position. The after hook turns ad fill off again, so one test's ad does not carry
 * into the next.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.nortetix.parser.StatisticsParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    @After
    public void noFill() {
        NativeAd.setFill(false);
    }

    /**
     * Saves the level before building the activity, so the activity finds it when it starts;
     * Wait.pass(100) runs before the table is read.
     */
    private ChallengeActivity open(int savedLevel) {
        StatisticsParser statistics = new StatisticsParser(RuntimeEnvironment.getApplication());
        statistics.s.level = savedLevel;
        statistics.saveStatistics();
        Intent start = new Intent().putExtra("name", "Mila");
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, start).setup().get();
        Wait.pass(100);
        return challenge;
    }

    /** Every TextView text in the view, depth first. */
    static ArrayList<String> texts(View view, ArrayList<String> into) {
        // Only leaves add text: a TextView subclass such as Button counts as a leaf, while groups
        // are walked child by child in order.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void twentyOpponentsWithLevelsFromSavedLevelPlusFourDown() {
        ChallengeActivity challenge = open(2);
        TableLayout table = (TableLayout) challenge.findViewById(R.id.table);
        assertEquals(20, table.getChildCount());
        // With saved level 2 the levels run from 6 down to 1 and repeat every six rows: row i
        // shows 6 - i % 6, e.g. row 7 shows 5.
        int[] levels = {6, 5, 4, 3, 2, 1, 6, 5, 4, 3, 2, 1, 6, 5, 4, 3, 2, 1, 6, 5};
        for (int i = 0; i < 20; i++) {
            ArrayList<String> row = texts(table.getChildAt(i), new ArrayList<String>());
            assertEquals(challenge.botParser.bots.get(i).name, row.get(0));
            assertEquals("Level " + levels[i], row.get(1));
        }
    }

    @Test
    public void playStartsAGameAgainstThatOpponent() {
        ChallengeActivity challenge = open(0);
        ViewGroup row = (ViewGroup) ((ViewGroup) ((TableLayout) challenge.findViewById(R.id.table)).getChildAt(2)).getChildAt(0);
        // The row holds the avatar, then the play button's container, then the texts.
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        Intent game = shadowOf(challenge).getNextStartedActivity();
        assertEquals(NewGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(challenge.botParser.bots.get(2).name, game.getStringExtra("botName"));
        assertEquals(challenge.botParser.bots.get(2).avatar, game.getStringExtra("botAvatar"));
        // With saved level 0, the row at index 2 shows level 2, and that same number is passed as
        // botLevel.
        assertEquals(2, game.getIntExtra("botLevel", -1));
        assertEquals("Mila", game.getStringExtra("name"));
    }

    @Test
    public void aLoadedAdIsARowAfterTheFourthOpponent() {
        NativeAd.setFill(true);
        TableLayout table = (TableLayout) open(0).findViewById(R.id.table);
        // 21 rows: the 20 opponents plus the ad, which sits at index 4, so rows 0 to 3 remain
        // opponents.
        assertEquals(21, table.getChildCount());
        ArrayList<String> adRow = texts(table.getChildAt(4), new ArrayList<String>());
        assertTrue(adRow.toString(), adRow.contains("Sponsored") && adRow.contains("Install"));
        assertTrue(texts(table.getChildAt(3), new ArrayList<String>()).get(1).startsWith("Level"));
    }
}
