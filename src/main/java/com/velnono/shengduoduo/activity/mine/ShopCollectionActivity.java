/*
 * Shows the user's collected shops as a paged pull-to-refresh list and lets the user clear them
 * all. onCreate builds the title bar and list, then getData posts the stored user id and the next
 * page number. Its response handler appends parsed shops to shoplist, advances page and sets the
 * list's refresh mode from the server's total page count. showList creates ShopListAdapter once
 * and afterwards only notifies it, so shoplist is the state shared by loading, clearing and
 * drawing. Each row nests a GoodsGridAdapter over that shop's goods, and tapping a row opens
 * OthersShopActivity with the shop id.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.homepage.OthersShopActivity;
import com.velnono.shengduoduo.shopcollection.Goods_list;
import com.velnono.shengduoduo.shopcollection.ShopcollectionData;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.RemindDialogUtil;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.velnono.shengduoduo.view.MyGridView;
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
 * Describe：店铺收藏
 */

public class ShopCollectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created by showList after the first successful load and null until then, which is why
     * clearRemind checks it before notifying.
     */
    private ShopListAdapter adapter;
    /**
     * Backing list read by ShopListAdapter; getData appends to it and empties it when page 1
     * arrives, and clearRemind empties it when the user confirms.
     */
    private ArrayList<ShopcollectionData> shoplist=new ArrayList<>();;
    private ChiPullToRefreshListView lv_content;
    /**
     * Number of pages already loaded. getData requests page + 1 and increments it only on code 0,
     * so 0 means nothing has loaded yet.
     */
    private int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_collection);
        initUI();
        // page is still 0 here, so the first request asks for page 1 with refresh gestures
        // disabled.
        getData();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.tv_layout_title)).setText(R.string.shop_collection);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        TextView tv_clear = (TextView) findViewById(R.id.tv_layout_title_right);
        tv_clear.setText(R.string.clear);
        tv_clear.setVisibility(View.VISIBLE);
        tv_clear.setOnClickListener(this);

        lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_product_collection_content);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ShopCollectionActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 0 makes getData request page 1 and clear shoplist on success, so
                // the list is replaced rather than appended to.
                page = 0;
                getData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ShopCollectionActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page is left unchanged, so this requests the page after the last one loaded.
                getData();
            }
        });
    }

    private void getData() {
        if (page == 0) {
            // DISABLED also acts as a marker: if no page info is read, the finally block and
            // onFailure see it and restore pull-down.
            lv_content.setMode(PullToRefreshBase.Mode.DISABLED);// 第一次加载时禁用刷新模式
        }
        lv_content.setRefreshing();
        String url="http://www.mall.example//app/get_SellerFavoriteList";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        // The server's pages start at 1 while page counts loaded ones; for example, after two
        // pages page is 2 and this sends 3.
        params.put("page",String.valueOf(page + 1));
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    // Any other code, including the -1 default when code is missing, leaves
                    // shoplist and page untouched, though the finally block still ends the
                    // refresh.
                    if (code == 0) {
                        // Incremented before the check below, so a first-page response makes page
                        // 1 and triggers the clear.
                        page++;
                        if (page <= 1) {// 只有到第一页时才需要清空集合里面的数据，防止事后刷新以后出现重复的数据
                            shoplist.clear();
                        }
                        JSONObject resultObj=jsonObject.getJSONObject("result");
                        JSONArray dataArray=resultObj.getJSONArray("data");
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject shopObj=dataArray.getJSONObject(i);
                            ShopcollectionData shop = new ShopcollectionData();
                            shop.setSeller_name(shopObj.optString("seller_name"));
                            shop.setTrue_name(shopObj.optString("true_name"));
                            shop.setTime(shopObj.optString("time"));
                            shop.setId(shopObj.optString("id"));
                            JSONArray goodsArray =  shopObj.getJSONArray("goods_list");
                            ArrayList<Goods_list> goodlist=new ArrayList<Goods_list>();
                            for(int j=0;j<goodsArray.length();j++) {
                                JSONObject goodsObj = goodsArray.getJSONObject(j);
                                Goods_list goods_list=new Goods_list();
                                goods_list.setGoods_name(goodsObj.optString("goods_name"));
                                goods_list.setGoods_id(goodsObj.optString("goods_id"));
                                goods_list.setImg("http://www.mall.example/"+goodsObj.optString("img"));
                                goods_list.setSell_price(goodsObj.optString("sell_price"));
                                goodlist.add(goods_list);
                            }
                            shop.setGoods_list(goodlist);
                            shoplist.add(shop);
                            // This runs once per shop entry, so with an empty data array no mode
                            // is set here and the finally block restores pull-down.
                            JSONObject pageObj=resultObj.getJSONObject("page");
                            if(pageObj!=null){
                                int totalpage= pageObj.getInt("totalpage");
                                // For example, with totalpage 3, reaching page 3 leaves only
                                // pull-down, while page 2 allows pull-up to fetch page 3.
                                if (totalpage<=page){
                                    lv_content.onRefreshComplete();
                                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 已到最后一页，禁止加载更多
                                }else {
                                    lv_content.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                        }
                        // Called even when data is empty, so a page-1 reload that emptied shoplist
                        // still redraws the list.
                        showList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a non-zero code or a parse error. On a parse error,
                    // shops added before it stay in shoplist but showList is not reached.
                    MyProgressDialog.dialogHide();
                    lv_content.onRefreshComplete();
                    if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 没取到分页（失败或没有收藏）时恢复下拉刷新
                        lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // page is not advanced here, so the next pull asks for the same page again.
                MyProgressDialog.dialogHide();
                lv_content.onRefreshComplete();
                if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {
                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void showList() {
        if(adapter==null){
            adapter=new ShopListAdapter();
            lv_content.setAdapter(adapter);
        }else {
            // The adapter reads shoplist directly, so a notify is enough after the list changes.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.tv_layout_title_right:
                clearRemind();
                break;
        }
    }

    private void clearRemind() {
        // Nothing is sent or removed unless the user picks yes; cancel only closes the dialog.
        RemindDialogUtil.showRemindDialog(this, "确定要清空店铺收藏吗？", new RemindDialogUtil.DialogCallBack() {
            @Override
            public void clickYes() {
                RemindDialogUtil.hideRemindDialog();
                // The request is asynchronous, and the local list is emptied right away rather
                // than after the server replies.
                clearAll();
                shoplist.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void clickCancel() {
                RemindDialogUtil.hideRemindDialog();
            }
        });
    }
    private void clearAll(){
        // Removes every collected shop for the stored user id; the reply only produces a toast
        // when code is 0.
        String url="http://www.mall.example//app/del_SellerFavoriteAll";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        Toast.makeText(ShopCollectionActivity.this,"成功清空店铺收藏",Toast.LENGTH_SHORT).show();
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
    /**
     * Draws one row per shoplist entry with the shop's true_name, time and a grid of its goods.
     */
    class ShopListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shoplist.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up child views only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShopCollectionActivity.this).inflate(R.layout.item_shop_collection_list, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_shop_collection_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_shop_collection_time);
                holder.gv_goods = (MyGridView) convertView.findViewById(R.id.gv_item_shop_collection_goods);
                holder.tv_more = (TextView) convertView.findViewById(R.id.tv_item_shop_collection_more);
                holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.linearlayout_shopcollection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(shoplist.get(position).getTrue_name());
            holder.tv_time.setText(shoplist.get(position).getTime());
            ArrayList<Goods_list> goodlist=shoplist.get(position).getGoods_list();
            // A new grid adapter is bound each time because a recycled row may still hold another
            // shop's goods.
            holder.gv_goods.setAdapter(new GoodsGridAdapter(goodlist));
            // The listener is replaced on every bind, so a recycled row opens the shop at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ShopCollectionActivity.this,OthersShopActivity.class);
                    // Passes the shop's id field from the response under the key "shopids".
                    intent.putExtra("shopids",shoplist.get(position).getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_time;
            MyGridView gv_goods;
            TextView tv_more;
            LinearLayout linearLayout;
        }
    }

    /**
     * Shows a preview of one shop's goods as image and price cells, using the list given to its
     * constructor.
     */
    class GoodsGridAdapter extends BaseAdapter {
        private ArrayList<Goods_list> goods_lists;
        public GoodsGridAdapter(ArrayList<Goods_list> goods_lists){
            this.goods_lists=goods_lists;
        }
        @Override
        public int getCount() {
            // Caps the grid at four cells: for example, 7 goods show 4 and 2 goods show 2.
            return goods_lists.size()<=4?goods_lists.size():4;
        }
        @Override
        public Goods_list getItem(int position) {
            return goods_lists.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(ShopCollectionActivity.this).inflate(R.layout.item_shop_collection_goods_grid, null);
                holder = new ViewHolder();
                holder.iv_img = (ImageView)convertView.findViewById(R.id.iv_item_shop_collection_goods_pic);
                holder.tv_price = (TextView)convertView.findViewById(R.id.tv_item_shop_collection_goods_price);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            Goods_list goods = getItem(position);
            // The image path already has the site prefix added by getData.
            Glide.with(ShopCollectionActivity.this).load(goods.getImg()).into(holder.iv_img);
            // Shows the sell_price string with a yuan sign in front.
            holder.tv_price.setText("￥"+goods.getSell_price());
            return convertView;
        }
        class ViewHolder{
            ImageView iv_img;
            TextView tv_price;
        }
    }
}
