/*
 * Runs one flag quiz. onCreate reads the extras to pick solo or challenge play and the question
 * count. loadQuestions then builds a shuffled list of unasked questions, and showQuestion and
 * answer alternate until the game is over. All counters live in fields that answer updates.
 * endGame folds them into the saved Statistics, the achievements, the asked-question list and, for
 * solo play, the leaderboard.
 */
package com.nortetix.country.flag.trivia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.EllaVia;
import com.nortetix.parser.AchievementParser;
import com.nortetix.parser.Answer;
import com.nortetix.parser.InactiveQuestionsParser;
import com.nortetix.parser.Question;
import com.nortetix.parser.QuestionsParser;
import com.nortetix.parser.Statistics;
import com.nortetix.parser.StatisticsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * One quiz game. A solo game gets "name" and "discipline" (10, 25 or 50 questions, or endless
 * until 5 wrong answers); a challenge gets "botName", "botLevel" and "botAvatar" and plays 10
 * questions against the bot. The end saves statistics, achievements and the asked questions.
 */
public class NewGameActivity extends Activity {
    /**
     * Challenges always ask this many questions, whatever the discipline extra holds.
     */
    static final int CHALLENGE_QUESTIONS = 10;
    static final int MAX_ERRORS = 5;

    ImageView flagI, opponentI;
    TextView questionT, scoreT, opponentT;
    LinearLayout answersL, backL;
    SoundManager soundManager;
    int click;
    Typeface typeface;
    float scale;
    Random random = new Random();

    String discipline, botName;
    int botLevel;
    // 0 means endless: the game runs until MAX_ERRORS wrong answers or the questions run out.
    int numberOfQuestions;
    ArrayList<Question> questions = new ArrayList<Question>();
    InactiveQuestionsParser inactiveQuestions;

