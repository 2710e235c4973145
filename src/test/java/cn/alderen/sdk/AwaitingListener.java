/*
 * Turns either SDK callback into stored fields and a released one-shot latch, so a test starts a
 * call, blocks in await and then reads code, desc and ranks.
 */
package cn.alderen.sdk;

import cn.alderen.sdk.bean.Ranks;
import cn.alderen.sdk.utils.LeaderBoardsResultListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Keeps what the SDK answers and lets the caller wait for it. */
public class AwaitingListener implements LeaderBoardsResultListener {
	private final CountDownLatch done = new CountDownLatch(1);
	public int code;
	public String desc;
	public Ranks ranks;

	/**
	 * Update answers carry no ranks, so they take the rank path with null.
	 */
	public void onUpdateLeaderBoardsResult(int resultCode, String resultDesc) {
		onReceivedLeaderBoardsResult(resultCode, resultDesc, null);
	}

	public void onReceivedLeaderBoardsResult(int resultCode, String resultDesc,
			Ranks ranks) {
		code = resultCode;
		desc = resultDesc;
		this.ranks = ranks;
		// The latch counts only once, so each listener serves a single call.
		done.countDown();
	}

	public AwaitingListener await() throws InterruptedException {
		// Returns after 30 seconds even without an answer, leaving code at 0 and desc and ranks at
		// null.
		done.await(30, TimeUnit.SECONDS);
		return this;
	}
}
