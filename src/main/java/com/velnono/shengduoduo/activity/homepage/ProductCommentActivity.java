/*
 * Shows the comments for one product in a pull-to-refresh list that is filled page by page from
 * the backend. onCreate reads the product id from the intent, builds the views and requests the
 * first page. A pull-down resets page to 0 and reloads, and a pull-up asks for the next page.
 * getCommentList turns each reply into CommentBean objects in commentList, which the inner adapter
 * reads directly. It then sets the list's pull mode by whether more pages remain, and page only
 * advances after a reply whose code is 0.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.bean.CommentBean;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.view.pulltorefresh.ChiPullToRefreshListView;
import com.velnono.shengduoduo.view.pulltorefresh.PullToRefreshBase;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品评论列表
 *
 */

public class ProductCommentActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Goods id sent with every request, read once from the "id" intent extra.
     */
    private String productId;

    /**
     * Backing list that CommentListAdapter reads live. A first-page reply clears it and later
     * pages append to it.
     */
    private ArrayList<CommentBean> commentList = new ArrayList<>();

    /**
     * Number of pages loaded successfully. Each request asks for page + 1, so 0 means nothing is
     * loaded yet or a pull-down has reset the list.
     */
    private int page = 0;
    private ChiPullToRefreshListView lv_content;
    /**
     * Created lazily by showProductCommentList on the first successful reply.
     */
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment);
        productId = getIntent().getStringExtra("id");
        // initUI must run before getCommentList, because getCommentList uses lv_content at once.
        initUI();
        getCommentList();
    }

    private void initUI() {
        TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
        tv_title.setText(R.string.product_comment);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_product_comment_content);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(ProductCommentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // After a reset to 0, getCommentList disables pulling while the request runs, and
                // the next successful reply clears the old comments.
                page = 0;
                getCommentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ProductCommentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page is left unchanged, so the request asks for page + 1, the first page not yet
                // loaded.
                getCommentList();
            }
        });

    }

    private void getCommentList() {
        if (page == 0) {
            lv_content.setMode(PullToRefreshBase.Mode.DISABLED);// 第一页时禁用刷新模式，setRefreshing 不再重复请求
        }
        // Shows the refresh indicator both for the initial load and for pull-triggered loads.
        lv_content.setRefreshing();
        String url = "http://www.backend.example//app/get_GoodsComment";
        RequestParams params = new RequestParams();
        params.put("goods_id",productId);
        // Server pages start at 1: page 0 requests page 1, and page 2 requests page 3.
        params.put("page",page+1);
        HttpClientUtil.getInstance(this).post(ProductCommentActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject info = new JSONObject(response);
                    // A missing code reads as -1, so only an explicit 0 counts as success. Any
                    // other code leaves commentList and page untouched.
                    int code = info.optInt("code", -1);
                    if (code == 0) {
                        // page is raised before the clear check, so it equals 1 only for a
                        // first-page reply. That is the only case that drops the old comments;
                        // later pages append.
                        page++;
                        if (page <= 1) {
                            commentList.clear();
                        }
                        JSONObject result = info.getJSONObject("result");
                        if (result != null) {
                            JSONArray array = result.getJSONArray("data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    CommentBean information = new CommentBean();
                                    // The avatar field is a relative path, so it is prefixed with
                                    // the backend host before Glide loads it.
                                    information.setHead_ico("http://www.backend.example/"+object.optString("head_ico"));
                                    information.setUsername(object.optString("true_name"));
                                    information.setId(object.optString("id"));
                                    information.setGoods_id(object.optString("goods_id"));
                                    information.setOrder_no(object.optString("order_no"));
                                    information.setUser_id(object.optString("user_id"));
                                    information.setTime(object.optString("time"));
                                    information.setComment_time(object.optString("comment_time"));
                                    information.setContents(object.optString("contents"));
                                    information.setPoint(object.optString("point"));
                                    information.setRecomment_time(object.optString("recomment_time"));
                                    information.setRecontents(object.optString("recontents"));
                                    commentList.add(information);
                                }
                            }
                            // Example: with totalpage 3, after page 2 the mode is BOTH so pull-up
                            // can fetch page 3, and after page 3 (3 <= 3) only pull-down stays
                            // enabled.
                            JSONObject page_info = result.getJSONObject("page");
                            if (page_info != null) {
                                int totalpage = page_info.getInt("totalpage");
                                if (totalpage <= page) {
                                    lv_content.onRefreshComplete();
                                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    lv_content.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                        }
                        // Reached only when the code is 0. A JSONException thrown above skips it
                        // and leaves the adapter as it was.
                        showProductCommentList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every outcome, parse errors included, so the dialog and the refresh
                    // indicator are always cleared.
                    MyProgressDialog.dialogHide();
                    lv_content.onRefreshComplete();
                    if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                        lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure leaves page unchanged, so the next pull retries the same page.
                MyProgressDialog.dialogHide();
                lv_content.onRefreshComplete();
                if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void showProductCommentList() {
        // The first call attaches the adapter. Later calls only notify it, because it already
        // reads commentList.
        if (adapter == null) {
            adapter = new CommentListAdapter();
            lv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_layout_title_left:
                // The title bar's back arrow closes the screen.
                finish();
                break;
        }
    }

    /**
     * Reads commentList live, so every change to the list must be followed by
     * notifyDataSetChanged, which showProductCommentList calls.
     */
    class CommentListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public CommentBean getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is given. Its views are cached in a
            // ViewHolder tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProductCommentActivity.this).inflate(R.layout.item_product_comment_list, null);
                holder = new ViewHolder();
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_item_product_comment_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_product_comment_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_product_comment_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_product_comment_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CommentBean commentBean = getItem(position);

            // Loads the avatar address through GlideCircleTransform into the row's image view.
            Glide.with(ProductCommentActivity.this).load(commentBean.getHead_ico())
                    .transform(new GlideCircleTransform( ProductCommentActivity.this)).into(holder.iv_head);
            holder.tv_name.setText(commentBean.getUsername());
            holder.tv_content.setText(commentBean.getContents());
            // Shows the comment's time field; comment_time and the reply fields are stored but not
            // shown here.
            holder.tv_time.setText(commentBean.getTime());
            return convertView;
        }

        class ViewHolder {
            ImageView iv_head;
            TextView tv_name;
            TextView tv_content;
            TextView tv_time;
        }
    }

}
