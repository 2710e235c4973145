/*
 * Readable result messages given to listeners beside a result code, for the success, cache,
 * in-progress, not-updated and failure cases.
 */
package cn.alderen.sdk.constant;

public class LeaderBoardsResultDesc {
	public static final String GET_RANK_SUCCESS = "排行榜分数取得成功";
	public static final String UPDATE_RANK_SUCCESS = "排行榜分数更新成功";
	public static final String NOT_UPDATE_RANK = "排行榜分数不是最高分，未更新";
	public static final String IN_PROCEEDING = "正在处理中";
	public static final String GET_CACHE_RANK_SUCCESS = "排行榜分数获取缓存数据";
	public static final String ERROR = "通信失败";
	public static final String NETWORK_ERROR = "网络不可用";
}
