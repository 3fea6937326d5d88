/*
 * Shows the user's in-app messages in a pull-to-refresh list and lets them open, delete or clear
 * them. messageList is the single store the inner adapter reads, so every handler that changes it
 * must then call notifyDataSetChanged, either directly or through showMessageList. The list is
 * reloaded from the server on every resume and on every pull in either direction, and each reload
 * replaces its contents wholesale. Deleting one message or clearing all of them first asks for
 * confirmation in a dialog, then posts to the server. Rows reveal their delete button when swiped
 * sideways inside a horizontal scroll view.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.MessageBean;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站内信
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing list the adapter reads directly; getData clears and refills it, and deletions shrink
	 * it.
	 */
	private ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();
	private ChiPullToRefreshListView lv_content;
	/**
	 * Created by the first showMessageList call in initUI, so it exists before any dialog callback
	 * touches it.
	 */
	private MessageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initUI();
	}

	@Override
	protected void onResume() {
		// Reloading here means the list is fetched when the screen first shows and again whenever
		// the user returns to it, for example from a message's detail screen.
		super.onResume();
		// 获取数据
		getData();
	}

	private void initUI() {
		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
		tv_title.setText(R.string.message);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		// 清空
		TextView tv_clear = (TextView) findViewById(R.id.tv_layout_title_right);
		tv_clear.setText(R.string.clear);
		tv_clear.setVisibility(View.VISIBLE);
		tv_clear.setOnClickListener(this);

		// 消息列表
		lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_message_content);
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.layout_message_empty_view, null);
		// The list view shows this whenever the adapter reports zero items, including after a
		// clear.
		lv_content.setEmptyView(emptyView);

		// Attaches the adapter over the still-empty list, so later loads only need
		// notifyDataSetChanged.
		showMessageList();

		// 下拉刷新
		lv_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form before reloading.
						String label = DateUtils.formatDateTime(
								MessageActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update
						// the
						// LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// 获数据
						getData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up does the same full reload as pulling down; there is no
						// paging, so the whole list is replaced.
						String label = DateUtils.formatDateTime(
								MessageActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update
						// the
						// LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// 获数据
						getData();
					}
				});
	}

	/**
	 * 获取站内信列表数据
	 */
	private void getData() {

		// Shows the refresh header even when the load comes from onResume rather than a pull;
		// onRefreshComplete in the handlers hides it again.
		lv_content.setRefreshing();

		String url = "http://www.appserver.example//app/get_NoteList";

		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							// 状态码
							int code = info.optInt("code", -1);
							// Only code 0 replaces the list; any other code, or a parse failure,
							// keeps the previous messages on screen.
							if (code == 0) {
								// The list is cleared before refilling, so a reload never
								// duplicates entries.
								messageList.clear();
								JSONObject jsonObject = info
										.getJSONObject("result");
								if (jsonObject != null) {
									JSONArray result = jsonObject
											.getJSONArray("data");

									if (result != null) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject msgObj = result
													.getJSONObject(i);

											MessageBean messageBean = new MessageBean();
											messageBean.setId(msgObj.optString(
													"id", ""));
											messageBean.setTitle(msgObj
													.optString("title", ""));
											// A missing is_read reads as 0, which getView treats
											// as unread.
											messageBean.setRead(msgObj
													.optInt("is_read"));
											messageBean.setTime(msgObj
													.optString("time", ""));
											messageBean.setContent(msgObj
													.optString("content", ""));

											messageList.add(messageBean);

										}
									}
								}
								// Called after the loop, so the adapter is notified once for the
								// whole new list.
								showMessageList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block ends the refresh indicator whether parsing
							// succeeded or threw.
							MyProgressDialog.dialogHide();
							lv_content.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						lv_content.onRefreshComplete();
					}
				});

	}

	/**
	 * 显示消息列表
	 */
	private void showMessageList() {
		if (adapter == null) {
			adapter = new MessageListAdapter();
			lv_content.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清空所有消息的通知
	 */
	private void clearAllMsgRemind() {
		RemindDialogUtil.showRemindDialog(this, "您确定清空所有的消息？", new RemindDialogUtil.DialogCallBack() {
			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				// 清空所有的消息
				clearAllMessage();
				// 清空所有消息
				messageList.clear();

				// The local list is emptied right after the request is sent, without waiting for
				// the server's answer, so the rows disappear even if the clear later fails.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
			}
		});
	}

	/**
	 * 清空所有的消息
	 */
	private void clearAllMessage() {
		// The progress dialog is hidden both in the success handler's finally block and in the
		// failure handler.
		MyProgressDialog.dialogShow(MessageActivity.this);
		String url = "http://www.appserver.example//app/del_UserNote_Clear";

		RequestParams params = new RequestParams();
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							// 状态码
							int code = info.optInt("code", -1);
							if (code == 0) {
								Toast.makeText(MessageActivity.this,
										info.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MessageActivity.this, "清空失败",
								Toast.LENGTH_SHORT).show();
						MyProgressDialog.dialogHide();
					}
				});

	}

	/**
	 * 删除消息
	 */
	private void deleteMsg(final String id, final int position) {
		RemindDialogUtil.showRemindDialog(this, "确定要删除该公告吗？", new RemindDialogUtil.DialogCallBack() {
			@Override
			public void clickYes() {
				RemindDialogUtil.hideRemindDialog();
				deleteMessage(id, position);
			}

			@Override
			public void clickCancel() {
				RemindDialogUtil.hideRemindDialog();
				// Rebinding the rows resets each row's scroll to zero in getView, which slides any
				// revealed delete button back out of view.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 删除消息
	 */
	protected void deleteMessage(String id, final int position) {
		String url = "http://www.appserver.example//app/del_UserNote";

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("user_id", SharedPreUtils.getString("share_user_id"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							// 状态码
							int code = info.optInt("code", -1);
							if (code == 0) {// 服务器删掉了才从列表里移除
								// position is the row index captured when the delete button was
								// bound; the entry is removed only after the server confirms with
								// code 0.
								messageList.remove(position);
								adapter.notifyDataSetChanged();
								Toast.makeText(MessageActivity.this,
										info.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							MyProgressDialog.dialogHide();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MessageActivity.this, "删除失败",
								Toast.LENGTH_SHORT).show();
						MyProgressDialog.dialogHide();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_layout_title_left:
			finish();
			break;
		// 清除消息
		case R.id.tv_layout_title_right:
			clearAllMsgRemind();
			break;

		default:
			break;
		}
	}

	/**
	 * 站内信列表的适配器
	 */
	class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public MessageBean getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are only row positions; the message's own id is read from the bean.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder currentHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(
						R.layout.item_message, null);
				currentHolder = new ViewHolder();
				currentHolder.hsv_content = (HorizontalScrollView) convertView
						.findViewById(R.id.hsv_item_message);
				currentHolder.ll_content = (LinearLayout) convertView
						.findViewById(R.id.ll_item_message_content);
				currentHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_item_message_title);
				currentHolder.iv_unread = (ImageView) convertView
						.findViewById(R.id.iv_item_message_unread);
				currentHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_item_message_time);
				currentHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_item_message_content);
				currentHolder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_item_message_delete);
				convertView.setTag(currentHolder);
			} else {
				currentHolder = (ViewHolder) convertView.getTag();
			}

			ViewGroup.LayoutParams lp = currentHolder.ll_content
					.getLayoutParams();
			// Stretching the content to the full screen width pushes the delete button past the
			// right edge, so it appears only when the row is scrolled sideways.
			lp.width = ScreenUtils.getScreenWidth(MessageActivity.this);
			// A recycled row may still be scrolled open from its previous item, so each bind
			// closes it.
			currentHolder.hsv_content.smoothScrollTo(0, 0);

			final MessageBean bean = getItem(position);

			currentHolder.tv_title.setText(bean.getTitle());
			// Any nonzero is_read hides the unread marker; INVISIBLE keeps the marker's space, so
			// the layout does not shift.
			if (bean.isRead() != 0) {
				currentHolder.iv_unread.setVisibility(View.INVISIBLE);
			} else {
				currentHolder.iv_unread.setVisibility(View.VISIBLE);
			}
			currentHolder.tv_time.setText(bean.getTime());
			currentHolder.tv_content.setText(bean.getContent());

			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int scrollX = currentHolder.hsv_content.getScrollX();
						int actionW = currentHolder.tv_delete.getWidth();
						// On release the row snaps to whichever side is nearer. With a 200px
						// delete button, a scrollX of 80 is under 100 and closes the row, while
						// 130 opens it fully to 200.
						if (scrollX < actionW / 2) {
							// 靠左，收回
							currentHolder.hsv_content.smoothScrollTo(0, 0);
						} else {
							// 靠右,自动打开
							currentHolder.hsv_content.smoothScrollTo(actionW, 0);
						}
						// Returning true consumes the release; other actions return false and pass
						// through.
						return true;
					}
					return false;
				}
			});

			currentHolder.ll_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageActivity.this,
							MessageDetailActivity.class);
					// Passes only the message id to the detail screen.
					intent.putExtra("id", bean.getId());
					startActivity(intent);
				}
			});

			currentHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// bean and position are fixed at bind time; the confirmation dialog appears
					// before any request is made.
					deleteMsg(bean.getId(), position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			/**
			 * Holds the row's views and is kept in the row's tag, so recycled rows skip repeated
			 * findViewById lookups.
			 */
			HorizontalScrollView hsv_content;
			LinearLayout ll_content;
			TextView tv_title;
			ImageView iv_unread;
			TextView tv_time;
			TextView tv_content;
			TextView tv_delete;
		}
	}
}
