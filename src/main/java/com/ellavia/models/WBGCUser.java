/*
 * Holds the strings for one leaderboard row exactly as given to the constructor, e.g. score "700"
 * and rank "1". The getters return them unchanged, and no arithmetic is done on them.
 */
package com.ellavia.models;

/**
 * One row of a score list; localUser marks the player of this device.
 */
public class WBGCUser {
	private String name;
	private String score;
	private String rank;
	private String facebookId;
	private boolean localUser;

	public WBGCUser(String name, String score, String rank, String facebookId, boolean localUser) {
		this.name = name;
		this.score = score;
		this.rank = rank;
		this.facebookId = facebookId;
		this.localUser = localUser;
	}
	public String getName() {
		return name;
	}
	public String getScore() {
		return score;
	}
	public String getRank() {
		return rank;
	}
	public boolean isLocalUser() {
		return localUser;
	}
}
