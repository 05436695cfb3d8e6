/*
 * Callback a client registers with CalawaService. It is called on the main thread after each
 * thinking sync.
 */
package com.minetro.service;

/**
 * 连接状态变化回调
 */
public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}
