/*
 * Carries a discipline id, score text and save flag set in the constructor, after which only the
 * score can change. Gson uses these field names as the JSON keys of stored entries.
 */
package com.ellavia.models;

/**
 * A score the server refused, queued as JSON by Gson until it is sent again.
 */
public class WBGCFailScore {
	private String disciplineID;
	private String score;
	private boolean save;

	public WBGCFailScore(String disciplineID, String score, boolean save) {
		this.disciplineID = disciplineID;
		this.score = score;
		this.save = save;
	}
	public String getDisciplineID() {
		return disciplineID;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public boolean isSave() {
		return save;
	}
}
