/*
 * Shows a paged, pull-to-refresh list of merchants fetched from the server and lets the user open
 * a shop, search, open the cart and mark merchants as favourites. getData posts the next page
 * number; its success handler parses the JSON into Data rows, appends them to datalist and uses
 * the page info to choose which pull directions stay enabled. showList attaches
 * MerchantListAdapter once, and after that only tells it that datalist changed. The adapter and
 * all click handlers read the same datalist by position. The favourite heart and the cart both
 * need the stored login flag, and fall back to remindLogin when it is false.
 */
package com.velnono.shengduoduo.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.classify.ShoppingCartActivity;
import com.velnono.shengduoduo.activity.other.LoginActivity;
import com.velnono.shengduoduo.shopmerchant.Data;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.RemindDialogUtil;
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
 * 商家列表页面
 */
public class ShopListActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    /**
     * Sort and filter tabs above the list; each one is registered with this activity's onClick.
     */
    private TextView tv_comprehensive, tv_sales_volume, tv_price, tv_screen;
    private ChiPullToRefreshListView lv_content;
    private MerchantListAdapter adapter;
    /**
     * Shared by getData, which fills it, and by the adapter and the click handlers, which read it.
     * It is cleared only when page 1 arrives successfully.
     */
    private ArrayList<Data> datalist = new ArrayList<>();
    /**
     * Number of pages loaded so far. Zero means nothing has been loaded yet or a pull-down refresh
     * is pending, so the next request asks for page 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        // initUI must run first, because getData uses lv_content as soon as it starts.
        initUI();
        getData();
    }

    /**
     * 初始化view
     */
    private void initUI() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_shop_list_search);
        tv_comprehensive = (TextView) findViewById(R.id.tv_shop_list_comprehensive);
        tv_sales_volume = (TextView) findViewById(R.id.tv_shop_list_sales_volume);
        tv_price = (TextView) findViewById(R.id.tv_shop_list_price);
        tv_screen = (TextView) findViewById(R.id.tv_shop_list_screen);
        lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_shop_list_content);

        tv_comprehensive.setOnClickListener(this);
        tv_sales_volume.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        tv_screen.setOnClickListener(this);
        findViewById(R.id.iv_shop_list_search).setOnClickListener(this);
        findViewById(R.id.iv_shop_list_shopping_cart).setOnClickListener(this);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        ShopListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // The "last updated" text shows the moment this pull started.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Resetting to zero makes getData request page 1 and disable the list while it
                // loads. It also makes the success handler clear the old rows before adding the
                // new ones.
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(
                        ShopListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // page is left as it is, so this asks for the following page. For example, after
                // two pages have loaded the request sends page 3.
                getData();
            }
        });
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShopListActivity.this, OthersShopActivity.class);
                // The list's positions count one leading row before the first merchant, so
                // position 1 maps to datalist index 0.
                intent.putExtra("shopids", datalist.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        if (page == 0) {
            // Disabled only while the first page loads, so a second pull can't start. The handlers
            // below switch it back on.
            lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Shows the refreshing indicator for the whole request.
        lv_content.setRefreshing();
        String url = "http://api.shop.example//app/get_SellerList";

        //area_id 地址 user_id 登陆用户ID search_words 商品关键字 order_by 排序 order_type 方式 page 页数
        RequestParams params = new RequestParams();
        // The city and user ids come from stored preferences. The keyword and the sort order are
        // fixed here.
        params.put("area_id", SharedPreUtils.getString("select_city_id"));
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("search_words", "");
        params.put("order_by", "sale");
        params.put("order_type", "asc");
        // The server numbers pages from 1, while page counts the pages already loaded.
        params.put("page", (page + 1));
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.optInt("code", -1);
                    // Only code 0 is treated as data. Any other code leaves page and datalist
                    // unchanged, so a retry asks for the same page.
                    if (code == 0) {
                        // Incrementing first makes the check below clear old rows only for page 1.
                        // From page 0 it becomes 1, the list is cleared and refilled; from 1 it
                        // becomes 2 and new rows are appended.
                        page++;
                        if (page <= 1) {
                            datalist.clear();
                        }
                        // getJSONObject throws JSONException when "result" or "data" is missing.
                        // That skips the rest of the block, including showList, and lands in the
                        // catch.
                        JSONObject resultObj = jo.getJSONObject("result");
                        JSONArray jArray = resultObj.getJSONArray("data");
                        if (jArray != null)
                        {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jo2 = jArray.getJSONObject(i);
                                Data data = new Data();
                                data.setSeller_name(jo2.optString("seller_name"));
                                data.setTrue_name(jo2.optString("true_name"));
                                //头像的
                                data.setHead_img("http://api.shop.example/" + jo2.optString("logo_img"));
                                data.setSeller_grade(jo2.optInt("seller_grade"));
                                data.setIs_favorite(jo2.optInt("is_favorite"));
                                // org.json's optString turns a JSON null into the text "null", so
                                // the explicit isNull check yields an empty string instead.
                                data.setBusiness(jo2.isNull("business")?"":jo2.optString("business"));
                                data.setId( jo2.optString("id"));
                                datalist.add(data);
                            }
                        }
                        JSONObject pageObj = resultObj.getJSONObject("page");
                        if (pageObj != null) {
                            // Example: with totalpage 3, after page 1 or 2 both directions stay
                            // enabled; once page reaches 3 only pull-down remains, so no more
                            // pages are requested.
                            int totalpage = pageObj.getInt("totalpage");

                            if (totalpage <= page) {
                                lv_content.onRefreshComplete();
                                lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else {
                                lv_content.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        showList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every success callback, whatever the code was and even after a
                    // parse error, so the indicator never stays stuck.
                    lv_content.onRefreshComplete();
                    if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                        lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // page is not changed here, so the next pull asks for the same page again.
                lv_content.onRefreshComplete();
                if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    /**
     * 展示数据
     */
    private void showList() {
        // Created on the first successful load. After that only a notify is needed, because the
        // adapter reads datalist directly.
        if (adapter == null) {
            adapter = new MerchantListAdapter();
            lv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 商家列表适配器
     */
    class MerchantListAdapter extends BaseAdapter {
        /**
         * The row count always follows datalist.size(), so any change to datalist needs showList
         * or notifyDataSetChanged before the list shows it.
         */
        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are never looked up through getItem or getItemId; every handler indexes
            // datalist by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and caches its child views only when no recycled view is offered;
            // otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShopListActivity.this).inflate(R.layout.item_homepage_merchant_list, null);
                holder = new ViewHolder();
                holder.ll_merchant = (LinearLayout) convertView.findViewById(R.id.ll_homepage_merchant);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_homepage_merchant_img);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_homepage_merchant_name);
                holder.tv_scope = (TextView) convertView.findViewById(R.id.tv_item_homepage_merchant_scope);
                holder.rb_level = (RatingBar) convertView.findViewById(R.id.rb_item_homepage_merchant_level);
                holder.iv_collect = (ImageView) convertView.findViewById(R.id.iv_item_homepage_merchant_collect);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is reset on each call, because a recycled row still shows the previous
            // merchant's text, image, heart and rating.
            holder.tv_name.setText(datalist.get(position).getTrue_name());
            holder.tv_scope.setText("主营："+datalist.get(position).getBusiness());
            Glide.with(ShopListActivity.this).load(datalist.get(position).getHead_img()).into(holder.iv_img);
            // Any nonzero is_favorite value shows the filled heart.
            if (datalist.get(position).getIs_favorite() != 0) {
                holder.iv_collect.setImageResource(R.drawable.heart_red_t);
            } else {
                holder.iv_collect.setImageResource(R.drawable.heart_red_f);
            }
            holder.rb_level.setRating(datalist.get(position).getSeller_grade());
            // Listeners are rebound on each call so that they capture this row's position and not
            // that of the row the view last showed.
            holder.ll_merchant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopListActivity.this, OthersShopActivity.class);
                    intent.putExtra("shopids",datalist.get(position).getId());
                    startActivity(intent);
                }
            });
            // Gives the anonymous listener below a final reference to this row's holder.
            final ViewHolder finalHolder = holder;
            holder.iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
                    if (isLogin) {
                        //切换收藏状态
                        if (datalist.get(position).getIs_favorite() != 0) {
                            finalHolder.iv_collect.setImageResource(R.drawable.heart_red_f);
                            delshop(datalist.get(position).getId());
                            datalist.get(position).setIs_favorite(0);
                        } else {
                            finalHolder.iv_collect.setImageResource(R.drawable.heart_red_t);
                            addshop(datalist.get(position).getId());
                            datalist.get(position).setIs_favorite(1);
                        }
                    } else {
                        remindLogin();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views in its tag, so findViewById runs only when the row is
         * inflated.
         */
        class ViewHolder {
            LinearLayout ll_merchant;
            ImageView iv_img;
            ImageView iv_collect;
            TextView tv_name, tv_scope;
            RatingBar rb_level;
        }
    }

    /**
     * 提醒登录
     */
    private void remindLogin() {
        // Yes closes the dialog and opens the login screen; cancel only closes it.
        RemindDialogUtil.showRemindDialog(this, "尚未登录，是否现在登录？", new RemindDialogUtil.DialogCallBack() {
            @Override
            public void clickYes() {
                RemindDialogUtil.hideRemindDialog();
                Intent intent = new Intent(ShopListActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void clickCancel() {
                RemindDialogUtil.hideRemindDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the back arrow, the search icon and the cart icon by view id.
        switch (v.getId()) {
            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.iv_shop_list_search:
                // The trimmed keyword, which may be empty, is passed on to the search results
                // screen.
                String keyword = et_search.getText().toString().trim();
                Intent intent = new Intent(this, SearchShopResultActivity.class);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
                break;
            case R.id.iv_shop_list_shopping_cart:
                // The cart opens only when the stored login flag is true; otherwise the user is
                // asked to log in.
                boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
                if (isLogin) {
                    intent = new Intent(this, ShoppingCartActivity.class);
                    startActivity(intent);
                } else {
                    remindLogin();
                }
                break;
        }
    }
    /**
     * Posts the stored user id and the merchant id to add a favourite. The caller has already set
     * the icon and the local flag.
     */
    protected void addshop(String id) {
        String url="http://api.shop.example//app/add_SellerFavorite";
        RequestParams params=new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("seller_id", id);
        HttpClientUtil.getInstance(this).post(this,url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jo=new JSONObject(response);
                    int code=jo.optInt("code", -1);
                    String message=jo.optString("message");
                    // Shows the server's message whatever code came back; the response never
                    // changes the icon or the flag.
                    Toast.makeText(ShopListActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Same as addshop, but posts to the endpoint that removes the favourite.
     */
    protected void delshop(String id) {
        String url="http://api.shop.example//app/del_SellerFavorite";
        RequestParams params=new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("seller_id", id);
        HttpClientUtil.getInstance(this).post(this,url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jo=new JSONObject(response);
                    int code=jo.optInt("code", -1);
                    String message=jo.optString("message");
                    Toast.makeText(ShopListActivity.this, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
