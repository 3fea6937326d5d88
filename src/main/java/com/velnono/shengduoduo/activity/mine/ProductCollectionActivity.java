/*
 * Shows the signed-in user's favorite products in a pull-to-refresh list that loads page by page
 * from the server, and lets the user open a product, delete one favorite, or clear them all. The
 * activity keeps one shared list, promotionlist, and a page counter. iniData requests the next
 * page, parses each item into a PromotionData and appends it to the list, then passes the list to
 * the inner adapter through showList. Every resume and every pull-down resets the counter so the
 * list reloads from the first page, while pull-up keeps the counter and fetches the following
 * page. Deleting one favorite or clearing all first asks for confirmation, then sends a request
 * and changes the local list at once, without waiting for the reply.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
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
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.util.SharedPreUtils;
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
 * 产品收藏
 */

public class ProductCollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its mode switches between pull-down only and both directions, depending on whether the
     * server reports more pages.
     */
    private ChiPullToRefreshListView lv_content; //列表

    private ProductListAdapter adapter;

    /**
     * The only data source for the adapter, changed by paging, single delete and clear-all.
     */
    private ArrayList<PromotionData> promotionlist = new ArrayList<>();

    /**
     * Counts the pages already loaded, so 0 means nothing is loaded yet. It only goes up after a
     * successful response, so a failed request leaves it unchanged and the next pull asks for the
     * same page again.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_collection);
        initUI();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset on every resume, so coming back from the detail screen reloads page 1 and replaces
        // the list instead of appending to it.
        page = 0;
        getData();
    }

    private void initUI(){
        TextView tv_layout_title = (TextView)findViewById(R.id.tv_layout_title);
        tv_layout_title.setText(R.string.product_collection);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_clear = (TextView) findViewById(R.id.tv_layout_title_right);
        tv_clear.setText(R.string.clear);
        tv_clear.setVisibility(View.VISIBLE);
        tv_clear.setOnClickListener(this);

        lv_content = (ChiPullToRefreshListView)findViewById(R.id.lv_product_collection_content);
        //刷新事件监听
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ProductCollectionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 显示最后更新的时间
                page = 0;//重置页码
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ProductCollectionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 显示最后更新的时间
                // The counter is not reset here, so this asks for the next page and adds its items
                // after the current rows.
                getData();
            }
        });
    }

    /**
     * A thin wrapper, so both refresh directions and onResume go through the same loading path.
     */
    private void getData(){
        iniData();
    }

    private void iniData(){
        String url = "http://www.shop.example//app/get_GoodsFavoriteList";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        // The server counts pages from 1, while page counts pages already loaded. For example,
        // page 0 requests page 1 and page 2 requests page 3.
        params.put("page",page + 1);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String info = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // Counting this page first means that after a first-page response page
                        // equals 1, which triggers the clear below. A refresh therefore replaces
                        // the old rows instead of duplicating them.
                        page = page + 1;
                        // True only when the response just handled is page 1, from a reset or a
                        // first load.
                        if (page <= 1){

                            promotionlist.clear();

                        }
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        if (resultObject != null) {

                            JSONArray jsonArray = resultObject.getJSONArray("data");

                            if (jsonArray != null) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject item = jsonArray.getJSONObject(i);

                                    PromotionData promotionData = new PromotionData();

                                    promotionData.setId(item.optString("id"));
                                    promotionData.setName(item.optString("name"));
                                    // The item's image value is a relative path, so the server's
                                    // base address is put in front of it before Glide loads it.
                                    promotionData.setImg("http://www.shop.example/" + item.optString("img"));
                                    promotionData.setSell_price(item.optString("sell_price"));
                                    promotionData.setMarket_price(item.optString("market_price"));
                                    promotionData.setStore_nums(item.optString("store_nums"));


                                    promotionlist.add(promotionData);
                                }
                            }

                            //footview显示判断
                            JSONObject pageObject = resultObject.getJSONObject("page");
                            if (pageObject != null) {
                                int totalpage = pageObject.getInt("totalpage");
                                // For example, with totalpage 3 and page 3, pull-up is turned off.
                                // With page 2, both directions stay on so the user can load page
                                // 3.
                                if (totalpage <= page) {

                                    lv_content.onRefreshComplete();
                                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉

                                } else {
                                    lv_content.setMode(PullToRefreshBase.Mode.BOTH);//上拉刷新
                                }
                            }
                        }

                        // On the first load, showList creates and attaches the adapter. Later, the
                        // notify call below redraws the rows that already exist.
                        showList();
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on every path: a success, a non-zero code, or a JSONException. The
                    // progress dialog and the refresh spinner never stay visible after a response.
                    MyProgressDialog.dialogHide();
                    lv_content.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The list and the counter are left unchanged, so the user can pull again to retry
                // the same page.
                MyProgressDialog.dialogHide();
                lv_content.onRefreshComplete();
            }
        });
    }

    /**
     * Creates the adapter and attaches it only once. Later calls only notify it, so the list keeps
     * its scroll position.
     */
    private void showList(){
        if(adapter == null){
            adapter = new ProductListAdapter();
            lv_content.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void clearRemind(){
        RemindDialogUtil.showRemindDialog(this,"确定要清空产品收藏吗？", new RemindDialogUtil.DialogCallBack() {
            @Override
            public void clickYes() {
                RemindDialogUtil.hideRemindDialog();

                // The request is sent and not waited for. The local list is emptied right away,
                // whatever the server replies.
                clearAll();

                promotionlist.clear();
                showList();
            }

            @Override
            public void clickCancel() {
                RemindDialogUtil.hideRemindDialog();
            }
        });
    }

    //清除所有
    private void clearAll(){
        // Only the user id is sent, so the server is asked to remove every favorite of this user.
        String url = "http://www.shop.example//app/del_GoodsFavoriteAll";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String info = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(info);

                    int code = jsonObject.optInt("code", -1);

                    // Only code 0 shows a toast. Any other code, a JSON error or a network failure
                    // shows the user nothing.
                    if (code == 0) {
                        Toast.makeText(ProductCollectionActivity.this,"成功清空产品收藏", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    //删除
    private void deleteRemind(final int position){
        RemindDialogUtil.showRemindDialog(this,"确定要删除该产品收藏吗？", new RemindDialogUtil.DialogCallBack() {
            @Override
            public void clickYes() {
                RemindDialogUtil.hideRemindDialog();

                // Must run before the remove below. deleteProduct reads the item's id from
                // promotionlist at this position while it builds its request. If the order were
                // reversed, it would send the next row's id, or throw when the last row is
                // deleted.
                deleteProduct(position);

                promotionlist.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickCancel() {
                RemindDialogUtil.hideRemindDialog();
                // Redrawing rebinds every visible row. getView scrolls each row back to 0, which
                // closes the row that was swiped open.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //删除
    private void deleteProduct(int position){
        String url = "http://www.shop.example//app/del_GoodsFavorite";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        // The id is read from the list when the request is built, so the item must still be at
        // this position.
        params.put("goods_id", promotionlist.get(position).getId());
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String info = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(info);

                    int code = jsonObject.optInt("code", -1);

                    if (code == 0) {
                        Toast.makeText(ProductCollectionActivity.this,"成功取消该产品收藏", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_layout_title_left:
                finish();
                break;

            case R.id.tv_layout_title_right://清空
                clearRemind();
                break;
        }
    }

    /**
     * Reads promotionlist directly by position. getItem returns null and getItemId returns 0, so
     * any code using this adapter must index the activity's list itself.
     */
    class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return promotionlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if(convertView == null){
                // Each row is a horizontal scroll view that holds the content area and a delete
                // button next to it.
                convertView = LayoutInflater.from(ProductCollectionActivity.this).inflate(R.layout.item_product_collection_list,null);

                holder = new ViewHolder();
                holder.hsv_content = (HorizontalScrollView) convertView.findViewById(R.id.hsv_item_product_collection);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_item_product_collection_content);
                holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_item_product_collection_img);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_item_product_collection_name);
                holder.tv_stock = (TextView)convertView.findViewById(R.id.tv_item_product_collection_stock);
                holder.tv_price_now = (TextView)convertView.findViewById(R.id.tv_item_product_collection_price_now);
                holder.tv_price_original = (TextView)convertView.findViewById(R.id.tv_item_product_collection_price_original);
                holder.tv_delete = (TextView)convertView.findViewById(R.id.tv_item_product_collection_delete);

                // Set only when the row is inflated. The paint flag stays on the view when it is
                // recycled, so it does not need to be set again.
                holder.tv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(promotionlist.get(position).getName());
            holder.tv_stock.setText("库存：" + promotionlist.get(position).getStore_nums());
            holder.tv_price_now.setText("￥" + promotionlist.get(position).getSell_price());
            // The market price is shown struck through and without the currency sign that the
            // current price gets.
            holder.tv_price_original.setText(promotionlist.get(position).getMarket_price());

            Glide.with(ProductCollectionActivity.this).load(promotionlist.get(position).getImg()).into(holder.iv_img);

            ViewGroup.LayoutParams lp = holder.ll_content.getLayoutParams(); // 取内容布局当前的布局参数
            // Making the content as wide as the screen pushes the delete button past the right
            // edge inside the scroll view, so it appears only when the row is swiped left.
            lp.width = ScreenUtils.getScreenWidth(ProductCollectionActivity.this); // 内容宽度设为屏幕宽度
            holder.ll_content.setLayoutParams(lp); // 应用布局参数
            // A recycled view may still be scrolled to the offset of the row it showed before, so
            // this closes it before the row is shown again.
            holder.hsv_content.smoothScrollTo(0,0);
            final ViewHolder finalHolder = holder;
            // 松手时根据滑动距离决定是否露出删除按钮
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP is handled and reported as consumed. Every other action
                    // returns false and is left to the default handling.
                    boolean result = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:

                            int scrollX = finalHolder.hsv_content.getScrollX();
                            int actionW = finalHolder.tv_delete.getWidth();
                            // Snaps the row to open or closed at half the button's width. For
                            // example, with a delete button 200 px wide, a scrollX of 80 is below
                            // 100 and closes the row, while 120 opens it fully to 200.
                            if (scrollX < actionW / 2) {
                                finalHolder.hsv_content.smoothScrollTo(0, 0);
                            } else {
                                finalHolder.hsv_content.smoothScrollTo(actionW, 0);
                            }
                            result = true;
                            break;
                    }
                    return result;
                }
            });

            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductCollectionActivity.this, ProductDetailActivity.class);

                    // The product detail screen gets the favorite's id under the key "id".
                    intent.putExtra("id", promotionlist.get(position).getId());

                    startActivity(intent);
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound. A delete uses the index the row
                    // had when it was last drawn.
                    deleteRemind(position);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder{
            HorizontalScrollView hsv_content;
            LinearLayout ll_content;
            ImageView iv_img;
            TextView tv_name;
            TextView tv_stock;
            TextView tv_price_now;
            TextView tv_price_original;
            TextView tv_delete;
        }
    }

}
