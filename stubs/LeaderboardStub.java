/*
 * Stand-in for the two servers that the SDK's ServiceAPI calls and that can't
 * be had here: the leaderboard service and the Beijing time page. JDK only;
 * keeps each device's best score of the week (Beijing time) in memory, per app
 * key and version. Run: java stubs/LeaderboardStub.java 8080 (0: a free port);
 * it prints the port it listens on.
 *   POST {base}/api/leaderboard     the LeaderBoard JSON of updateScore
 *   GET  {base}/api/leaderboard?ak=&v=&dk=&l=   the top l rows and dk's rank
 *   GET  any other path             the time in Beijing, as key=value; lines
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeaderboardStub {

	private static final ZoneOffset BEIJING = ZoneOffset.ofHours(8);
	private static final Map<String, Map<String, Integer>> boards = new HashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[0])), 0);
		server.createContext("/", LeaderboardStub::handle);
		server.start();
		System.out.println(server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().endsWith("/api/leaderboard")) {
			LocalDateTime t = LocalDateTime.now(BEIJING);
			send(exchange, 200, String.format(
					"time=%d;\r\nyear=%d;\r\nmonth=%d;\r\nday=%d;\r\nweekday=%d;\r\nhour=%d;\r\nminute=%d;\r\nsecond=%d;\r\n",
					System.currentTimeMillis(), t.getYear(), t.getMonthValue(), t.getDayOfMonth(),
					t.getDayOfWeek().getValue(), t.getHour(), t.getMinute(), t.getSecond()));
		} else if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String phoneKey = field(body, "phoneKey");
			String score = field(body, "score");
			if (phoneKey == null || score == null || !score.matches("-?\\d{1,9}")) {
				send(exchange, 400, "unreadable leaderboard row");
				return;
			}
			board(field(body, "appId"), field(body, "appVersionId"))
					.merge(phoneKey, Integer.valueOf(score), Math::max);
			send(exchange, 200, "{\"code\":200,\"message\":\"排行榜分数更新成功\"}");
		} else {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
				query.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
			List<Map.Entry<String, Integer>> rows = new ArrayList<>(
					board(query.get("ak"), query.get("v")).entrySet());
			rows.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
			StringBuilder top = new StringBuilder();
			int myRank = 0;
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getKey().equals(query.get("dk")))
					myRank = i + 1;
				if (i < Integer.parseInt(query.get("l")))
					top.append(i == 0 ? "" : ",").append("{\"phoneKey\":\"").append(rows.get(i).getKey())
							.append("\",\"score\":").append(rows.get(i).getValue()).append('}');
			}
			send(exchange, 200, "{\"code\":200,\"message\":\"排行榜分数取得成功\",\"obj\":{\"leaderBoards\":["
					+ top + "],\"myRank\":" + myRank + "}}");
		}
	}

	/** This week's board of an app key and version: device key to best score. */
	private static Map<String, Integer> board(String appId, String version) {
		String week = LocalDateTime.now(BEIJING).toLocalDate().with(DayOfWeek.MONDAY).toString();
		return boards.computeIfAbsent(appId + " " + version + " " + week, k -> new HashMap<>());
	}

	/** A string of word characters or a number that stands under name in flat JSON. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"?([\\w-]+)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
