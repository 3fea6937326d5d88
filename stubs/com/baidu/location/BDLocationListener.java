/*
 * 定位 SDK 的替身（stand-in）：没有定位设备。
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
