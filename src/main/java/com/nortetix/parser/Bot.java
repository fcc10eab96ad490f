/*
 * Plain data that BotParser fills from one element's attributes.
 */
package com.nortetix.parser;

/**
 * A challenge opponent from bots.xml; avatar is a drawable name.
 */
public class Bot {
	public String name;
	public String avatar;
}
