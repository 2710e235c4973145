/*
 * A rank query's result, the listed rows and this device's own rank, read from JSON by Gson.
 */
package cn.alderen.sdk.bean;

import java.util.List;

public class Ranks {
	private List<LeaderBoard> leaderBoards;
	private int myRank;

	public List<LeaderBoard> getLeaderBoards() {
		return leaderBoards;
	}

	public int getMyRank() {
		return myRank;
	}
}
