/*
 * Lists the signed-in user's saved addresses and lets the user pick one or manage it; the list is
 * fetched from the server on every onResume. addressList is the shared state: getAddressData
 * refills it, the adapter renders it, and the click handlers read it by row position. A tap marks
 * one entry as selected. When the screen was opened with type 1, the tap also returns that address
 * to the caller and closes the screen. A long press stores optionPosition and opens a bottom popup
 * whose buttons route through onClick to setDefault, the edit screen, or a confirmed
 * deleteAddress, all of which act on the row last long-pressed.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.AddressBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址
 */
public class MyAddressActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 我的页面类型（0：我的地址；1：结算页面）
	 */
	private int type;
	private ListView lv_content;
	
	/**
	 * Backing data for the adapter, indexed directly by list position, so a row's position must
	 * equal its index here; it is cleared and refilled only after a successful fetch.
	 */
	private ArrayList<AddressBean> addressList = new ArrayList<AddressBean>();
	private AddressListAdapter adapter;
	/**
	 * Row index captured by the most recent long press; setDefault, deleteAddress and the change
	 * button read it later, after the popup has been shown.
	 */
	private int optionPosition;
	/**
	 * Built lazily on the first long press and reused for every later one.
	 */
	private PopupWindow addressManagePop;
	/**
	 * Assigned only when the popup is first built, so it stays null until showAddressManagePop has
	 * run once.
	 */
	private TextView tv_pop_address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, in which case a tap only moves the check mark
		// and returns nothing.
		type = intent.getIntExtra("type", 0);
		
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list each time the user comes back
		// from EditAddressActivity, so additions and edits appear.
		getAddressData();
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.my_address);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		TextView tv_add = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_add.setVisibility(View.VISIBLE);
		tv_add.setText(R.string.add_address);
		tv_add.setOnClickListener(this);
		
		lv_content = (ListView) findViewById(R.id.lv_my_address_content);
		lv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				optionPosition = position;
				// The popup must be shown before the text is set, because its first showing is
				// what creates tv_pop_address.
				showAddressManagePop();
				
				AddressBean addressBean = addressList.get(position);
				tv_pop_address.setText(addressBean.getAddress());
				
				return true;
			}
		});
		
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag before setting one keeps a single row checked; with three
				// rows and a tap on position 2, rows 0 and 1 lose the mark and row 2 gains it.
				for (AddressBean bean:addressList) {
					bean.setSelect(false);
				}
				
				AddressBean addressBean;
				addressBean = addressList.get(position);
				addressBean.setSelect(true);
				showAddressList();
				
				// In checkout mode the chosen address goes back as result extras and the screen
				// closes with RESULT_OK; leaving by the back arrow finishes without setting any
				// result.
				if (type == 1) {
					Intent data = new Intent();
					data.putExtra("id", addressBean.getId());
					data.putExtra("accept_name", addressBean.getAccept_name());
					data.putExtra("province_name", addressBean.getProvinceName());
					data.putExtra("city_name", addressBean.getCityName());
					data.putExtra("area_name", addressBean.getAreaName());
					data.putExtra("address", addressBean.getAddress());
					data.putExtra("mobile", addressBean.getMobile());
					MyAddressActivity.this.setResult(RESULT_OK, data);
					
					MyAddressActivity.this.finish();
				}
			}
		});
	}
	
	/**
	 * 获取地址列表数据
	 */
	private void getAddressData() {
		// Posts the stored user id; a response with code 0 rebuilds addressList from the result
		// array and redraws, while any other code leaves the rows already shown untouched.
		String url = "http://www.shop.example//app/get_UserAddressList";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String info = new String(responseBody);
				try {
					JSONObject obj = new JSONObject(info);
					// A missing code field becomes -1, which is handled like any non-zero code:
					// nothing changes.
					int code = obj.optInt("code", -1);
					if (code == 0) {
						// The list is cleared only after a success code has been seen, so a
						// rejected request keeps the current rows.
						addressList.clear();
						
						JSONArray addressArray = obj.getJSONArray("result");
						if (addressArray != null) {
							for (int i = 0; i < addressArray.length(); i++) {
								JSONObject addressObj = addressArray.getJSONObject(i);
								AddressBean addressBean = new AddressBean();
								
								// Every text field falls back to an empty string, so a partial
								// record still renders without nulls.
								addressBean.setId(addressObj.optString("id", ""));
								addressBean.setUser_id(addressObj.optString("user_id", ""));
								addressBean.setAccept_name(addressObj.optString("accept_name", ""));
								addressBean.setMobile(addressObj.optString("mobile", ""));
								addressBean.setProvinceName(addressObj.optString("province_name", ""));
								addressBean.setCityName(addressObj.optString("city_name", ""));
								addressBean.setAreaName(addressObj.optString("area_name", ""));
								addressBean.setTelPhone(addressObj.optString("telphone", ""));
								addressBean.setZip(addressObj.optString("zip", ""));
								addressBean.setAddress(addressObj.optString("address", ""));
								
								// One server flag drives both select and default, so the check
								// mark starts on the default address; anything other than the
								// string "1", including a missing field, counts as not default.
								String isDefault = addressObj.optString("default", "0");
								addressBean.setSelect("1".equals(isDefault)? true : false);
								addressBean.setDefault("1".equals(isDefault)? true : false);
								
								addressList.add(addressBean);
							}
						}
						
						showAddressList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path through onSuccess, including a parse error, so a progress
					// dialog that is showing gets hidden.
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * 显示地址列表
	 */
	private void showAddressList() {
		// The adapter reads addressList directly, so after the first call a change notification is
		// all that is needed to redraw.
		if (adapter == null) {
			adapter = new AddressListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 地址列表适配器
	 */
	class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come straight from the activity's addressList, so any change to that
			// list must be followed by showAddressList before the view reflects it.
			return addressList.size();
		}

		@Override
		public AddressBean getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
			// repeating findViewById when a row view is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyAddressActivity.this).inflate(R.layout.item_my_address_list, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_my_address_name);
				holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_item_my_address_contact);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_item_my_address_address);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_item_my_address_select);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AddressBean addressBean = getItem(position);
			holder.tv_name.setText(addressBean.getAccept_name());
			holder.tv_contact.setText(addressBean.getMobile());
			// Province, city and area are joined with no separator on the first line, and the
			// street address goes on the second.
			holder.tv_address.setText(addressBean.getProvinceName() + addressBean.getCityName() + addressBean.getAreaName() + "\n" + addressBean.getAddress());
			if (addressBean.isSelect()) {
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows
				// stay aligned.
				holder.iv_select.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_contact;
			TextView tv_address;
			ImageView iv_select;
		}

	}
	
	/**
	 * 显示地址管理弹出框
	 */
	private void showAddressManagePop() {
		// The content view and its four button listeners are wired only once, and every button is
		// routed to the activity's onClick.
		if (addressManagePop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_address_manage, null);
			tv_pop_address = (TextView) contentView.findViewById(R.id.tv_pop_address_manage_address);
			contentView.findViewById(R.id.tv_pop_address_manage_default).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_address_manage_change).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_address_manage_delete).setOnClickListener(this);
			contentView.findViewById(R.id.tv_pop_address_manage_cancel).setOnClickListener(this);
			
			addressManagePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//给popupWindow设置显示的动画
			addressManagePop.setAnimationStyle(R.style.popwin_anim_style);
		}

		//设置透明背景
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		addressManagePop.setBackgroundDrawable(cd);
		
		//背景变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the whole activity window to 0.4 alpha while the popup is up; the dismiss listener
		// below sets it back to 1.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		
		// 设置点击外部消失
		addressManagePop.setOutsideTouchable(true);
		// 设置能获取焦点
		addressManagePop.setFocusable(true);
		
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_my_address, null);
		//在底部显示
		addressManagePop.showAtLocation(parent, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 150, 0);
		addressManagePop.update();
		
		//pop消失时恢复背景亮度
		addressManagePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//延时恢复背景亮度
				Handler h = new Handler();
				// Every dismiss path (the cancel button, an outside tap, or a successful default
				// or delete) passes through here, so the dimming never outlives the popup; the
				// restore is posted 300 ms later rather than done at once.
				h.postDelayed(new Runnable(){
					public void run(){
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}
	
	/**
	 * 设为默认
	 */
	private void setDefault() {
		// Captured before the request so the callback updates this same bean even if the user
		// long-presses another row meanwhile.
		final AddressBean addressBean = addressList.get(optionPosition);
		
		MyProgressDialog.dialogShow(this);
		
		String url = "http://www.shop.example//app/set_UserAddressDefault";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("addr_id", addressBean.getId());
		params.put("status", 1);
		
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String info = new String(responseBody);
				try {
					JSONObject obj = new JSONObject(info);
					int code = obj.optInt("code", -1);
					// On success the list is updated in place instead of refetched: all beans lose
					// their default and select flags, then the chosen one gets both, leaving
					// exactly one marked row.
					if (code == 0) {
						if (addressManagePop != null) {
							addressManagePop.dismiss();
						}
						showToast();
						
						for (AddressBean bean:addressList) {
							bean.setDefault(false);
							bean.setSelect(false);
						}
						
						addressBean.setDefault(true);
						addressBean.setSelect(true);
						showAddressList();
					} else {
						// A rejected code shows the server's message; if that field is missing,
						// the JSONException is only logged.
						Toast.makeText(MyAddressActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyAddressActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}
	
	/**
	 * 显示设置默认地址成功
	 */
	private void showToast() {
		// The custom layout set below replaces the toast's own view, so the empty text given here
		// is never displayed.
		final Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);

		View toastView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_option_result, null);
		TextView tv_toast = (TextView) toastView.findViewById(R.id.tv_toast_option_result);
		tv_toast.setText("默认地址设置成功");
		
		toast.setView(toastView);
		toast.show();
	}
	
	/**
	 * 删除地址确认提示
	 */
	private void showDeleteRemind() {
		// Deletion starts only from the Yes callback, and the dialog is hidden as soon as the
		// request is queued, not when it completes.
		RemindDialogUtil.showRemindDialog(this, "您确定删除该地址？", new RemindDialogUtil.DialogCallBack() {
			
			@Override
			public void clickYes() {
				deleteAddress();
				RemindDialogUtil.hideRemindDialog();
			}
			
			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}
	
	/**
	 * 删除地址
	 */
	private void deleteAddress() {
		final AddressBean addressBean = addressList.get(optionPosition);
		
		MyProgressDialog.dialogShow(this);
		
		String url = "http://www.shop.example//app/del_UserAddress";
		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));
		params.put("addr_id", addressBean.getId());
		
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String info = new String(responseBody);
				try {
					JSONObject obj = new JSONObject(info);
					int code = obj.optInt("code", -1);
					if (code == 0) {
						if (addressManagePop != null) {
							addressManagePop.dismiss();
						}
						// Rather than removing the row locally, the list is refetched, so
						// positions and the default mark follow what the server now holds.
						getAddressData();
					}
					
					// Shown on both success and rejection, carrying whatever message the server
					// returned.
					Toast.makeText(MyAddressActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					MyProgressDialog.dialogHide();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				MyProgressDialog.dialogHide();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title bar and the popup buttons, told apart by view id.
		switch(v.getId()) {
		case R.id.iv_layout_title_left:
			finish();
			break;
		case R.id.tv_layout_title_right:
			// Opens the editor with no id extra; onResume reloads the list when the user returns.
			Intent intent = new Intent(this, EditAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_pop_address_manage_default:
			setDefault();
			break;
		case R.id.tv_pop_address_manage_change:
			if (addressManagePop != null) {
				addressManagePop.dismiss();
			}
			
			// Passes the long-pressed row's id so the editor opens that address; the list is
			// reloaded in onResume afterwards.
			Intent intentChange = new Intent(this, EditAddressActivity.class);
			intentChange.putExtra("id", addressList.get(optionPosition).getId());
			startActivity(intentChange);

			break;
		case R.id.tv_pop_address_manage_delete:
			showDeleteRemind();
			break;
		case R.id.tv_pop_address_manage_cancel:
			if (addressManagePop != null) {
				addressManagePop.dismiss();
			}
			break;
		}
	}

}