    /**
     * current counts the answered questions and also indexes questions; score and botScore grow by
     * 100 per right answer.
     */
    int current = 0, score = 0, botScore = 0, correct = 0, incorrect = 0;
    /**
     * strike and wrongStrike are the running right and wrong runs, each reset by the other kind;
     * the longest values keep this game's maxima.
     */
    int strike = 0, wrongStrike = 0, longestStrike = 0, longestWrongStrike = 0;
    /**
     * answerTime sums the milliseconds from each question's display to its click.
     */
    long shownAt, answerTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);

        soundManager = new SoundManager(getApplicationContext());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        click = soundManager.load(R.raw.click);
        soundManager.setVolume(100);
        typeface = Typeface.createFromAsset(getAssets(), "font.ttc");
        scale = getResources().getDisplayMetrics().density;

        flagI = (ImageView) findViewById(R.id.flagI);
        questionT = (TextView) findViewById(R.id.questionT);
        questionT.setTypeface(typeface, Typeface.BOLD);
        answersL = (LinearLayout) findViewById(R.id.answersL);
        scoreT = (TextView) findViewById(R.id.scoreT);
        scoreT.setTypeface(typeface, Typeface.BOLD);
        opponentI = (ImageView) findViewById(R.id.opponentI);
        opponentT = (TextView) findViewById(R.id.opponentT);
        opponentT.setTypeface(typeface, Typeface.BOLD);

        backL = (LinearLayout) findViewById(R.id.backL);
        backL.setSoundEffectsEnabled(false);
        backL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.play(click);
                setResult(RESULT_OK);
                finish();
            }
        });

        Bundle receiveB = getIntent().getExtras();
        discipline = receiveB.getString("discipline");
        botName = receiveB.getString("botName");
        // A botName extra is what marks a challenge; discipline is only used when botName is null.
        if (botName != null) {
            botLevel = receiveB.getInt("botLevel");
            numberOfQuestions = CHALLENGE_QUESTIONS;
            opponentI.setImageResource(getResources().getIdentifier(receiveB.getString("botAvatar"), "drawable", getPackageName()));
            opponentT.setText(botName + " 0");
        } else if (UIApplication.Q10_DISCIPLINE_ID.equals(discipline)) {
            numberOfQuestions = 10;
        } else if (UIApplication.Q25_DISCIPLINE_ID.equals(discipline)) {
            numberOfQuestions = 25;
        } else if (UIApplication.Q50_DISCIPLINE_ID.equals(discipline)) {
            numberOfQuestions = 50;
        } else {
            // Any other discipline, including a missing one, gives the endless mode.
            numberOfQuestions = 0;
        }

        // Order matters: showQuestion reads questions.get(0), so the list must be filled first.
        loadQuestions();
        showQuestion();
    }

    /**
     * Takes the questions not yet asked, shuffled. When fewer stay than the game needs, the
     * inactive list is cleared and every question counts again.
     */
    void loadQuestions() {
        QuestionsParser questionsParser = new QuestionsParser();
        // A parse failure is only printed; the game goes on with whatever questions the parser
        // collected.
        try {
            questionsParser.parseQuestion(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inactiveQuestions = new InactiveQuestionsParser(this);
        inactiveQuestions.loadInactiveQuestions();
        for (Question question : questionsParser.questions) {
            if (!inactiveQuestions.inactiveQuestionID.contains(question.id)) {
                questions.add(question);
            }
        }
        // Example: with 3 unasked questions and a 10-question game, 3 < 10, so the full list is
        // used and the inactive ids are cleared. Every question can then be asked again, and the
        // cleared set is refilled and saved by endGame.
        int needed = numberOfQuestions > 0 ? numberOfQuestions : MAX_ERRORS;
        if (questions.size() < needed) {
            inactiveQuestions.inactiveQuestionID.clear();
            questions = questionsParser.questions;
        }
        Collections.shuffle(questions);
    }

    void showQuestion() {
        final Question question = questions.get(current);
        // The id is marked as asked on display, before any answer, but the list is only written by
        // endGame, so leaving with back keeps none of this game's ids.
        inactiveQuestions.inactiveQuestionID.add(question.id);
        flagI.setImageResource(getResources().getIdentifier(question.questionImage, "drawable", getPackageName()));
        questionT.setText(question.questionText);
        scoreT.setText(score + " pts");

        // Shuffles a copy, so the Question's own answer list keeps its order.
        ArrayList<Answer> answers = new ArrayList<Answer>(question.answers);
        Collections.shuffle(answers);
        answersL.removeAllViews();
        for (final Answer answer : answers) {
            TextView answerB = new TextView(this);
            answerB.setText(answer.answerText);
            answerB.setTypeface(typeface, Typeface.BOLD);
            answerB.setTextColor(Color.WHITE);
            answerB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            answerB.setBackgroundColor(Color.parseColor("#00838F"));
            // Converts 10 dp to pixels with rounding: at density 1.5 this is 10*1.5+0.5 = 15.5,
            // cut to 15.
            int padding = (int) (10 * scale + 0.5f);
            answerB.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
            answerB.setSoundEffectsEnabled(false);
            answerB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundManager.play(click);
                    answer(answer.isTrue);
                }
            });
            answersL.addView(answerB, params);
        }
        // Taken after the buttons are built, so the measured time covers only the wait for the
        // player.
        shownAt = SystemClock.uptimeMillis();
    }

    void answer(boolean isTrue) {
        answerTime += SystemClock.uptimeMillis() - shownAt;
        if (isTrue) {
            score += 100;
            correct++;
            strike++;
            wrongStrike = 0;
            longestStrike = Math.max(longestStrike, strike);
        } else {
            incorrect++;
            wrongStrike++;
            strike = 0;
            longestWrongStrike = Math.max(longestWrongStrike, wrongStrike);
        }
        // The bot answers right with chance botLevel/(botLevel+1).
        if (botName != null) {
            // Example: level 2 draws from 0, 1, 2 and scores on 0 or 1; level 0 draws only 0 and
            // never scores.
            if (random.nextInt(botLevel + 1) < botLevel) {
                botScore += 100;
            }
            opponentT.setText(botName + " " + botScore);
        }
        current++;
        boolean over;
        // A counted game ends after exactly numberOfQuestions answers. The endless game ends on
        // the fifth wrong answer or when the shuffled list is used up, so it never reads past the
        // list.
        if (numberOfQuestions > 0) {
            over = current >= numberOfQuestions;
        } else {
            over = incorrect >= MAX_ERRORS || current >= questions.size();
        }
        if (over) {
            endGame();
        } else {
            showQuestion();
        }
    }

    void endGame() {
        // Persists the ids marked by showQuestion so the next loadQuestions skips them.
        inactiveQuestions.saveInactiveQuestions();

        StatisticsParser statisticsParser = new StatisticsParser(this);
        statisticsParser.loadStatistics();
        Statistics s = statisticsParser.s;
        // The stored average is seconds per answer, so the old total is rebuilt and this game's
        // time added. Example: 20 earlier answers at 3.0 s and 10 now taking 40000 ms give (60 +
        // 40) / 30 = 3.33 s. current is at least 1 here, so the divisor is never zero.
        int answersBefore = s.correctAnswer + s.incorrectAnswer;
        s.averageTime = (s.averageTime * answersBefore + answerTime / 1000.0) / (answersBefore + current);
        s.points += score;
        s.correctAnswer += correct;
        s.incorrectAnswer += incorrect;
        s.longestStrike = Math.max(s.longestStrike, longestStrike);
        s.longestWrongStrike = Math.max(s.longestWrongStrike, longestWrongStrike);
        int best = 0;
        // Challenges touch no high score, so best stays 0 and is not shown for them.
        if (botName == null) {
            if (UIApplication.Q10_DISCIPLINE_ID.equals(discipline)) {
                best = s.highScoreTen = Math.max(s.highScoreTen, score);
            } else if (UIApplication.Q25_DISCIPLINE_ID.equals(discipline)) {
                best = s.highScoreTwenty = Math.max(s.highScoreTwenty, score);
            } else if (UIApplication.Q50_DISCIPLINE_ID.equals(discipline)) {
                best = s.highScoreFifty = Math.max(s.highScoreFifty, score);
            } else {
                best = s.highScoreErrors = Math.max(s.highScoreErrors, score);
            }
        }
        // Level L holds the points up to (L*L+1)*1000, the bands StatisticsActivity draws.
        s.level = 0;
        // Example: 5500 points passes 1000, 2000 and 5000 but not 10000, so the level is 3; 0
        // points stays at level 0.
        while (s.points > (s.level * s.level + 1) * 1000L) {
            s.level++;
        }
        // Saved before saveAchievements, which reads the updated correctAnswer and level from the
        // same object.
        statisticsParser.saveStatistics();

        // Only a strictly higher score wins; equal scores fall through to the draw message.
        boolean won = botName != null && score > botScore;
        saveAchievements(s, won);

        String result = "Score: " + score;
        if (botName == null) {
            result += "\nBest: " + best;
            // Only solo games are submitted, with the discipline id, the score as text and save
            // false.
            new EllaVia(this).submitScore(discipline, String.valueOf(score), false);
        } else if (won) {
            result += "\nYou beat " + botName + "!";
        } else if (score < botScore) {
            result += "\n" + botName + " won with " + botScore;
        } else {
            result += "\nA draw with " + botName;
        }
        scoreT.setText(score + " pts");
        questionT.setText(result);
        answersL.removeAllViews();
        flagI.setVisibility(View.GONE);
    }

    /**
     * Achievements in achievements.xml order: 0-3 a run of 3/5/10/20 right answers in this game,
     * 4-7 50/100/500/1000 right answers in all, 8-11 level 2/5/10/20, 12-14 a perfect 10/25/50
     * game, 15 beating an opponent.
     */
    void saveAchievements(Statistics s, boolean won) {
        AchievementParser achievementParser = new AchievementParser(this);
        // Without the achievement list nothing can be marked, so a load failure skips the save
        // entirely.
        try {
            achievementParser.loadAchievement(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        achievementParser.loadAchievedAchievements();
        int[] runs = {3, 5, 10, 20};
        int[] totals = {50, 100, 500, 1000};
        int[] levels = {2, 5, 10, 20};
        int[] perfect = {10, 25, 50};
        for (int i = 0; i < 4; i++) {
            // earn only ever sets achieved, so an achievement won in an earlier game stays won
            // when this game misses its threshold.
            earn(achievementParser, i, longestStrike >= runs[i]);
            earn(achievementParser, 4 + i, s.correctAnswer >= totals[i]);
            earn(achievementParser, 8 + i, s.level >= levels[i]);
        }
        for (int i = 0; i < 3; i++) {
            // Perfect means no wrong answer in a game of exactly that length; a challenge also has
            // 10 questions, so a flawless challenge meets index 12 too.
            earn(achievementParser, 12 + i, incorrect == 0 && numberOfQuestions == perfect[i]);
        }
        earn(achievementParser, 15, won);
        achievementParser.saveAchievedAchievements();
    }

    private void earn(AchievementParser achievementParser, int index, boolean earned) {
        if (earned) {
            // The index is a position in the parsed list, so achievements.xml must keep the order
            // described above.
            achievementParser.achievements.get(index).achieved = 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundManager.unloadAll();
    }
}
