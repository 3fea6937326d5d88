/*
 * 定位 SDK 的替身（stand-in）：没有定位设备。
 * 只有运行者（测试或启动命令）用 setDeviceLocation 设了位置，start() 后才报告位置；
 * 没设时不报告，应用沿用已存或默认的城市。
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** 设备当前位置；null = 没有定位 */
	private static BDLocation deviceLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/** 运行者设定设备位置（null 表示无法定位） */
	public static void setDeviceLocation(BDLocation location) {
		deviceLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports the location just once and ignores the option, unlike Baidu's client, which keeps
	 * locating every scanSpan milliseconds when that is at least 1000.
	 */
	public void start() {
		started = true;
		final BDLocation location = deviceLocation;
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
