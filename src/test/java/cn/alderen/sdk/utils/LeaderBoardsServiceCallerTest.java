/*
 * Exercises LeaderBoardsServiceCaller directly against its own LeaderboardStub server: answers
 * without network, not sending a score that is not above the week's best, caching ranks until a
 * new high score and keeping them for a new caller, errors from an unreachable or non-JSON server,
 * and zero from an unreadable time page.
 */
package cn.alderen.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import cn.alderen.sdk.AwaitingListener;
import cn.alderen.sdk.StubRunner;
import cn.alderen.sdk.constant.LeaderBoardsResultCode;
import cn.alderen.sdk.constant.LeaderBoardsResultDesc;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardsServiceCallerTest {

	@ClassRule
	public static StubRunner stub = new StubRunner();

	private Context context;
	private LeaderBoardsServiceCaller caller;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// A nanoTime suffix gives each test its own device key, so a best score that the server
		// keeps for the whole week under one test's key never blocks another test's update.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				"device" + System.nanoTime());
		caller = new LeaderBoardsServiceCaller(context);
	}

	/**
	 * Each helper uses a fresh single-use listener and blocks until the answer or the 30 second
	 * limit.
	 */
	private AwaitingListener update(int score) throws InterruptedException {
		AwaitingListener listener = new AwaitingListener();
		caller.updateScore(score, listener);
		return listener.await();
	}

	private AwaitingListener ranks() throws InterruptedException {
		AwaitingListener listener = new AwaitingListener();
		caller.getRanks(listener);
		return listener.await();
	}

	private static void assertAnswer(int code, String desc, AwaitingListener listener) {
		assertEquals(code, listener.code);
		assertEquals(desc, listener.desc);
	}

	private void disconnect() {
		// With no active NetworkInfo, Utils.isNetworkConnected returns false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void withoutNetworkBothJobsAnswerNetworkError() throws Exception {
		disconnect();
		// Both the update and the rank query are expected to answer RECEIVE_ERROR with
		// NETWORK_ERROR instead of trying the server.
		assertAnswer(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.NETWORK_ERROR, update(100));
		assertAnswer(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.NETWORK_ERROR, ranks());
	}

	@Test
	public void scoreNotAboveTheWeeksBestIsNotSent() throws Exception {
		assertEquals(LeaderBoardsResultCode.RECEIVE_SUCCESS, update(100).code);
		// The second 100 only equals the week's best, so the expected answer is RECEIVE_NONE with
		// NOT_UPDATE_RANK; only a higher score would be sent.
		assertAnswer(LeaderBoardsResultCode.RECEIVE_NONE, LeaderBoardsResultDesc.NOT_UPDATE_RANK, update(100));
	}

	@Test
	public void ranksAreCachedForTheHourUntilANewHighScore() throws Exception {
		update(100);
		AwaitingListener first = ranks();
		assertEquals(LeaderBoardsResultDesc.GET_RANK_SUCCESS, first.desc);
		AwaitingListener cached = ranks();
		assertAnswer(LeaderBoardsResultCode.RECEIVE_SUCCESS, LeaderBoardsResultDesc.GET_CACHE_RANK_SUCCESS, cached);
		// assertSame demands the very object from the first query, not a copy read again.
		assertSame(first.ranks, cached.ranks);

		// A new high score must drop the cache, so the next query goes to the server again.
		update(200);
		AwaitingListener fresh = ranks();
		assertEquals(LeaderBoardsResultDesc.GET_RANK_SUCCESS, fresh.desc);

		// A new caller without network still yields the last fresh ranks; they are compared
		// through their JSON because Ranks has no equals and is a different object here.
		caller = new LeaderBoardsServiceCaller(context);
		disconnect();
		assertEquals(Utils.ranksToString(fresh.ranks), Utils.ranksToString(ranks().ranks));
	}

	@Test
	public void unansweredOrUnreadableServerGivesError() throws Exception {
		String base = System.getProperty("leaderboards.base");
		try {
			// nothing listens on port 1; the stub's time page is no JSON
			for (String other : new String[] { "127.0.0.1:1/service", base + "/time.asp?" }) {
				System.setProperty("leaderboards.base", other);
				assertAnswer(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.ERROR, update(100));
				assertAnswer(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.ERROR, ranks());
			}
		} finally {
			// Restores the base, since later tests in this class share the same server.
			System.setProperty("leaderboards.base", base);
		}
	}

	@Test
	public void unreadableTimeAnswerGivesZero() {
		String timeUrl = System.getProperty("leaderboards.time.url");
		// Points the time URL at the leaderboard GET, whose JSON answer has none of the time
		// page's key=value lines; ak, v, dk and l are all given because the server's GET handler
		// reads each of them.
		System.setProperty("leaderboards.time.url", "http://"
				+ System.getProperty("leaderboards.base") + "/api/leaderboard?ak=a&v=v&dk=d&l=1");
		try {
			assertEquals(0, caller.getBeijingTimeSeconds());
		} finally {
			System.setProperty("leaderboards.time.url", timeUrl);
		}
	}
}
