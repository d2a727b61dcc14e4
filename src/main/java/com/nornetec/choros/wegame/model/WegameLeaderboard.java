/*
 * Holds one leaderboard: its entries, its id and the isEnough flag. Only the entry list can be
 * replaced after construction.
 */
package com.nornetec.choros.wegame.model;

import java.util.List;

public class WegameLeaderboard {
	private List<WegameLeaderboardItem> leaderboard;
	private String leaderboardid;
	private boolean isEnough;
	
	/**
	 * Leaves leaderboard null, with an empty id and isEnough false.
	 */
	public WegameLeaderboard(){
		this.leaderboardid = "";
		this.isEnough = false;
	}
	
	public WegameLeaderboard(List<WegameLeaderboardItem> leaderboard, String leaderboardid, boolean isEnough){
		this.leaderboard = leaderboard;
		this.leaderboardid = leaderboardid;
		this.isEnough = isEnough;
	}
	
	public List<WegameLeaderboardItem> getLeaderboard(){
		return leaderboard;
	}
	
	public void setLeaderboard(List<WegameLeaderboardItem> leaderboard){
		this.leaderboard = leaderboard;
	}
	
	public String getLeaderboardid(){
		return leaderboardid;
	}
	
	public boolean getIsEnough(){
		return isEnough;
	}
}
