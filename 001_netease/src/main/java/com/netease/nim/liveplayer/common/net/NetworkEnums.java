package com.netease.nim.liveplayer.common.net;

/**
 * 网络状态事件定义
 */

public interface NetworkEnums {

	/**
	 * 定义连接状态变化通知事件
	 */
	public enum Event {
		CONN_ESTABLISHED, // 连接建立成功
		CONN_BROKEN, //与服务器连接断开
		KEEP_ALIVE_TIMEOUT, // 心跳检测超时

		/**
		 * NetworkMonitor sends NETWORK_AVAILABLE, NETWORK_UNAVAILABLE and NETWORK_CHANGE.
		 */
		NETWORK_UNAVAILABLE, // 网络不可用状态
		NETWORK_AVAILABLE, // 网络可用状态
		NETWORK_CHANGE, // 网络类型变化，由wifi变为3g或是相反

		BACKGROUND_DATA_OFF, // 后台网络全局禁用
		BACKGROUND_DATA_ON // 后台网络全局启用
	}
}
