/*
 * Process-wide facade for the leaderboard SDK: getInstance() returns one shared object, and
 * init(context) must run before updateScore, getRanks or getBeijingTimeSeconds, which forward to
 * the caller built there.
 */
package cn.alderen.sdk;

import android.content.Context;

import cn.alderen.sdk.utils.LeaderBoardsResultListener;
import cn.alderen.sdk.utils.LeaderBoardsServiceCaller;
import cn.alderen.sdk.utils.Utils;

public class Leaderboards {

	private static Leaderboards INSTANCE;
	private LeaderBoardsServiceCaller serviceCaller;

	private Leaderboards() {
	}

	public static Leaderboards getInstance() {
		if (INSTANCE == null)
			INSTANCE = new Leaderboards();

		return INSTANCE;
	}

	/**
	 * Only the first call builds the caller, and the contexts of later calls are ignored. It
	 * returns this for chaining.
	 */
	public Leaderboards init(Context context) {
		if (serviceCaller == null)
			serviceCaller = new LeaderBoardsServiceCaller(context);

		return this;
	}

	public void updateScore(int score, LeaderBoardsResultListener listener) {
		serviceCaller.updateScore(score, listener);
	}

	public void getRanks(LeaderBoardsResultListener listener) {
		serviceCaller.getRanks(listener);
	}
	
	/**
	 * Works without init, because it reads Utils directly.
	 */
	public int getNewWeekLeftSeconds() {
		return Utils.getNewWeekLeftSeconds();
	}
	
	public int getBeijingTimeSeconds(){
		return serviceCaller.getBeijingTimeSeconds();
	}
}
