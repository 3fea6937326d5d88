/*
 * Shared screen setup for subclasses: every onCreate locks portrait orientation, removes the title
 * bar and switches to full screen through FullScreenUtil.
 */
package com.velnono.shengduoduo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.velnono.shengduoduo.util.FullScreenUtil;

public class BaseActivity extends FragmentActivity {

	public static String BROCAST_FINISH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This must run before setContentView, which subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		FullScreenUtil.setFullScreen(this);
	}

	
	
}
