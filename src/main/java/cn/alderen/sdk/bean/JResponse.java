/*
 * Holds one server answer: a numeric code, a message and, for rank queries, a Ranks payload.
 */
package cn.alderen.sdk.bean;

public class JResponse {
	private int code;
	private String message;
	/**
	 * Nothing here assigns obj, so it stays null unless it is filled reflectively, as Gson does
	 * when reading JSON.
	 */
	private Ranks obj;

	public JResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Ranks getObj() {
		return obj;
	}
}
