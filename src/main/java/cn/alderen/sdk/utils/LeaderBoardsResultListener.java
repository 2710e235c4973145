/*
 * A pair of callbacks that receive update and rank-fetch outcomes, sometimes on a background
 * thread.
 */
package cn.alderen.sdk.utils;

import cn.alderen.sdk.bean.Ranks;

public interface LeaderBoardsResultListener {
	public void onUpdateLeaderBoardsResult(int resultCode, String resultDesc);

	public void onReceivedLeaderBoardsResult(int resultCode, String resultDesc,
			Ranks ranks);

}
