/*
 * One choice of a Question; isTrue marks the right one.
 */
package com.nortetix.parser;

public class Answer {
	public String answerText;
	public boolean isTrue;
}
