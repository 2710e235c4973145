/*
 * Keeps this device's weekly best score and a one-hour rank cache in SharedPreferences. It runs at
 * most one upload or rank fetch at a time on the shared ServiceAPI, gated by isProceeding. Early
 * returns call the listener on the caller's thread, while network results arrive on a new worker
 * thread.
 */
package cn.alderen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alderen.sdk.bean.JResponse;
import cn.alderen.sdk.bean.Ranks;
import cn.alderen.sdk.constant.LeaderBoardsResultCode;
import cn.alderen.sdk.constant.LeaderBoardsResultDesc;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class LeaderBoardsServiceCaller {

	private static final String SHARE_PREF_SCORE = "leaderboards_score";
	private static final String SHARE_PREF_UPDATE_SCORE_DATE = "leaderboards_update_score_date";
	private static final String SHARE_PREF_GET_RANK_DATE = "leaderboards_get_rank_date";
	private static final String SHARE_PREF_GET_RANK_DATA = "leaderboards_get_rank_data";
	private static final int ONE_HOUR_MS = 1000 * 60 * 60;

	private String phoneKey;
	private SharedPreferences sharedPref;
	private Ranks cachedRanks;
	private ServiceAPI serviceAPI;
	private Context context;
	/**
	 * Set when a new best is stored and cleared by a successful fetch; because it starts true, the
	 * first getRanks skips the cache.
	 */
	private Boolean isHighScore;
	private Boolean isProceeding;
	/**
	 * True only after the server accepted the last upload; while it is false, any call re-sends
	 * the stored best.
	 */
	private Boolean isHighScoreUpdated;

	public LeaderBoardsServiceCaller(Context context) {
		this.context = context;
		phoneKey = Utils.getPhoneKey(context);
		sharedPref = context.getSharedPreferences(
				"cn.alderen.leaderboards", Context.MODE_PRIVATE);
		isHighScore = true;
		isProceeding = false;
		isHighScoreUpdated = false;
		serviceAPI = new ServiceAPI();
		// Restores the ranks last saved by setRanks, so getRanks can answer before any fetch.
		cachedRanks = Utils.stringToRanks(sharedPref.getString(
				SHARE_PREF_GET_RANK_DATA, ""));
	}

	public void updateScore(final Integer score,
			final LeaderBoardsResultListener listener) {
		if (isProceeding) {
			listener.onUpdateLeaderBoardsResult(
					LeaderBoardsResultCode.RECEIVE_NONE,
					LeaderBoardsResultDesc.IN_PROCEEDING);
			return;
		}

		if (isHighScoreUpdated) {
			Integer historyScore = getHighestScore();

			// After a successful upload only a strictly higher score is sent: with a stored 120, a
			// score of 120 gives NOT_UPDATE_RANK.
			if (score == null || score <= historyScore) {
				listener.onUpdateLeaderBoardsResult(
						LeaderBoardsResultCode.RECEIVE_NONE,
						LeaderBoardsResultDesc.NOT_UPDATE_RANK);
				return;
			}
		}

		// Uploads the larger of score and the stored best: with a stored 120, a failed last upload
		// and a score of 80, 120 is re-sent.
		final Integer highScore = setHighestScore(score);

		if (!Utils.isNetworkConnected(context)) {
			listener.onUpdateLeaderBoardsResult(
					LeaderBoardsResultCode.RECEIVE_ERROR,
					LeaderBoardsResultDesc.NETWORK_ERROR);
			// Clearing the flag makes the next call retry the stored best, even with a lower
			// score.
			isHighScoreUpdated = false;
			return;
		}

		isProceeding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JResponse res = serviceAPI.callUpdateRankService(phoneKey,
						highScore).parseResponseData();

				// Any other code, including the ERROR fallback for an empty or unparseable reply,
				// leaves the flag false so the next call retries.
				if (res.getCode() == LeaderBoardsResultCode.RECEIVE_SUCCESS) {
					isHighScoreUpdated = true;
				} else {
					isHighScoreUpdated = false;
				}

				isProceeding = false;
				listener.onUpdateLeaderBoardsResult(res.getCode(),
						res.getMessage());
			}
		}).start();
	}

	public void getRanks(final LeaderBoardsResultListener listener) {
		if (isProceeding) {
			listener.onReceivedLeaderBoardsResult(
					LeaderBoardsResultCode.RECEIVE_NONE,
					LeaderBoardsResultDesc.IN_PROCEEDING, cachedRanks);
			return;
		}

		// The cache answers only when no new best was stored since the last fetch and the cache is
		// under an hour old.
		if (!isHighScore && !isRankExpired()) {
			listener.onReceivedLeaderBoardsResult(
					LeaderBoardsResultCode.RECEIVE_SUCCESS,
					LeaderBoardsResultDesc.GET_CACHE_RANK_SUCCESS, cachedRanks);
			return;
		}

		if (!Utils.isNetworkConnected(context)) {
			listener.onReceivedLeaderBoardsResult(
					LeaderBoardsResultCode.RECEIVE_ERROR,
					LeaderBoardsResultDesc.NETWORK_ERROR, cachedRanks);
			return;
		}

		isProceeding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {

				JResponse res = serviceAPI.callGetRanksService(phoneKey)
						.parseLeaderBoardsBeanData();

				// Only a successful reply with ranks replaces the cache; the listener still
				// receives res.getObj() as returned.
				setRanks(res);

				isProceeding = false;
				listener.onReceivedLeaderBoardsResult(res.getCode(),
						res.getMessage(), res.getObj());
			}
		}).start();
	}

	/**
	 * When score beats the weekly best, stores it with today's date, sets isHighScore and returns
	 * it; otherwise, or for null, returns that best.
	 */
	private Integer setHighestScore(Integer score) {
		Integer highestScore = getHighestScore();

		if (score != null && score > highestScore) {
			SharedPreferences.Editor mEditor = sharedPref.edit();
			mEditor.putInt(SHARE_PREF_SCORE, score);
			mEditor.putString(SHARE_PREF_UPDATE_SCORE_DATE,
					Utils.formatDate(new Date()));
			mEditor.commit();
			isHighScore = true;
			return score;
		}

		return highestScore;
	}

	private Integer getHighestScore() {
		// Reading has a side effect: in a new week the best resets to 0 and gets today's date, so
		// isNewWeek stays false until the next week.
		if (isNewWeek()) {
			SharedPreferences.Editor mEditor = sharedPref.edit();
			mEditor.putInt(SHARE_PREF_SCORE, 0);
			mEditor.putString(SHARE_PREF_UPDATE_SCORE_DATE,
					Utils.formatDate(new Date()));
			mEditor.commit();
			return 0;
		}

		return sharedPref.getInt(SHARE_PREF_SCORE, 0);
	}

	private boolean isNewWeek() {
		String strDate = sharedPref.getString(SHARE_PREF_UPDATE_SCORE_DATE, "");

		Date date = Utils.parseDate(strDate);

		if (date == null)
			return true;

		Calendar calToday = Calendar.getInstance();
		Calendar calDate = Calendar.getInstance();
		// Weeks start on Monday, so a Sunday and the following Monday count as different weeks.
		calToday.setFirstDayOfWeek(Calendar.MONDAY);
		calDate.setFirstDayOfWeek(Calendar.MONDAY);
		calToday.setTime(new Date());
		calDate.setTime(date);

		// 查询周数是否相等,不等返回
		int nWeek = calToday.get(Calendar.WEEK_OF_YEAR)
				- calDate.get(Calendar.WEEK_OF_YEAR);
		if (nWeek != 0) {
			return true;
		}

		// 查询周所属年份是否相等,不等返回
		int nYear = calToday.getWeekYear() - calDate.getWeekYear();
		if (nYear != 0) {
			return true;
		}

		return false;
	}

	private boolean isRankExpired() {
		String strDate = sharedPref
				.getString(SHARE_PREF_GET_RANK_DATE, "");

		Date date = Utils.parseDate(strDate);
		Date now = new Date();

		// Example: ranks saved at 10:00 are served at 10:59 but refetched at 11:01.
		if (cachedRanks == null || date == null
				|| now.getTime() - date.getTime() > ONE_HOUR_MS)
			return true;

		return false;
	}

	private void setRanks(JResponse ranks) {
		if (ranks == null
				|| ranks.getCode() != LeaderBoardsResultCode.RECEIVE_SUCCESS
				|| ranks.getObj() == null)
			return;

		SharedPreferences.Editor mEditor = sharedPref.edit();
		mEditor.putString(SHARE_PREF_GET_RANK_DATE,
				Utils.formatDate(new Date()));
		String strRanks = Utils.ranksToString(ranks.getObj());
		// The fetch time is already stamped, so an empty serialisation keeps the previously saved
		// ranks under a fresh date.
		if (!Utils.isStringEmpty(strRanks)) {
			mEditor.putString(SHARE_PREF_GET_RANK_DATA, strRanks);
		}
		mEditor.commit();

		cachedRanks = ranks.getObj();
		isHighScore = false;
	}

	/**
	 * Written by GetBeijingTimeRunnable before it counts down the latch, and read only after await
	 * returns.
	 */
	int sec = 0;

	public int getBeijingTimeSeconds() {
		CountDownLatch doneSignal = new CountDownLatch(1);
		new Thread(new GetBeijingTimeRunnable(doneSignal)).start();
		try {
			doneSignal.await();
		} catch (InterruptedException e) {
		}
		return sec;
	}

	class GetBeijingTimeRunnable implements Runnable {
		private final CountDownLatch doneSignal;

		public GetBeijingTimeRunnable(CountDownLatch doneSignal) {
			this.doneSignal = doneSignal;
		}

		public void run() {
			// A separate ServiceAPI keeps this reply out of the shared instance's responseData.
			sec = new ServiceAPI().callGetBeijingTime().parseBeijingTimeResponseData();
			doneSignal.countDown();
		}

	}
}
