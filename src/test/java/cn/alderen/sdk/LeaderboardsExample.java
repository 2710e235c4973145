/*
 * Runs a game's flow end to end: set the device key, init Leaderboards, submit a score, then fetch
 * the ranks, each waited on through an AwaitingListener, and print the week countdown and the
 * server time.
 */
package cn.alderen.sdk;

import android.content.Context;
import android.provider.Settings;

import cn.alderen.sdk.bean.LeaderBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game's calls, run under Robolectric while the stub runs (see README);
 * the plain test command does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsExample {

	@Test
	public void run() throws InterruptedException {
		// the host's part: the application Context and the device's ANDROID_ID
		Context context = RuntimeEnvironment.getApplication();
		// Utils.getPhoneKey reads ANDROID_ID, so this string is the device key the score is listed
		// under.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "exampleDevice");

		Leaderboards leaderboards = Leaderboards.getInstance().init(context);
		AwaitingListener updated = new AwaitingListener();
		// The score comes from the system property score (for example -Dscore=250) and is 100 when
		// that is unset or not a number.
		leaderboards.updateScore(Integer.getInteger("score", 100), updated);
		// Waiting before getRanks lets the query see the score just sent.
		updated.await();
		System.out.println("updateScore: " + updated.code + " " + updated.desc);

		AwaitingListener received = new AwaitingListener();
		leaderboards.getRanks(received);
		received.await();
		System.out.println("getRanks: " + received.code + " " + received.desc);
		// A query that times out leaves ranks null, so rows are printed only when they arrived.
		if (received.ranks != null) {
			for (LeaderBoard row : received.ranks.getLeaderBoards())
				System.out.println("  " + row.getPhoneKey() + " " + row.getScore());
			System.out.println("  my rank: " + received.ranks.getMyRank());
		}

		System.out.println("getNewWeekLeftSeconds: " + leaderboards.getNewWeekLeftSeconds());
		System.out.println("getBeijingTimeSeconds: " + leaderboards.getBeijingTimeSeconds());
	}
}
