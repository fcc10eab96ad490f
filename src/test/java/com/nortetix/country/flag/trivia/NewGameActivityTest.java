/*
 * Plays whole games in NewGameActivity by clicking its answer buttons, then reads back what the
 * game saved. solo and challenge build the activity from intent extras. answer turns a pattern of
 * R and W into clicks on the question being shown. The parsers then reload statistics,
 * achievements and asked questions from storage. The score test also starts the leaderboard before
 * the game and stops it in finally, so the submitted score can be read back.
 */
package com.nortetix.country.flag.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ellavia.EllaVia;
import com.nortetix.parser.AchievementParser;
import com.nortetix.parser.Answer;
import com.nortetix.parser.InactiveQuestionsParser;
import com.nortetix.parser.Question;
import com.nortetix.parser.StatisticsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    private NewGameActivity solo(String discipline) {
        // setup() takes the activity through create, start and resume, so the first question and
        // its buttons exist when this returns.
        return Robolectric.buildActivity(NewGameActivity.class,
                new Intent().putExtra("name", "Mila").putExtra("discipline", discipline)).setup().get();
    }

    /** A challenge whose bot is always right, or never. */
    private NewGameActivity challenge(final boolean botRight) {
        // Bot extras and no discipline extra make this a challenge game.
        NewGameActivity game = Robolectric.buildActivity(NewGameActivity.class, new Intent().putExtra("name", "Mila")
                .putExtra("botName", "Sara").putExtra("botLevel", 3).putExtra("botAvatar", "avatar18")).setup().get();
        // This is swapped in after setup, so only draws made later use it. Only nextInt(int) is
        // replaced: it returns 0 when the bot should be right and bound - 1 otherwise, so a bound
        // of 4 gives 0 or 3. The challenge test expects 1000 and 0 for the bot from these two
        // choices.
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return botRight ? 0 : bound - 1;
            }
        };
        return game;
    }

    /** Clicks the choice of the shown question that is right, or a wrong one, for each letter R or W. */
    private static void answer(NewGameActivity game, String pattern) {
        // Any letter other than R counts as a wrong answer. Each click moves game.current on, so
        // every letter reads the question then shown.
        for (char c : pattern.toCharArray()) {
            Question question = game.questions.get(game.current);
            boolean right = c == 'R';
            String choice = null;
            // When several choices match, the last one wins. If none does, choice stays null, no
            // button text equals it, and the test fails naming null.
            for (Answer a : question.answers) {
                if (a.isTrue == right) {
                    choice = a.answerText;
                }
            }
            TextView button = null;
            for (int i = 0; i < game.answersL.getChildCount(); i++) {
                TextView b = (TextView) game.answersL.getChildAt(i);
                if (b.getText().toString().equals(choice)) {
                    button = b;
                }
            }
            if (button == null) {
                fail("no choice " + choice);
            }
            button.performClick();
        }
    }

    /**
     * Loads the achievement list, then the saved flags over it, and copies the first 16 flags;
     * fewer than 16 achievements would throw.
     */
    private int[] achieved() throws Exception {
        AchievementParser parser = new AchievementParser(app);
        parser.loadAchievement(app);
        parser.loadAchievedAchievements();
        int[] achieved = new int[16];
        for (int i = 0; i < 16; i++) {
            achieved[i] = parser.achievements.get(i).achieved;
        }
        return achieved;
    }

    @Test
    public void aTenQuestionGameLeavesStatisticsAchievementsAndItsScore() throws Exception {
        Leaderboard.start();
        try {
            Leaderboard.registerGuest(app);
            // Seeded as 50 earlier answers averaging 2.0 s, a best of 500 and level 1, so every
            // figure below is the old value plus this game.
            StatisticsParser before = new StatisticsParser(app);
            before.s.points = 1500;
            before.s.correctAnswer = 45;
            before.s.incorrectAnswer = 5;
            before.s.averageTime = 2.0;
            before.s.highScoreTen = 500;
            before.s.level = 1;
            before.saveStatistics();

            NewGameActivity game = solo(UIApplication.Q10_DISCIPLINE_ID);
            // Eight rights and two wrongs at 100 points each give 800; the longest right run is
            // the first five.
            answer(game, "RRRRRWRRRW");
            assertEquals("Score: 800\nBest: 800", game.questionT.getText().toString());
            assertEquals(0, game.answersL.getChildCount());

            StatisticsParser after = new StatisticsParser(app);
            after.loadStatistics();
            // 1500 + 800 points; below, 45 + 8 right and 5 + 2 wrong.
            assertEquals(2300, after.s.points);
            assertEquals(53, after.s.correctAnswer);
            assertEquals(7, after.s.incorrectAnswer);
            assertEquals(5, after.s.longestStrike);
            assertEquals(1, after.s.longestWrongStrike);
            assertEquals(800, after.s.highScoreTen);
            assertEquals(2, after.s.level);
            // The old total of 2.0 × 50 = 100 s spread over 60 answers gives about 1.67 s, which
            // holds because the ten clicks add almost no time.
            assertEquals(2.0 * 50 / 60, after.s.averageTime, 0.01);
            assertEquals("[1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(achieved()));

            Leaderboard answers = new Leaderboard();
            // Retried until the weekly list's top score reads 800. answers is shared by every
            // round, so once one reply has come, the inner wait passes at once and the check reads
            // the latest list received.
            Wait.until(() -> {
                EllaVia ellaVia = new EllaVia(app);
                ellaVia.setListener(answers);
                ellaVia.getScore(UIApplication.Q10_DISCIPLINE_ID, "week");
                Wait.until(() -> answers.scores != null);
                return "800".equals(answers.scores.get(0).getScore());
            });

            // A fresh StatisticsActivity shows the same saved figures.
            StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
                    new Intent().putExtra("name", "Mila")).setup().get();
            assertEquals("2300 pts", StatisticsActivityTest.text(statistics, R.id.scoresT));
            assertEquals("Level 2", StatisticsActivityTest.text(statistics, R.id.mylevelT));

            game.backL.performClick();
            assertTrue(game.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        } finally {
            Leaderboard.stop();
        }
    }

    @Test
    public void endlessModeEndsAtTheFifthWrongAnswer() {
        NewGameActivity game = solo(UIApplication.ERROR_DISCIPLINE_ID);
        // Four wrongs and two rights leave the game running with its four choices shown.
        answer(game, "WRWWRW");
        assertEquals(4, game.answersL.getChildCount());
        // The fifth wrong ends the game at 2 × 100 = 200.
        answer(game, "W");
        assertEquals(0, game.answersL.getChildCount());
        assertEquals("Score: 200\nBest: 200", game.questionT.getText().toString());
        StatisticsParser after = new StatisticsParser(app);
        after.loadStatistics();
        assertEquals(200, after.s.highScoreErrors);
        // The endless best is kept apart from the ten-question best, which stays 0.
        assertEquals(0, after.s.highScoreTen);
    }

    @Test
    public void aChallengeIsWonOrLostAgainstTheBotsScore() throws Exception {
        NewGameActivity lost = challenge(true);
        // The bot, always right, makes 10 × 100 = 1000 against the player's 900, so the win flag
        // at index 15 stays 0.
        answer(lost, "RRRRRRRRRW");
        assertEquals("Sara 1000", lost.opponentT.getText().toString());
        assertEquals("Score: 900\nSara won with 1000", lost.questionT.getText().toString());
        assertEquals(0, achieved()[15]);

        NewGameActivity won = challenge(false);
        // This bot is always wrong and ends at 0; the same 900 now wins and sets flag 15.
        answer(won, "RRRRRRRRRW");
        assertEquals("Sara 0", won.opponentT.getText().toString());
        assertEquals("Score: 900\nYou beat Sara!", won.questionT.getText().toString());
        assertEquals(1, achieved()[15]);
    }

    @Test
    public void askedQuestionsAreNotAskedAgainUntilTooFewStay() {
        NewGameActivity first = solo(UIApplication.Q10_DISCIPLINE_ID);
        // Every asked question is stored as inactive, in the order asked.
        answer(first, "RRRRRRRRRR");
        ArrayList<Integer> asked = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            asked.add(first.questions.get(i).id);
        }
        InactiveQuestionsParser inactive = new InactiveQuestionsParser(app);
        inactive.loadInactiveQuestions();
        assertEquals(asked.toString(), inactive.inactiveQuestionID.toString());

        NewGameActivity second = solo(UIApplication.Q10_DISCIPLINE_ID);
        // The 45 offered are the pool of 55 minus the ten just stored.
        assertEquals(45, second.questions.size());
        for (Question question : second.questions) {
            assertFalse(asked.contains(question.id));
        }

        // With 50 ids marked inactive, too few would stay. The third game offers all 55 again, and
        // the list restarts, holding only that game's ten asked ids afterwards.
        inactive.inactiveQuestionID.clear();
        for (int id = 0; id < 50; id++) {
            inactive.inactiveQuestionID.add(id);
        }
        inactive.saveInactiveQuestions();
        NewGameActivity third = solo(UIApplication.Q10_DISCIPLINE_ID);
        assertEquals(55, third.questions.size());
        answer(third, "RRRRRRRRRR");
        InactiveQuestionsParser after = new InactiveQuestionsParser(app);
        after.loadInactiveQuestions();
        assertEquals(10, after.inactiveQuestionID.size());
    }
}
