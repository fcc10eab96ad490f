/*
 * Plain data for one question: id is what InactiveQuestionsParser records, and answers starts
 * empty for the parser to fill.
 */
package com.nortetix.parser;

import java.util.ArrayList;

/**
 * One flag question from quizz.xml: its text, the drawable name of its flag and its choices, the
 * first of which is the right one.
 */
public class Question {
	public int id;
	public String questionText;
	public String questionImage;
	public ArrayList<Answer> answers = new ArrayList<Answer>();
}
