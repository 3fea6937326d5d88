/*
 * Shows the user's orders as five MyOrderFragment pages in a ViewPager, each given its index 0 to
 * 4 as the type argument, with five tab labels above them. switchPage is the single place that
 * styles the tabs: it resets all five, highlights the chosen one and moves the pager. Both tab
 * clicks and page swipes call switchPage. The starting page comes from the position extra, and
 * initViewPager must run before switchPage because switchPage drives the pager.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.fragment.MyOrderFragment;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_all_order;
	private TextView tv_waiting_payment;
	private TextView tv_waiting_delivery;
	private TextView tv_waiting_receive;
	private TextView tv_waiting_comment;
	private ViewPager vp_content;

	/**
	 * Read once from the intent; defaults to 0, the first tab.
	 */
	private int myposition;// 初始显示的页面
	/**
	 * Filled once by initViewPager and shared with the pager adapter, which hands back these same
	 * instances.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		
		Intent intent = getIntent();
		myposition = intent.getIntExtra("position",0);
		
		initUI();
		// Must follow initUI, which finds vp_content, and precede switchPage, which calls
		// setCurrentItem on the pager.
		initViewPager();
		switchPage(myposition);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.my_order);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_all_order = (TextView) findViewById(R.id.tv_my_order_all_order);
		tv_waiting_payment = (TextView) findViewById(R.id.tv_my_order_waiting_payment);
		tv_waiting_delivery = (TextView) findViewById(R.id.tv_my_order_waiting_delivery);
		tv_waiting_receive = (TextView) findViewById(R.id.tv_my_order_waiting_receive);
		tv_waiting_comment = (TextView) findViewById(R.id.tv_my_order_waiting_comment);
		vp_content = (ViewPager) findViewById(R.id.vp_my_order_content);
		
		tv_all_order.setOnClickListener(this);
		tv_waiting_payment.setOnClickListener(this);
		tv_waiting_delivery.setOnClickListener(this);
		tv_waiting_receive.setOnClickListener(this);
		tv_waiting_comment.setOnClickListener(this);
	}

	/**
	 * 初始化tabs
	 */
	private void initViewPager() {
		// Page index and type argument are the same number, so page i, tab i and type i always
		// line up.
		for (int i = 0; i < 5; i++) {
			MyOrderFragment orderFragment = new MyOrderFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			orderFragment.setArguments(bundle);
			mFragmentList.add(orderFragment);
		}

		// A limit of 5 retains every page on either side of the current one, so no one of the five
		// fragments' views is torn down when switching tabs.
		vp_content.setOffscreenPageLimit(5);
		vp_content.setAdapter(new MyOrderPagerAdapter(getSupportFragmentManager(), mFragmentList));
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Swipes feed back into switchPage; its setCurrentItem call then names the page
				// already shown, which ViewPager treats as no change, so no loop arises.
				switchPage(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		vp_content.setCurrentItem(myposition);
	}
	
	/**
	 * 切换页面
	 * @param position
	 */
	private void switchPage(int position) {
		// Every tab is reset to the unselected white background and normal text color before one
		// is highlighted, so exactly one tab looks active.
		tv_all_order.setBackgroundResource(R.color.white);
		tv_waiting_payment.setBackgroundResource(R.color.white);
		tv_waiting_delivery.setBackgroundResource(R.color.white);
		tv_waiting_receive.setBackgroundResource(R.color.white);
		tv_waiting_comment.setBackgroundResource(R.color.white);
		tv_all_order.setTextColor(Color.parseColor("#646464"));
		tv_waiting_payment.setTextColor(Color.parseColor("#646464"));
		tv_waiting_delivery.setTextColor(Color.parseColor("#646464"));
		tv_waiting_receive.setTextColor(Color.parseColor("#646464"));
		tv_waiting_comment.setTextColor(Color.parseColor("#646464"));
		// A position outside 0 to 4 leaves all tabs unhighlighted and the pager where it was.
		switch (position) {
		case 0:
			tv_all_order.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_all_order.setTextColor(Color.WHITE);
			vp_content.setCurrentItem(0);
			break;
		case 1:
			tv_waiting_payment.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_waiting_payment.setTextColor(Color.WHITE);
			vp_content.setCurrentItem(1);
			break;
		case 2:
			tv_waiting_delivery.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_waiting_delivery.setTextColor(Color.WHITE);
			vp_content.setCurrentItem(2);
			break;
		case 3:
			tv_waiting_receive.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_waiting_receive.setTextColor(Color.WHITE);
			vp_content.setCurrentItem(3);
			break;
		case 4:
			tv_waiting_comment.setBackgroundResource(R.drawable.shape_btn_red_999);
			tv_waiting_comment.setTextColor(Color.WHITE);
			vp_content.setCurrentItem(4);
			break;
		}
	}

	/**
	 * ViewPage适配器
	 */
	class MyOrderPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		public MyOrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Only this two-argument constructor is used in this file.
		 */
		public MyOrderPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the prebuilt instances; FragmentPagerAdapter asks for a position only when
			// no fragment for it is attached yet.
			return fragmentsList.get(arg0);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Tab ids map to page indices 0 to 4 in the same order the fragments were built.
		switch(v.getId()) {
		case R.id.tv_my_order_all_order:
			switchPage(0);
			break;
		case R.id.tv_my_order_waiting_payment:
			switchPage(1);
			break;
		case R.id.tv_my_order_waiting_delivery:
			switchPage(2);
			break;
		case R.id.tv_my_order_waiting_receive:
			switchPage(3);
			break;
		case R.id.tv_my_order_waiting_comment:
			switchPage(4);
			break;
		case R.id.iv_layout_title_left:
			finish();
			break;
		}
	}

}
