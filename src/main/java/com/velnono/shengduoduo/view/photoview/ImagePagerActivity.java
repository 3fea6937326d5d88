/*
 * Shows a full-screen, swipeable gallery of image URLs passed in the starting intent. onCreate
 * builds the whole layout in code: a black frame holding a ViewPager, with a position label at the
 * bottom center. It then attaches an adapter that creates one ImageView per page and loads it with
 * Glide. The page-change listener and the direct call after setCurrentItem keep the label in step
 * with the visible page.
 */
package com.velnono.shengduoduo.view.photoview;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 全屏查看图片：左右滑动切换，底部显示“当前/总数”。
 * 读取intent里的"image_urls"（图片地址列表）和"image_index"（先显示第几张）。
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ArrayList<String> urls;
	private TextView tv_indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A missing list becomes an empty one, so the adapter and the label never see null.
		urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv_indicator = new TextView(this);
		tv_indicator.setTextColor(Color.WHITE);
		tv_indicator.setTextSize(18);
		// 16dp converted to pixels: at density 2.0 this is 32px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		tv_indicator.setPadding(padding, padding, padding, padding);
		root.addView(tv_indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// The listener fires only when the page changes, so the starting page is labelled here.
		// Index 2 with five images shows 3/5.
		showIndicator(pager.getCurrentItem());
	}

	/**
	 * 显示“当前/总数”
	 */
	private void showIndicator(int position) {
		tv_indicator.setText((position + 1) + "/" + urls.size());
	}

	/**
	 * 每页一张图片，用Glide加载
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Glide is bound to this activity, so pending loads follow its lifecycle.
			Glide.with(ImagePagerActivity.this).load(urls.get(position)).into(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so pages the pager drops do not pile up
			// in the container.
			container.removeView((View) object);
		}
	}
}
