/*
 * Sends leaderboard and time-service HTTP requests and parses their replies. Each call method
 * resets responseData, fills it with the reply body and returns this, so the matching parse method
 * must follow on the same instance before the next call. Any failure leaves responseData empty,
 * which the parsers turn into RECEIVE_ERROR or 0.
 */
package cn.alderen.sdk.utils;

import cn.alderen.sdk.bean.JResponse;
import cn.alderen.sdk.bean.LeaderBoard;
import cn.alderen.sdk.constant.LeaderBoardsResultCode;
import cn.alderen.sdk.constant.LeaderBoardsResultDesc;

import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ServiceAPI {
    /**
     * 基本配置
     */
    private static final String BASE = "203.0.113.15/service";
    private static final String API = "api";
    
    private static final String APP = "YOUR_APP_KEY";
    private static final String APP_VERSION = "v0";
    private static final String LEADERBOARDS = "leaderboard";

    private static final int ROWS_COUNT = 10;
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;

    private String responseData = "";

    public ServiceAPI() {

    }

    /**
     * 更新排行榜分数
     */
    public ServiceAPI callUpdateRankService(String phoneKey, int score) {
        try {
            // Tags the entry with the app key, version and send time, then posts it as a JSON
            // body.
            LeaderBoard lb = new LeaderBoard(phoneKey, score);
            lb.setAppId(APP);
            lb.setAppVersionId(APP_VERSION);
            lb.setCreated(new Date());
            callService("POST", formatUpdateRankUrl(),
                    Utils.json.toJson(lb));
        } catch (MalformedURLException e) {

        }

        return this;
    }

    public JResponse parseResponseData() {
        // An empty reply becomes a RECEIVE_ERROR response with the ERROR message instead of null.
        if (Utils.isStringEmpty(responseData)) {
            return new JResponse(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.ERROR);
        }

        try {
            // The server's code and message reach the listener as sent; malformed JSON falls back
            // to the same error.
            return Utils.json.fromJson(responseData, JResponse.class);
        } catch (JsonParseException e) {
            return new JResponse(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.ERROR);
        }
    }

    private URL formatUpdateRankUrl() throws MalformedURLException {

        StringBuilder sbUrl = new StringBuilder("http://");
        // The host can be replaced through the leaderboards.base system property; otherwise BASE
        // is used.
        sbUrl.append(System.getProperty("leaderboards.base", BASE));
        sbUrl.append("/");
        sbUrl.append(API);
        sbUrl.append("/");
        sbUrl.append(LEADERBOARDS);

        return new URL(sbUrl.toString());
    }

    public ServiceAPI callGetRanksService(String deviceKey) {
        try {
            callService("GET", formatGetRanksUrl(deviceKey), null);
        } catch (MalformedURLException e) {

        }

        return this;
    }

    /**
     * Writes a body only when it is non-empty, as UTF-8 JSON with doOutput on; GET calls send
     * none. Exceptions are printed and swallowed, leaving responseData empty.
     */
    private ServiceAPI callService(String method, URL url, String body) {
        HttpURLConnection urlConnection = null;
        // Reset first, so a failed call cannot hand the previous reply to a parser.
        responseData = "";

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            if (Utils.isStringEmpty(body)) {
                urlConnection.setDoOutput(false);
            } else {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                os.close();
            }

            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            urlConnection.connect();

            InputStream response = new BufferedInputStream(urlConnection.getInputStream());

            responseData = Utils.getStringFromInputStream(response);

            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike to release the connection.
            urlConnection.disconnect();
        }

        return this;
    }

    /**
     * Parses the same way as parseResponseData; getRanks takes the rank list from the result's
     * obj.
     */
    public JResponse parseLeaderBoardsBeanData() {
        if (Utils.isStringEmpty(responseData)) {
            return new JResponse(LeaderBoardsResultCode.RECEIVE_ERROR,
                    LeaderBoardsResultDesc.ERROR);
        }

        try {
            return Utils.json.fromJson(responseData, JResponse.class);
        } catch (JsonParseException e) {
            return new JResponse(LeaderBoardsResultCode.RECEIVE_ERROR, LeaderBoardsResultDesc.ERROR);
        }
    }

    /**
     * Appends app key ak, version v, device key dk and row limit l, which is 10.
     */
    private URL formatGetRanksUrl(String deviceKey) throws MalformedURLException {

        StringBuilder sbUrl = new StringBuilder("http://");
        sbUrl.append(System.getProperty("leaderboards.base", BASE));
        sbUrl.append("/");
        sbUrl.append(API);
        sbUrl.append("/");
        sbUrl.append(LEADERBOARDS);
        sbUrl.append("?");
        sbUrl.append("ak=");
        sbUrl.append(APP);
        sbUrl.append("&v=");
        sbUrl.append(APP_VERSION);
        sbUrl.append("&dk=");
        sbUrl.append(deviceKey);
        sbUrl.append("&l=");
        sbUrl.append(ROWS_COUNT);

        return new URL(sbUrl.toString());
    }

    public ServiceAPI callGetBeijingTime() {
        try {
            // The leaderboards.time.url system property can replace the time source.
            callService("GET", new URL(System.getProperty("leaderboards.time.url",
                    "http://www.beijing-time.org/time.asp")), null);
        } catch (MalformedURLException e) {

        }
        return this;
    }

    /**
     * Removes CRLF, splits on ';' and takes the value after '=' in pieces 1, 2, 3, 5, 6 and 7 as
     * year, month, day, hour, minute and second; pieces 0 and 4 are ignored.
     */
    public int parseBeijingTimeResponseData() {
        if (Utils.isStringEmpty(responseData)) {
            return 0;
        }

        try {

            String[] tempArray = responseData.replace("\r\n", "").split(";");
            Integer year = Integer.valueOf(tempArray[1].split("=")[1]);
            // Calendar months are zero-based, so a reply month of 3 becomes 2.
            Integer month = Integer.valueOf(tempArray[2].split("=")[1]) - 1;
            Integer day = Integer.valueOf(tempArray[3].split("=")[1]);
            Integer hour = Integer.valueOf(tempArray[5].split("=")[1]);
            Integer minute = Integer.valueOf(tempArray[6].split("=")[1]);
            Integer second = Integer.valueOf(tempArray[7].split("=")[1]);

            // The fields are read as UTC+8 wall-clock time, so the epoch seconds do not depend on
            // the device's time zone.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            now.set(year, month, day, hour, minute, second);

            // Dividing by 1000 drops the milliseconds that set() leaves from the current time.
            return (int) (now.getTimeInMillis() / 1000);
        } catch (NumberFormatException nfe) {
            // Non-numeric values also yield 0.
            return 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            // 响应格式不符时同样返回0
            return 0;
        }
    }

}
