/*
 * Checks the Leaderboards facade against the LeaderboardStub server that the class rule starts
 * once for the class: two devices' scores come back best first with the caller's own rank, the
 * Beijing time matches the local clock, and the week countdown matches java.time's next Monday.
 */
package cn.alderen.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import cn.alderen.sdk.bean.Ranks;
import cn.alderen.sdk.constant.LeaderBoardsResultCode;
import cn.alderen.sdk.constant.LeaderBoardsResultDesc;
import cn.alderen.sdk.utils.LeaderBoardsServiceCaller;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

	/**
	 * A static class rule, so the server runs and its system properties are set before the first
	 * test and it is stopped after the last.
	 */
	@ClassRule
	public static StubRunner stub = new StubRunner();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every test starts as deviceA, because the first test switches ANDROID_ID to deviceB
		// partway through.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "deviceA");
	}

	@Test
	public void scoresOfTwoDevicesComeBackBestFirstWithOwnRank() throws Exception {
		Leaderboards leaderboards = Leaderboards.getInstance().init(context);
		AwaitingListener updated = new AwaitingListener();
		leaderboards.updateScore(100, updated);
		assertEquals(LeaderBoardsResultCode.RECEIVE_SUCCESS, updated.await().code);
		assertEquals(LeaderBoardsResultDesc.UPDATE_RANK_SUCCESS, updated.desc);

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "deviceB");
		AwaitingListener other = new AwaitingListener();
		// A fresh caller built after the switch posts as deviceB, while leaderboards is expected
		// to keep asking as deviceA.
		new LeaderBoardsServiceCaller(context).updateScore(150, other);
		assertEquals(LeaderBoardsResultCode.RECEIVE_SUCCESS, other.await().code);

		AwaitingListener received = new AwaitingListener();
		leaderboards.getRanks(received);
		Ranks ranks = received.await().ranks;
		assertEquals(LeaderBoardsResultDesc.GET_RANK_SUCCESS, received.desc);
		// deviceB's 150 must lead deviceA's 100, and myRank 2 shows the query went out as deviceA,
		// the key read before the switch.
		assertEquals(2, ranks.getLeaderBoards().size());
		assertEquals("deviceB", ranks.getLeaderBoards().get(0).getPhoneKey());
		assertEquals(150, ranks.getLeaderBoards().get(0).getScore());
		assertEquals("deviceA", ranks.getLeaderBoards().get(1).getPhoneKey());
		assertEquals(100, ranks.getLeaderBoards().get(1).getScore());
		assertEquals(2, ranks.getMyRank());
	}

	@Test
	public void beijingTimeComesFromTheTimeServer() {
		// A delta of 60 seconds covers the request's round trip and whole-second rounding of the
		// server's time.
		assertEquals(System.currentTimeMillis() / 1000, Leaderboards.getInstance().init(context).getBeijingTimeSeconds(), 60);
	}

	@Test
	public void newWeekStartsNextMondayAtMidnight() {
		ZonedDateTime now = ZonedDateTime.now();
		// next(MONDAY) always moves forward, so on a Monday the expectation is seven days ahead,
		// as Utils counts it; both use the default zone.
		long monday = now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
				.atStartOfDay(now.getZone()).toEpochSecond();
		// Called without init; 2 seconds of slack cover the two separate clock readings.
		assertEquals(monday - now.toEpochSecond(), Leaderboards.getInstance().getNewWeekLeftSeconds(), 2);
	}
}
