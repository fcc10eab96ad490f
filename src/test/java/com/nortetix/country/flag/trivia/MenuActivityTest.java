/*
 * Starts MenuActivity with a name and checks that it is shown. It then clicks each menu entry in
 * turn and checks the started screen, the forwarded name and the discipline extra.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Test
    public void eachButtonOpensItsScreenWithTheName() {
        Intent start = new Intent().putExtra("name", "Mila");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, start).setup().get();
        assertEquals("Mila", ((TextView) menu.findViewById(R.id.nameT)).getText().toString());
        Object[][] buttons = {
                {R.id.q10L, NewGameActivity.class, UIApplication.Q10_DISCIPLINE_ID},
                {R.id.q25L, NewGameActivity.class, UIApplication.Q25_DISCIPLINE_ID},
                {R.id.q50L, NewGameActivity.class, UIApplication.Q50_DISCIPLINE_ID},
                {R.id.errorsL, NewGameActivity.class, UIApplication.ERROR_DISCIPLINE_ID},
                {R.id.challengeL, ChallengeActivity.class, null},
                {R.id.statisticsL, StatisticsActivity.class, null},
                {R.id.topPlayersL, TopPlayersActivity.class, null}};
        for (Object[] button : buttons) {
            menu.findViewById((Integer) button[0]).performClick();
            // getNextStartedActivity takes the started intents off a queue in order, so each click
            // is matched with the intent it produced.
            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), opened.getComponent().getClassName());
            assertEquals("Mila", opened.getStringExtra("name"));
            // Screens without a discipline get no such extra, and getStringExtra then returns
            // null, which matches the table's null.
            assertEquals(button[2], opened.getStringExtra("discipline"));
        }
    }
}
