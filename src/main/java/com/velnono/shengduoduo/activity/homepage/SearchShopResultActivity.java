/*
 * Lists the shops that match a search keyword in a pull-to-refresh list, loaded page by page, and
 * lets the user open a shop or mark it as a favourite. The keyword comes from the intent and is
 * sent with the selected city and the user id from SharedPreUtils. Results are sorted by sales in
 * ascending order. getData pages the same way as the other list screens: page counts the pages
 * loaded, each request asks for page + 1, and comparing page with totalpage sets the pull mode.
 * The adapter's heart button flips an item's favourite flag locally, then calls addshop or
 * delshop, which only show the server's message.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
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
 * 搜索结果界面
 *
 */
public class SearchShopResultActivity extends BaseActivity implements View.OnClickListener {


    private TextView search_name;
    private ChiPullToRefreshListView lv_content;
    /**
     * Shared by MerchantListAdapter and both click listeners. A page-1 reply clears it and later
     * pages append to it.
     */
    private ArrayList<Data> datalist=new ArrayList<>();
    private MerchantListAdapter adapter;
    /**
     * Pages loaded so far. Its default is 0, so the first request asks for page 1.
     */
    private int page;
    /**
     * Search words from the "keyword" intent extra, shown in the header and sent with every
     * request.
     */
    private String keyword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        keyword = getIntent().getStringExtra("keyword");
        initUI();
        getData();

    }

    private void initUI() {
        TextView tv_title = (TextView) findViewById(R.id.tv_layout_title);
        tv_title.setText(R.string.search_result);
        search_name=(TextView)findViewById(R.id.tv_search_name);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        LinearLayout ll_gopay = (LinearLayout) findViewById(R.id.ll_gopay);
        // Hides the pay bar that this layout contains but this screen does not use.
        ll_gopay.setVisibility(View.GONE);

        lv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_search_result_content);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SearchShopResultActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // After a reset to 0, getData disables pulling during the request, and the next
                // successful reply replaces the results.
                page = 0;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SearchShopResultActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getData();
            }
        });

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchShopResultActivity.this, OthersShopActivity.class);
                // Subtracts one from the clicked position before indexing datalist, so position 1
                // opens the first shop.
                intent.putExtra("shopids", datalist.get(position - 1).getId());
                startActivity(intent);
            }
        });
        // Shows the keyword after a fixed prefix.
        search_name.setText("检索:"+keyword);
    }

    private void getData() {
        // During a first-page load, pulling is disabled so that setRefreshing below cannot start a
        // second request. The finally block and onFailure turn pull-down back on.
        if (page == 0) {
            lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        lv_content.setRefreshing();
        String url = "http://www.backend.example//app/get_SellerList";
        RequestParams params = new RequestParams();
        // The area and user id come from stored preferences, so results follow the selected city
        // and the stored user.
        params.put("area_id",SharedPreUtils.getString("select_city_id"));
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("search_words",keyword);
        params.put("order_by", "sale");
        params.put("order_type", "asc");
        params.put("page", page + 1);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {

                    JSONObject info = new JSONObject(response);
                    // Any code other than 0, including a missing one read as -1, leaves datalist
                    // and page unchanged.
                    int code = info.optInt("code", -1);
                    if (code == 0) {
                        // page is raised before the clear check, so a page-1 reply makes page 1
                        // and replaces the old results, while a page-2 reply makes page 2 and
                        // appends.
                        page = page + 1;
                        if (page <= 1) {
                            datalist.clear();
                        }
                        JSONObject result = info.getJSONObject("result");
                        // getJSONObject throws JSONException when result is missing. That skips
                        // the update, but the finally block still runs.
                        JSONArray array = result.getJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Data data = new Data();
                                data.setTrue_name(object.optString("true_name"));
                                // The logo path is stored as head_img, prefixed with the backend
                                // host.
                                data.setHead_img("http://www.backend.example/"+object.optString("logo_img"));
                                // optInt gives 0 for a missing grade or favourite flag, which
                                // means no stars and an empty heart.
                                data.setSeller_grade(object.optInt("seller_grade"));
                                data.setIs_favorite(object.optInt("is_favorite"));
                                data.setBusiness(object.optString("business"));
                                data.setId(object.optString("id"));
                                datalist.add(data);
                            }
                        }
                        JSONObject page_info = result.getJSONObject("page");
                        if (page_info != null) {
                            int totalpage = page_info.getInt("totalpage");
                            // Example: with totalpage 2, after page 1 the mode is BOTH so pull-up
                            // can load page 2, and after page 2 only pull-down stays enabled.
                            if (totalpage <= page) {
                                lv_content.onRefreshComplete();
                                lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                lv_content.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        showList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Always stops the refresh indicator, even after a parse error.
                    lv_content.onRefreshComplete();
                    if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                        lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure keeps page as it is, so the next pull asks for the same page again.
                lv_content.onRefreshComplete();
                if (lv_content.getMode() == PullToRefreshBase.Mode.DISABLED) {// 第一页没加载成功时仍可下拉重试
                    lv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }


    /**
     * The first call attaches the adapter, and later calls only notify it of changes to datalist.
     */
    private void showList() {
        if (adapter == null) {
            adapter=new MerchantListAdapter();
            lv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class MerchantListAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return datalist.size();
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
            ViewHolder holder;
            if (convertView == null) {
                // Inflates a row only when no recycled view is given, caching its child views in a
                // ViewHolder tag.
                convertView= LayoutInflater.from(SearchShopResultActivity.this).inflate(R.layout.item_homepage_merchant_list, null);
                holder=new ViewHolder();
                holder.ll_merchant=(LinearLayout)convertView.findViewById(R.id.ll_homepage_merchant);
                holder.iv_img=(ImageView)convertView.findViewById(R.id.iv_item_homepage_merchant_img);
                holder.tv_name=(TextView)convertView.findViewById(R.id.tv_item_homepage_merchant_name);
                holder.tv_scope=(TextView)convertView.findViewById(R.id.tv_item_homepage_merchant_scope);
                holder.rb_level=(RatingBar)convertView.findViewById(R.id.rb_item_homepage_merchant_level);
                holder.iv_collect=(ImageView)convertView.findViewById(R.id.iv_item_homepage_merchant_collect);
                convertView.setTag(holder);
            }  else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(datalist.get(position).getTrue_name());
            holder.tv_scope.setText(datalist.get(position).getBusiness());
            Glide.with(SearchShopResultActivity.this).load(datalist.get(position).getHead_img()).into(
                    holder.iv_img);
            // A non-zero is_favorite shows the filled heart, and 0 shows the empty one.
            if (datalist.get(position).getIs_favorite() != 0) {
                holder.iv_collect.setImageResource(R.drawable.heart_red_t);
            } else {
                holder.iv_collect.setImageResource(R.drawable.heart_red_f);
            }
            // seller_grade is used directly as the number of stars.
            holder.rb_level.setRating(datalist.get(position).getSeller_grade());
            // Tapping the row body opens OthersShopActivity for the shop at this position.
            holder.ll_merchant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(SearchShopResultActivity.this,OthersShopActivity.class);
                    intent.putExtra("shopids",datalist.get(position).getId());
                    startActivity(intent);
                }
            });
           // Final copy of the holder for the listener below. Listeners are replaced each time the
           // row is bound, so position always refers to the row's current item.
           final ViewHolder clickHolder = holder;
            holder.iv_collect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggling a favourite needs the stored login flag; without it the user is
                    // offered the login screen.
                    boolean isLogin = SharedPreUtils.getBoolean("share_is_login", false);
                    if (isLogin) {
                        // The icon and the local flag switch at once, without waiting for the
                        // server's reply.
                        if (datalist.get(position).getIs_favorite() != 0) {
                            clickHolder.iv_collect.setImageResource(R.drawable.heart_red_f);
                            delshop(datalist.get(position).getId());
                            datalist.get(position).setIs_favorite(0);
                        } else {
                            clickHolder.iv_collect.setImageResource(R.drawable.heart_red_t);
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
        class ViewHolder {
            LinearLayout ll_merchant;
            ImageView iv_img,iv_collect;
            TextView tv_name,tv_scope;
            RatingBar rb_level;
        }
    }

    /**
     * Asks whether to log in. Yes closes the dialog and opens LoginActivity, and Cancel only
     * closes it.
     */
    private void remindLogin() {
        RemindDialogUtil.showRemindDialog(SearchShopResultActivity.this, "尚未登录，是否现在登录？", new RemindDialogUtil.DialogCallBack() {

            @Override
            public void clickYes() {
                RemindDialogUtil.hideRemindDialog();
                Intent intent_login = new Intent(SearchShopResultActivity.this, LoginActivity.class);
                startActivity(intent_login);
            }

            @Override
            public void clickCancel() {
                RemindDialogUtil.hideRemindDialog();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_layout_title_left:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Adds the shop to the stored user's favourites and toasts whatever message the server
     * returns.
     */
    protected void addshop(String id) {
        String url = "http://www.backend.example//app/add_SellerFavorite";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("seller_id", id);
        HttpClientUtil.getInstance(SearchShopResultActivity.this).post(SearchShopResultActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {

                    JSONObject info = new JSONObject(response);
                    info.optInt("code", -1);
                    Toast.makeText(SearchShopResultActivity.this, info.optString("message"),Toast.LENGTH_SHORT).show();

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
     * Removes the shop from the stored user's favourites and toasts the server's message, in the
     * same way as addshop.
     */
    protected void delshop(String id) {
        String url = "http://www.backend.example//app/del_SellerFavorite";
        RequestParams params = new RequestParams();
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("seller_id", id);
        HttpClientUtil.getInstance(SearchShopResultActivity.this).post(SearchShopResultActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {

                    JSONObject info = new JSONObject(response);
                    info.optInt("code", -1);
                    Toast.makeText(SearchShopResultActivity.this, info.optString("message"),Toast.LENGTH_SHORT).show();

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
