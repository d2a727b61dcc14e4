/*
 * Holds one leaderboard row: a score, a position and a name, fixed once built.
 */
package com.nornetec.choros.wegame.model;

public class WegameLeaderboardItem {
	private int score;
	private int pos;
	private String name;
	
	/**
	 * Uses -1 for score and pos when there is no data.
	 */
	public WegameLeaderboardItem(){
		this.score = -1;
		this.pos = -1;
		this.name = "";
	}
	
	public WegameLeaderboardItem(int score, int pos, String name){
		this.score = score;
		this.pos = pos;
		this.name = name;
	}
	
	public int getScore(){
		return score;
	}
	
	public int getPos(){
		return pos;
	}
	
	public String getName(){
		return name;
	}
}
