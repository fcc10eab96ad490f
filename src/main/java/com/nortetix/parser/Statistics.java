/*
 * Running totals updated by NewGameActivity.endGame: points is a long, level is recomputed from
 * points, and averageTime is in seconds per answer.
 */
package com.nortetix.parser;

/**
 * The player's figures, kept one per line in ".quizzes" by StatisticsParser.
 */
public class Statistics {
	public long points;
	public int correctAnswer;
	public int incorrectAnswer;
	public double averageTime;
	public int longestStrike;
	public int longestWrongStrike;
	public int highScoreTen;
	public int highScoreTwenty;
	public int highScoreFifty;
	public int highScoreErrors;
	public int level;
}
