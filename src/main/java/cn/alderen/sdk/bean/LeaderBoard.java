/*
 * One leaderboard row, a device key and its score, with app id, app version and creation time that
 * only their setters fill in.
 */
package cn.alderen.sdk.bean;

import java.util.Date;

public class LeaderBoard {
	private String phoneKey;
	private int score;
	private String appId;
	private String appVersionId;
	private Date created;

	/**
	 * The constructor leaves appId, appVersionId and created null until their setters are called.
	 */
	public LeaderBoard(String phoneKey, int score) {
		this.phoneKey = phoneKey;
		this.score = score;
	}

	public String getPhoneKey() {
		return phoneKey;
	}

	public int getScore() {
		return score;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppVersionId(String appVersionId) {
		this.appVersionId = appVersionId;
	}

	public void setCreated(Date created) {
		this.created = created;
	}
}
