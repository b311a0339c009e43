/*
 * Keeps one eagerly created instance whose single field holds the latest location callback; each
 * call to the setter replaces the callback stored before.
 */
package net.torritor.aiyoutong.rongyun;

import io.rong.imkit.RongIM;

/**
 * 保存聊天中发起定位时的回调，供定位界面返回位置
 */
public class DemoContext {

	private static DemoContext instance = new DemoContext();
	private RongIM.LocationProvider.LocationCallback lastLocationCallback;

	public static DemoContext getInstance() {
		return instance;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		this.lastLocationCallback = lastLocationCallback;
	}
}
