/*
 * Result codes handed to listeners for success, failure, or no request sent.
 */
package cn.alderen.sdk.constant;

public class LeaderBoardsResultCode {
	public static final int RECEIVE_SUCCESS = 200;
	public static final int RECEIVE_ERROR = 500;
	public static final int RECEIVE_NONE = -1;
}
