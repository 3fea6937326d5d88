/*
 * Fragment for the account tab of MainActivity. Each resume checks the stored login flag, then
 * posts two requests: one for the user profile and one for order status counts. Profile fields are
 * written to SharedPreUtils and read back by showInfo, which starts a third request for shop
 * details only when the cached seller id marks the user as a seller. Most data moves between the
 * request callbacks and the display methods through SharedPreUtils keys rather than fields. Clicks
 * open other activities, but shop management and become-merchant first ask the server for the
 * current seller status.
 */
package com.velnono.shengduoduo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.homepage.ChangeNoticeActivity;
import com.velnono.shengduoduo.activity.mine.AccountInfoActivity;
import com.velnono.shengduoduo.activity.mine.MessageActivity;
import com.velnono.shengduoduo.activity.mine.MyAccountActivity;
import com.velnono.shengduoduo.activity.mine.MyOrderActivity;
import com.velnono.shengduoduo.activity.mine.NoMerchantActivity;
import com.velnono.shengduoduo.activity.mine.ProductCollectionActivity;
import com.velnono.shengduoduo.activity.mine.RefundActivity;
import com.velnono.shengduoduo.activity.mine.SecuritySettingActivity;
import com.velnono.shengduoduo.activity.mine.SelfShopActivity;
import com.velnono.shengduoduo.activity.mine.ShopCollectionActivity;
import com.velnono.shengduoduo.activity.mine.ShopManagementActivity;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable row of its own layout in one onClick, switching on the view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set once in onCreateView, so the host must be a MainActivity or the cast there throws
	 * ClassCastException.
	 */
	private MainActivity mActivity;
	private View rootView;// 缓存Fragment view
	private ImageView iv_head;
	private TextView tv_nickname;
	private TextView tv_shop_name;

	private TextView tv_waiting_payment_unread;
	private TextView tv_waiting_delivery_unread;
	private TextView tv_waiting_receive_unread;
	private TextView tv_waiting_comment_unread;
	private TextView tv_refund_service_unread;
	/**
	 * Written by the getSellerInfo callback just before it calls showSellerInfo, which loads it
	 * into iv_shop_headimg.
	 */
	private String shop_img;
	private ImageView iv_shop_headimg;
	private TextView tv_shoper, tv_enter_shop;
	/**
	 * Seller status from the latest IsShoper response, read only inside that same callback to pick
	 * the screen or message.
	 */
	private String is_seller, is_lock, is_del;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated and its views looked up only once. Later calls return the same
		// view tree, so the widget fields stay bound to the views on screen.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, null);
			mActivity = (MainActivity) getActivity();
			initUI();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag defaults to false when the key is missing, so a user who never logged in is
		// sent to the homepage instead of loading profile data.
		boolean is_login = SharedPreUtils.getBoolean("share_is_login", false);
		if (is_login) {
			// 我的订单展示未读数
			getUserInfo();
			getOrderUnread();
		} else {
			mActivity.toHomepage();
		}
	}

	private void initUI() {
		TextView tv_layout_title = (TextView) rootView
				.findViewById(R.id.tv_layout_title);
		tv_layout_title.setText(R.string.mine);
		iv_head = (ImageView) rootView
				.findViewById(R.id.iv_fragment_mine_head);
		tv_nickname = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_nickname);
		tv_shop_name = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_shop_name);
		tv_waiting_payment_unread = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_waiting_payment_unread);
		tv_waiting_delivery_unread = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_waiting_delivery_unread);
		tv_waiting_receive_unread = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_waiting_receive_unread);
		tv_waiting_comment_unread = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_waiting_comment_unread);
		tv_refund_service_unread = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_refund_service_unread);

		iv_shop_headimg = (ImageView) rootView
				.findViewById(R.id.iv_fragment_mime_shop_headimg);
		tv_enter_shop = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_enter_shop);
		// The enter-shop button gets its listener here because its view is also kept in a field,
		// whose visibility showInfo switches.
		tv_enter_shop.setOnClickListener(this);

		rootView.findViewById(R.id.rl_fragment_mine_personal_info)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_product_collection)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_shop_collection)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_shop_management)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_look_all_order)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_waiting_payment)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_waiting_delivery)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_waiting_receive)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_waiting_comment)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_refund_service)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_my_account)
				.setOnClickListener(this);
		// The same view is stored in tv_shoper below. Its listener and its visibility toggling in
		// showInfo act on one widget.
		rootView.findViewById(R.id.tv_fragment_mine_become_merchant)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_change_notice)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_notice_center)
				.setOnClickListener(this);
		rootView.findViewById(R.id.tv_fragment_mine_security_setting)
				.setOnClickListener(this);

		tv_shoper = (TextView) rootView
				.findViewById(R.id.tv_fragment_mine_become_merchant);

	}

	// 获取用户相关信息
	private void getUserInfo() {
		String url = "http://www.mall.example//app/get_UserInfo";
		RequestParams params = new RequestParams();
		// The cached id is sent first. On success the handler overwrites share_user_id with the id
		// the server returns.
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the bytes with the platform default charset.
						String content = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A missing code becomes -1, so only a response with code 0 changes
							// the cache or the screen.
							int code = jsonObject.optInt("code", -1);// 0:成功；
							if (code == 0) {
								String id = null;
								String username = null;
								String head_ico = null;
								String mobile = null;
								String true_name = null;
								String sex = null;
								String balance = null;
								String point = null;
								String seller_id = "";
								String paypwd = "";
								// getJSONObject throws JSONException when "result" is missing or
								// not an object. The catch below then skips the cache update and
								// showInfo.
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									id = result.optString("id", "");
									username = result.optString("username", "");
									head_ico = "http://www.mall.example/"
											+ result.optString("head_ico", "");
									mobile = result.optString("mobile", "");

									// isNull is checked because optString turns a JSON null into
									// the text "null". Keeping null makes showInfo fall back to
									// the username.
									if (result.isNull("true_name")) {
										true_name = null;
									} else {
										true_name = result
												.getString("true_name");
									}
									sex = result.optString("sex", "");
									// Missing values are stored as "0.00" and "0" rather than left
									// empty.
									balance = result.optString("balance", "0.00");
									point = result.optString("point", "0");
									JSONObject shop = result
											.optJSONObject("seller_info");
									// Without seller_info, seller_id stays "". showInfo treats
									// that as not a seller and shows the become-merchant row.
									if (shop != null) {
										seller_id = shop.optString("id", "");

									}

									if (result.isNull("password_pay")) {
										paypwd = "";
									} else {
										paypwd = result
												.optString("password_pay");
									}
									SharedPreUtils.putString("password_pay",
											paypwd);
									// 保存到SharedPre中
									SharedPreUtils.putString("share_user_id",
											id);
									SharedPreUtils.putString("share_user_name",
											username);
									SharedPreUtils.putString("share_head_img",
											head_ico);
									SharedPreUtils.putString("share_true_name",
											true_name);
									SharedPreUtils
											.putString("share_sex", sex);
									SharedPreUtils.putString("share_balance",
											balance);
									SharedPreUtils.putString("share_point",
											point);
									SharedPreUtils.putString(
											"share_seller_id", seller_id);

									SharedPreUtils
											.putString("password_pay", paypwd);

								}
								// Runs only after a code 0 response. It reads the values just
								// written instead of the local variables.
								showInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Failures are ignored, so the views keep whatever the last successful load
					// showed.
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	// 获取店铺相关信息
	private void getSellerInfo() {
		String url = "http://www.mall.example//app/get_SellerInfo";
		RequestParams params = new RequestParams();
		// This cached id was just written by the getUserInfo callback, because getSellerInfo is
		// only reached through showInfo after that write.
		params.put("seller_id",
				SharedPreUtils.getString("share_seller_id"));
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String content = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int code = jsonObject.optInt("code", -1);// 0:成功；
							if (code == 0) {
								String true_name = null;
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {

									// Same null handling as the profile request: a JSON null name
									// stays null, and showSellerInfo then clears the shop name.
									if (result.isNull("true_name")) {
										true_name = null;
									} else {
										true_name = result
												.getString("true_name");
									}
									SharedPreUtils.putString("share_seller_name",
											true_name);
									// optString without a fallback gives "" for a missing key, so
									// the URL becomes just the server base and Glide may fall back
									// to default_bg.
									shop_img = "http://www.mall.example/"
											+ result.optString("head_img");
								}
								showSellerInfo();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	private void showInfo() {
		String head_img = SharedPreUtils.getString("share_head_img");
		String user_name = SharedPreUtils.getString("share_user_name");
		String true_name = SharedPreUtils.getString("share_true_name");
		// The error drawable replaces the avatar when the load fails, and the circle transform
		// crops the image round.
		Glide.with(this).load(head_img).error(R.drawable.default_head)
				.transform(new GlideCircleTransform(mActivity)).into(iv_head);
		// For example, a true_name of "" or null shows the username; a non-empty true_name always
		// takes priority.
		if (!TextUtils.isEmpty(true_name)) {
			tv_nickname.setText(true_name);
		} else {
			tv_nickname.setText(user_name);
		}

		String seller_id = SharedPreUtils.getString("share_seller_id");
		// Both "" and "0" count as no shop. A value like "17" starts the shop request, hides
		// become-merchant and shows the enter-shop button.
		if (!TextUtils.isEmpty(seller_id) && !"0".equals(seller_id)) {
			getSellerInfo();
			tv_shoper.setVisibility(View.GONE);
			tv_enter_shop.setVisibility(View.VISIBLE);
		} else {
			// Clears shop details left from an earlier seller account, because the same view tree
			// is reused across resumes.
			tv_shop_name.setText("");
			iv_shop_headimg.setImageResource(R.drawable.default_bg);
			tv_shoper.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the enter-shop button's space in the layout, unlike the GONE used
			// for the merchant row above.
			tv_enter_shop.setVisibility(View.INVISIBLE);
		}
	}

	private void showSellerInfo() {
		String seller_id = SharedPreUtils.getString("share_seller_id");
		String seller_name = SharedPreUtils
				.getString("share_seller_name");

		// Both values must be present. A name such as "A" is shown as "店铺：A", and anything else
		// clears the label.
		if (!TextUtils.isEmpty(seller_id) && !TextUtils.isEmpty(seller_name)) {
			tv_shop_name.setText("店铺：" + seller_name);
		} else {
			tv_shop_name.setText("");

		}
		// shop_img is always assigned before this call, because only the getSellerInfo callback
		// calls this method.
		Glide.with(this).load(shop_img).error(R.drawable.default_bg)
				.into(iv_shop_headimg);
	}

	// 我的订单展示未读数
	private void getOrderUnread() {
		String url = "http://www.mall.example//app/get_UserOrderStatusCount";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String content = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int code = jsonObject.optInt("code", -1);// 0:成功；
							// Any code other than 0 leaves the four badges exactly as they were.
							if (code == 0) {
								JSONObject result = jsonObject
										.getJSONObject("result");
								if (result != null) {
									// A missing key gives "", which is not "0", so that badge is
									// shown with empty text rather than hidden.
									String dzf = result.optString("dzf");
									String dfh = result.optString("dfh");
									String dsh = result.optString("dsh");
									String dpl = result.optString("dpl");

									// For example, dzf "3" shows a badge reading 3, and "0" hides
									// it. INVISIBLE keeps the row from shifting.
									if ("0".equals(dzf)) {
										tv_waiting_payment_unread
												.setVisibility(View.INVISIBLE);
									} else {
										tv_waiting_payment_unread
												.setVisibility(View.VISIBLE);
										tv_waiting_payment_unread.setText(dzf);
									}

									if ("0".equals(dfh)) {
										tv_waiting_delivery_unread
												.setVisibility(View.INVISIBLE);
									} else {
										tv_waiting_delivery_unread
												.setVisibility(View.VISIBLE);
										tv_waiting_delivery_unread.setText(dfh);
									}

									if ("0".equals(dsh)) {
										tv_waiting_receive_unread
												.setVisibility(View.INVISIBLE);
									} else {
										tv_waiting_receive_unread
												.setVisibility(View.VISIBLE);
										tv_waiting_receive_unread.setText(dsh);
									}

									if ("0".equals(dpl)) {
										tv_waiting_comment_unread
												.setVisibility(View.INVISIBLE);
									} else {
										tv_waiting_comment_unread
												.setVisibility(View.VISIBLE);
										tv_waiting_comment_unread.setText(dpl);
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_fragment_mine_personal_info:// 个人信息
			intent = new Intent(mActivity, AccountInfoActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_enter_shop:// 进入店铺
			// Applies the same seller-id rule as showInfo. A missing or "0" id shows a toast and
			// opens NoMerchantActivity instead of the shop.
			String seller_id = SharedPreUtils.getString("share_seller_id");
			if (!TextUtils.isEmpty(seller_id) && !"0".equals(seller_id)) {
				intent = new Intent(mActivity, SelfShopActivity.class);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mActivity, "请先成为商家", Toast.LENGTH_SHORT).show();
				intent = new Intent(mActivity, NoMerchantActivity.class);
				mActivity.startActivity(intent);
			}
			break;
		case R.id.tv_fragment_mine_product_collection:// 商品收藏
			intent = new Intent(mActivity, ProductCollectionActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_shop_collection:// 店铺收藏
			intent = new Intent(mActivity, ShopCollectionActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_shop_management:// 店铺管理
			// The decision comes from IsShoper's server response, not the cached seller id, so a
			// locked or deleted shop is caught here.
			IsShoper();
			break;
		case R.id.tv_fragment_mine_look_all_order:// 查看全部订单
			intent = new Intent(mActivity, MyOrderActivity.class);
			// Position 0 is sent for all orders. The four status rows below send 1 to 4, in the
			// same order as their badges.
			intent.putExtra("position", 0);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_waiting_payment:// 待付款
			intent = new Intent(mActivity, MyOrderActivity.class);
			intent.putExtra("position", 1);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_waiting_delivery:// 待发货
			intent = new Intent(mActivity, MyOrderActivity.class);
			intent.putExtra("position", 2);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_waiting_receive:// 待收货
			intent = new Intent(mActivity, MyOrderActivity.class);
			intent.putExtra("position", 3);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_waiting_comment:// 待评论
			intent = new Intent(mActivity, MyOrderActivity.class);
			intent.putExtra("position", 4);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_refund_service:// 退款/售后
			intent = new Intent(mActivity, RefundActivity.class);
			// Starts the activity through the fragment rather than mActivity, which still launches
			// it from the host activity.
			startActivity(intent);
			break;
		case R.id.tv_fragment_mine_my_account:// 我的账户
			intent = new Intent(mActivity, MyAccountActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_become_merchant:// 成为商家
			// Uses the same server check as shop management, so an existing seller is sent to shop
			// management instead of being asked to sign up again.
			IsShoper();
			break;
		case R.id.tv_fragment_mine_change_notice:// 交换须知
			intent = new Intent(mActivity, ChangeNoticeActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_notice_center:// 通知中心
			intent = new Intent(mActivity, MessageActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.tv_fragment_mine_security_setting:// 安全设置
			intent = new Intent(mActivity, SecuritySettingActivity.class);
			mActivity.startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 判断是否为商家
	private void IsShoper() {
		// Posts the cached user id and chooses what to open only after the response arrives.
		// Nothing happens until then.
		String url = "http://www.mall.example//app/get_UserSellerStatus";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		HttpClientUtil.getInstance(mActivity).post(mActivity, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);

							int code = json.optInt("code", -1);// 0:成功；
							if (code == 0) {
								// A missing or non-object "result" throws here and is caught
								// below, so the tap has no visible effect.
								JSONObject sellerStatus = json.getJSONObject("result");
								if (sellerStatus != null) {
									// optString gives "" for missing keys, so an absent is_seller
									// falls into the not-a-seller branch.
									is_seller = sellerStatus.optString("is_seller");
									is_lock = sellerStatus.optString("is_lock");
									is_del = sellerStatus.optString("is_del");
									Intent intent;
									// A seller with is_lock "0" and is_del "0" opens shop
									// management. is_lock "1" with is_del "0" shows the
									// under-review toast. Any other pair, such as is_del "1",
									// shows the contact-support toast.
									if (!TextUtils.isEmpty(is_seller)
											&& "1".equals(is_seller)) {
										if (!TextUtils.isEmpty(is_lock)
												&& "0".equals(is_lock)
												&& !TextUtils.isEmpty(is_del)
												&& "0".equals(is_del)) {
											intent = new Intent(mActivity,
													ShopManagementActivity.class);
											mActivity.startActivity(intent);
										} else if (!TextUtils.isEmpty(is_lock)
												&& "1".equals(is_lock)
												&& !TextUtils.isEmpty(is_del)
												&& "0".equals(is_del)) {
											Toast.makeText(mActivity,
													"店铺正在审核中,请稍等",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mActivity,
													"店铺状态异常,请联系客服",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// Non-sellers get a toast and are sent to
										// NoMerchantActivity, the same result as tapping
										// enter-shop without a seller id.
										Toast.makeText(mActivity, "请先成为商家",
												Toast.LENGTH_SHORT).show();
										intent = new Intent(mActivity,
												NoMerchantActivity.class);
										mActivity.startActivity(intent);
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed request is ignored, so tapping shop management or become-merchant
					// then does nothing on screen.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

}
