/*
 * Plain public fields with no behavior; NewGameActivity sets achieved to 1 and never back to 0.
 */
package com.nortetix.parser;

/**
 * One entry of achievements.xml. achieved is 1 once it has been earned, 0 before.
 */
public class Achievement {
	public String name;
	public String icon;
	public String iconOff;
	public String description;
	public int achieved;
}
