/*
 * Shows the first page of comments for one product and offers a link to the full list.
 * onCreateView inflates the layout once, reads the product id from the arguments, binds the views
 * and posts a request. The response handler rebuilds commentList and then calls showCommentList,
 * which either attaches CommentListAdapter or tells it the data changed. The adapter reads
 * commentList directly, so the two share state and the list has to be filled before the adapter is
 * notified. Tapping the more link passes the same product id to ProductCommentActivity.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.homepage.ProductCommentActivity;
import com.velnono.shengduoduo.bean.CommentBean;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.view.ScrollDisabledListView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Activity mActivity;

    private ScrollDisabledListView lv_comment;
    /**
     * Backing data for CommentListAdapter. It is cleared and refilled on each successful response
     * but never replaced, so the adapter always reads the same list object.
     */
    private ArrayList<CommentBean> commentList = new ArrayList<CommentBean>();
    private CommentListAdapter adapter;
    private TextView tv_more;

    /**
     * Read from the arguments under "id", sent as goods_id, and passed on to the full comment
     * screen.
     */
    private String productId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and cached. A later onCreateView skips inflation, initUI and the
        // request, and only detaches the cached view from its old parent, because a view that
        // already has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_comment,
                    null);
            mActivity = getActivity();

            // Arguments are required here, because getString is called on the result of
            // getArguments without a check.
            productId = getArguments().getString("id");

            initUI();

            // Runs after initUI because the response handler writes to tv_more and lv_comment.
            getComment();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initUI() {
        lv_comment = (ScrollDisabledListView) rootView.findViewById(R.id.lv_fragment_product_comment);
        tv_more = (TextView) rootView.findViewById(R.id.tv_fragment_product_comment_more);
        tv_more.setOnClickListener(this);

    }

    private void getComment() {

        String url = "http://www.shop.example//app/get_GoodsComment";

        RequestParams params = new RequestParams();
        params.put("goods_id", productId);
        // Only page 1 is requested; later pages are left to the screen opened from tv_more.
        params.put("page", 1);

        HttpClientUtil.getInstance(mActivity).post(mActivity, url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);

                try {
                    JSONObject info = new JSONObject(string);
                    // A missing code falls back to -1, so only an explicit 0 counts as success.
                    // Any other code leaves the list and views as they were.
                    int code = info.optInt("code", -1);

                    if (code == 0) {
                        // Clearing first makes a repeated response replace the earlier comments
                        // instead of appending duplicates.
                        commentList.clear();
                        JSONObject jsonObject = info.getJSONObject("result");
                        if (jsonObject != null) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject commentObj = dataArray.getJSONObject(i);

                                    CommentBean commentBean = new CommentBean();
                                    // head_ico is joined to the site root to form the URL Glide
                                    // loads. A missing key gives optString's empty string, so only
                                    // the root remains.
                                    commentBean.setHead_ico("http://www.shop.example/" + commentObj.optString("head_ico"));
                                    commentBean.setUsername(commentObj.optString("true_name"));
                                    commentBean.setId(commentObj.optString("id"));
                                    commentBean.setGoods_id(commentObj.optString("goods_id"));
                                    commentBean.setOrder_no(commentObj.optString("order_no"));
                                    commentBean.setUser_id(commentObj.optString("user_id"));
                                    commentBean.setTime(commentObj.optString("time"));
                                    commentBean.setComment_time(commentObj.optString("comment_time"));
                                    commentBean.setContents(commentObj.optString("contents"));
                                    commentBean.setPoint(commentObj.optString("point"));
                                    commentBean.setRecomment_time(commentObj.optString("recomment_time"));
                                    commentBean.setRecontents(commentObj.optString("recontents"));

                                    commentList.add(commentBean);
                                }
                                //判断是否有更多评论
                                JSONObject pageObject = jsonObject.getJSONObject("page");
                                if (pageObject != null) {
                                    // More than one page means this page does not hold every
                                    // comment: totalpage 3 shows the link and totalpage 1 hides
                                    // it.
                                    if (pageObject.getInt("totalpage") > 1) {
                                        tv_more.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_more.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // Called only when code is 0 and after the loop has finished, so the
                        // adapter is notified of a complete list.
                        showCommentList();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }
        });
    }

    private void showCommentList() {
        // The first call creates and attaches the adapter; later calls reuse it and only notify,
        // so the ListView keeps one adapter instance.
        if (adapter == null) {
            adapter = new CommentListAdapter();
            lv_comment.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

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
            // Rows have no stable ids, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A view is inflated and its children cached in a ViewHolder tag
            // only when no convertView is offered; otherwise the cached holder is reused, which
            // avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.item_product_comment_list, null);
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

            // Glide.with(fragment) ties the load to this fragment's lifecycle. Each row sets its
            // image again because a recycled view still shows the previous row's avatar.
            Glide.with(ProductCommentFragment.this).load(commentBean.getHead_ico()).transform(new GlideCircleTransform(mActivity)).into(holder.iv_head);
            holder.tv_name.setText(commentBean.getUsername());
            holder.tv_content.setText(commentBean.getContents());
            // The row shows the time field, not comment_time.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_product_comment_more://查看更多
                // The full list opens in its own activity, keyed by the same product id under
                // "id".
                Intent intent = new Intent(mActivity, ProductCommentActivity.class);
                intent.putExtra("id", productId);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
