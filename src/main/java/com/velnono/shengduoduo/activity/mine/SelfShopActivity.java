/*
 * Shows one seller's shop: a header with the seller's name, main business, grade and images, a
 * flat product list, and a side list of categories that follows the product list as it scrolls.
 * onCreate wires the views and requests the products, and onResume requests the seller info each
 * time the screen comes back. getProductList appends each category's goods to Productlist in
 * category order and stores the categories in classifyList. The scroll handler, the category-tap
 * handler and the section titles all work out product positions by summing category sizes, so the
 * two lists must stay in that order. The sort buttons set orderBy, request the list again and
 * recolour the sort bar through showOrderBy.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.activity.homepage.ProductDetailActivity;
import com.velnono.shengduoduo.bean.ClassifyBean;
import com.velnono.shengduoduo.shoppromotion.PromotionData;
import com.velnono.shengduoduo.util.GlideCircleTransform;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.velnono.shengduoduo.util.MyProgressDialog;
import com.velnono.shengduoduo.util.SharedPreUtils;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfShopActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_nickname, tv_main_product, tv_comprehensive, tv_sales_volume, tv_price;
    private ImageView iv_background, iv_head;
    private RatingBar rb_level;
    /**
     * lv_content is the flat product list and lv_classify is the category list beside it. Their
     * positions are linked by the per-category product counts in classifyList.
     */
    private ListView lv_content, lv_classify;
    /**
     * Holds one entry per category in server order. Each entry holds its own product sublist and a
     * select flag that drives the highlight in ClassifyListAdapter.
     */
    private ArrayList<ClassifyBean> classifyList = new ArrayList<>();
    private ProductListAdapter adapter;
    private ClassifyListAdapter classifyAdapter;
    /**
     * Set to true when the user starts dragging the product list and to false when a category is
     * tapped. It decides whether the idle-scroll pass picks the highlighted category from the
     * first visible product.
     */
    private boolean isCheck;
    /**
     * Compared with the first category's id by the "all products" and "latest products" buttons to
     * decide whether to reset the selection and reload.
     */
    private String classifyId = "0";
    /**
     * Holds the sort key sent as "orderby". It starts null, and showOrderBy treats null like the
     * default sort.
     */
    private String orderBy;
    /**
     * Every category's products joined in category order. Index n here is row n in lv_content,
     * which the offset sums in this class depend on.
     */
    private ArrayList<PromotionData> Productlist = new ArrayList<>();
    private int page;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_shop);

        // Views must be bound before the request is sent, because the response callback writes
        // into lv_content and lv_classify.
        initUI();
        getProductList();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called here rather than in onCreate, so the header is fetched again each time the
        // activity returns to the foreground.
        getSellerInfo();
    }

    private void initUI() {

        tv_title = (TextView) findViewById(R.id.tv_layout_title);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        iv_background = (ImageView) findViewById(R.id.iv_self_shop_background);
        iv_head = (ImageView) findViewById(R.id.iv_self_shop_head);
        tv_nickname = (TextView) findViewById(R.id.tv_self_shop_nickname);
        tv_main_product = (TextView) findViewById(R.id.tv_self_shop_main_product);
        rb_level = (RatingBar) findViewById(R.id.rb_self_shop_level);
        tv_comprehensive = (TextView) findViewById(R.id.tv_self_shop_comprehensive);
        tv_sales_volume = (TextView) findViewById(R.id.tv_self_shop_sales_volume);
        tv_price = (TextView) findViewById(R.id.tv_self_shop_price);
        lv_content = (ListView) findViewById(R.id.lv_self_shop_product);
        lv_classify = (ListView) findViewById(R.id.lv_self_shop_classify);

        tv_comprehensive.setOnClickListener(this);
        tv_sales_volume.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        findViewById(R.id.tv_self_shop_all_product).setOnClickListener(this);
        findViewById(R.id.tv_self_shop_latest_product).setOnClickListener(this);
        findViewById(R.id.tv_self_shop_about_shop).setOnClickListener(this);

        // Keeps the category highlight in step with the product list once scrolling stops.
        lv_content.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // isCheck is set only when the user drags, so the idle pass below
                    // re-highlights by position only after a finger scroll. A category tap clears
                    // isCheck first, so its programmatic smooth scroll keeps the tapped category
                    // selected.
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isCheck = true;
                        break;
                    case SCROLL_STATE_IDLE:
                        // After a user scroll, highlight the category containing the first visible product
                        if (isCheck) {
                            // sum is the running end index (exclusive) of category i, and sums is
                            // its start index. For sizes [3,2,4] and firstPosition 4: category 0
                            // covers 0..2, so it is not chosen; category 1 covers 3..4, so it is
                            // selected; category 2 covers 5..8, so it is not chosen.
                            int sum = 0;
                            int sums = 0;
                            int firstPosition = lv_content.getFirstVisiblePosition();
                            for (int i = 0; i < classifyList.size(); i++) {

                                int size = classifyList.get(i).getProductData().size();
                                sum += size;
                                classifyList.get(i).setSelect(false);
                                if (i > 0) {
                                    int size2 = classifyList.get(i - 1).getProductData().size();
                                    sums += size2;
                                    if (firstPosition >= sums && firstPosition < sum) {
                                        classifyList.get(i).setSelect(true);
                                    } else {
                                        classifyList.get(i).setSelect(false);
                                    }

                                } else {
                                    if (sum > firstPosition) {
                                        classifyList.get(i).setSelect(true);
                                    } else {
                                        classifyList.get(i).setSelect(false);
                                    }
                                }
                            }

                        }
                        // These end checks run on every idle state, even without a drag. They
                        // override the position-based choice so the last or first category is
                        // highlighted when the list touches that end.
                        int lastPosition = lv_content.getLastVisiblePosition();
                        int firstPosition = lv_content.getFirstVisiblePosition();
                        // When the last product row is visible, the last category is selected and
                        // the category list scrolls so that its row is at the top.
                        if (Productlist.size() - 1 == lastPosition) {

                            for (ClassifyBean classifyBean : classifyList) {
                                classifyBean.setSelect(false);
                            }
                            int size = classifyList.size();
                            classifyList.get(size - 1).setSelect(true);
                            lv_classify.smoothScrollToPositionFromTop(size - 1, 0);
                        }
                        // Checked after the bottom case. If the whole list fits on screen, both
                        // apply and the first category wins.
                        if (firstPosition == 0) {
                            for (ClassifyBean classifyBean : classifyList) {
                                classifyBean.setSelect(false);
                            }

                            classifyList.get(0).setSelect(true);
                            lv_classify.smoothScrollToPositionFromTop(0, 0);
                        }


                        // Only the category list is redrawn. The product rows do not depend on the
                        // select flags.
                        classifyAdapter.notifyDataSetChanged();
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // A tapped category scrolls the product list to that category's first product and
        // highlights the tapped category directly.
        lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so the idle event at the end of the smooth scroll below does not
                // move the highlight to a different category.
                isCheck = false;
                for (ClassifyBean classifyBean : classifyList) {
                    classifyBean.setSelect(false);
                }
                // Scroll the product list to the first product of the chosen category
                int num = 0;
                // Adds up the sizes of all categories before the tapped one. For sizes [3,2,4],
                // tapping position 2 gives num = 3 + 2 = 5, the index of that category's first
                // product.
                for (int i = 0; i < position; i++) {
                    int size = classifyList.get(i).getProductData().size();
                    num += size;

                }
                lv_content.smoothScrollToPositionFromTop(num, 0);
                classifyList.get(position).setSelect(true);
                classifyAdapter.notifyDataSetChanged();

                adapter.notifyDataSetChanged();
            }
        });


    }

    /**
     * Posts the stored seller id and fills the header from the "result" object when "code" is 0.
     * Any other code, or a failed request, leaves the header as it was.
     */
    private void getSellerInfo() {

        String url = "http://www.shop.example//app/get_SellerInfo";
        RequestParams params = new RequestParams();
        params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
        // The handler runs after the activity has drawn. Every view it writes to was bound in
        // initUI.
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                String string = new String(responseBody);
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(string);
                    int code = jsonObject1.optInt("code", -1);
                    if (code == 0) {

                        JSONObject jsonObject = jsonObject1.getJSONObject("result");

                        int seller_grade = jsonObject.optInt("seller_grade");
                        String business;
                        // isNull is true for both a missing key and an explicit JSON null, so
                        // either case gives an empty string for display.
                        if (jsonObject.isNull("business")){
                            business = "";
                        }else {
                            business = jsonObject.optString("business");
                        }

                        String true_name;
                        if(jsonObject.isNull("true_name")){
                            true_name = "";
                        }else {
                            true_name = jsonObject.optString("true_name");
                        }
                        String seller_name;
                        if(jsonObject.isNull("seller_name")){
                            seller_name = "";
                        }else {
                            seller_name = jsonObject.optString("seller_name");
                        }


                        jsonObject.optString("id");
                        // The image paths in the response are joined to the host prefix here. An
                        // absent field still produces a URL made of the prefix alone.
                        String head_img = "http://www.shop.example/" + jsonObject.optString("head_img");
                        String logo_img = "http://www.shop.example/" + jsonObject.optString("logo_img");

                        tv_main_product.setText(business);
                        rb_level.setRating(seller_grade);

                        // The returned object is not used, but this call throws JSONException if
                        // "user_info" is absent. The catch then skips the name and images, while
                        // the business text and rating set above remain.
                        jsonObject.getJSONObject("user_info");
                        // The real name takes priority for both the header and the title bar. The
                        // seller name is shown only when the real name is empty.
                        if (!TextUtils.isEmpty(true_name)) {
                            tv_nickname.setText(true_name);
                            tv_title.setText(true_name);
                        } else {
                            tv_nickname.setText(seller_name);
                            tv_title.setText(seller_name);
                        }
                        tv_main_product.setText("主营：" + business);
                        // A failed background load falls back to default_bg. The logo goes through
                        // GlideCircleTransform, and no error image is set for it.
                        Glide.with(SelfShopActivity.this).load(head_img).error(R.drawable.default_bg).into(iv_background);
                        Glide.with(SelfShopActivity.this).load(logo_img).transform(new GlideCircleTransform(SelfShopActivity.this)).into(iv_head);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

            }
        });
    }

    /**
     * Requests the seller's goods grouped by category, using the current orderBy. On code 0 it
     * rebuilds classifyList and Productlist from scratch and refreshes both adapters.
     */
    private void getProductList() {

        String url = "http://www.shop.example//app/get_GoodsListBySid";
        RequestParams params = new RequestParams();
        params.put("seller_id", SharedPreUtils.getString("share_seller_id"));
        params.put("user_id", SharedPreUtils.getString("share_user_id"));
        params.put("orderby", orderBy);

        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                String string = new String(responseBody);
                JSONObject jsonObject1 = null;

                try {
                    jsonObject1 = new JSONObject(string);
                    int code = jsonObject1.optInt("code", -1);
                    if (code == 0) {
                        // Both lists are cleared only after a successful code, so a failed or
                        // rejected request keeps the previous contents on screen.
                        classifyList.clear();

                        Productlist.clear();
                        // getJSONArray throws if "result" is missing. That leads to the catch, and
                        // both lists stay empty until the next successful load.
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("result");
                        if (jsonArray1 != null) {
                            for (int i = 0; i < jsonArray1.length(); i++) {

                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                ClassifyBean classifyBean = new ClassifyBean();
                                classifyBean.setName(jsonObject.optString("name"));
                                classifyBean.setId(jsonObject.optString("id"));
                                ArrayList<PromotionData> promotionlist = new ArrayList<>();
                                // optJSONArray returns null for a category without "goods_list".
                                // Such a category is still added, with an empty sublist, so it has
                                // zero rows in the product list.
                                JSONArray jsonArray = jsonObject.optJSONArray("goods_list");
                                if (jsonArray != null) {

                                    for (int j = 0; j < jsonArray.length(); j++) {

                                        JSONObject goodsObject = jsonArray.getJSONObject(j);
                                        PromotionData promotionData = new PromotionData();
                                        promotionData.setId(goodsObject.optString("id"));
                                        promotionData.setName(goodsObject.optString("name"));
                                        promotionData.setImg("http://www.shop.example/" + goodsObject.optString("img"));
                                        promotionData.setMarket_price(goodsObject.optString("market_price"));
                                        promotionData.setSell_price(goodsObject.optString("sell_price"));
                                        promotionData.setStore_nums(goodsObject.optString("store_nums"));
                                        promotionData.setIs_favorite(goodsObject.optInt("is_favorite"));
                                        promotionData.setUnit(goodsObject.optString("unit"));
                                        promotionData.setWeight(goodsObject.optString("weight"));

                                        promotionlist.add(promotionData);
                                    }
                                }

                                classifyBean.setProductData(promotionlist);
                                // Appending each sublist right after its category keeps
                                // Productlist in category order. The offset sums in the scroll,
                                // tap and title code rely on this order.
                                Productlist.addAll(promotionlist);
                                classifyList.add(classifyBean);

                            }
                        }
                        showList();
                        showClassify();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The progress dialog is hidden in finally, so it closes whether parsing
                    // succeeds, throws or returns a non-zero code. onFailure hides it too.
                    MyProgressDialog.dialogHide();
                }

            }

            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                MyProgressDialog.dialogHide();
            }
        });
    }

    /**
     * The adapter is created and attached only once. Later loads refresh it in place, because it
     * reads Productlist directly.
     */
    private void showList() {

        if (adapter == null) {
            adapter = new ProductListAdapter();
            lv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each row of Productlist, and each row shows its category's title if it is the first
     * product of that category.
     */
    class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Productlist.size();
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
            // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(SelfShopActivity.this).inflate(R.layout.item_shop_product_list, null);

                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_img);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_shop_product_name);
                holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_item_shop_product_stock);
                holder.tv_price_now = (TextView) convertView.findViewById(R.id.tv_item_shop_product_price_now);
                holder.tv_price_original = (TextView) convertView.findViewById(R.id.tv_item_shop_product_price_original);
                // Set only when a row is first inflated. The strike-through stays on the recycled
                // view, so it is not set again on rebind.
                holder.tv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_add);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_item_shop_product_subtract);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_shop_class_title);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_item_shop_product_number);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add, subtract and count controls in the shared row layout are hidden on every
            // bind, so no recycled row shows them on this screen.
            holder.iv_add.setVisibility(View.GONE);
            holder.iv_del.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.GONE);
            holder.tv_name.setText(Productlist.get(position).getName());
            holder.tv_stock.setText("库存：" + Productlist.get(position).getStore_nums());
            holder.tv_price_now.setText("￥" + Productlist.get(position).getSell_price());
            holder.tv_price_original.setText(Productlist.get(position).getMarket_price());

            Glide.with(SelfShopActivity.this).load(Productlist.get(position).getImg()).into(holder.iv_img);

            // A new listener is set on every bind so that a recycled view opens the product it now
            // shows. The listener uses the final position captured for that bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelfShopActivity.this, ProductDetailActivity.class);
                    intent.putExtra("id", Productlist.get(position).getId());
                    startActivity(intent);
                }
            });

            // The title view must be set on every bind, visible or gone, or a recycled row would
            // keep a previous category's header.
            setTitles(position, holder.tv_title);
            return convertView;
        }

        // Shows the category title above the first product of each category
        private int setTitles(final int position, TextView tv_title) {
            int sum = 0;
            for (int i = 0; i < classifyList.size(); i++) {
                if (i == 0) {
                    if (position == 0) {

                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(classifyList.get(i).getName());
                        return 0;
                    }
                } else {
                    int size = classifyList.get(i - 1).getProductData().size();
                    sum += size;
                    if (sum == position) {
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(classifyList.get(i).getName());
                        return i;
                    }
                }
            }
            tv_title.setVisibility(View.GONE);
            return -1;
        }


        class ViewHolder {
            public ImageView iv_img, iv_add, iv_del;
            public TextView tv_price_original, tv_price_now, tv_stock, tv_name, tv_title, tv_num;
        }

    }

    /**
     * Like showList, it creates the adapter once and later only calls notifyDataSetChanged,
     * because the adapter reads classifyList directly.
     */
    private void showClassify() {

        if (classifyAdapter == null) {
            classifyAdapter = new ClassifyListAdapter();
            lv_classify.setAdapter(classifyAdapter);
        } else {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws each category name in a colour chosen from its select flag. It has no holder and looks
     * the text view up on every bind.
     */
    class ClassifyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classifyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Resources resources = getResources();

            if (convertView == null) {
                convertView = LayoutInflater.from(SelfShopActivity.this).inflate(R.layout.item_classify_list, null);
            }
            TextView tv_classify = (TextView) convertView.findViewById(R.id.tv_item_classify_name);

            tv_classify.setText(classifyList.get(position).getName());

            if (classifyList.get(position).isSelect()) {
                tv_classify.setTextColor(resources.getColor(R.color.blue_theme));
            } else {
                tv_classify.setTextColor(Color.parseColor("#201D1D"));
            }

            return convertView;
        }

    }

    /**
     * Resets all three sort labels to the default colour, then colours one as active. Null and
     * unrecognised keys such as "new_asc" fall to the else branch and highlight the default sort
     * label.
     */
    private void showOrderBy() {

        tv_comprehensive.setTextColor(Color.parseColor("#888888"));
        tv_sales_volume.setTextColor(Color.parseColor("#888888"));
        tv_price.setTextColor(Color.parseColor("#888888"));

        if (TextUtils.equals(orderBy, "")) {
            tv_comprehensive.setTextColor(Color.parseColor("#F53923"));
        } else if (TextUtils.equals(orderBy, "saler_desc")) {
            tv_sales_volume.setTextColor(Color.parseColor("#F53923"));
        } else if (TextUtils.equals(orderBy, "price_asc")) {
            tv_price.setTextColor(Color.parseColor("#F53923"));
            // The arrow icon on the price label switches between rang_down for ascending and
            // rang_up for descending.
            tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_down, 0);
        } else if (TextUtils.equals(orderBy, "price_desc")) {
            tv_price.setTextColor(Color.parseColor("#F53923"));
            tv_price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.rang_up, 0);
        } else {
            tv_comprehensive.setTextColor(Color.parseColor("#F53923"));
        }
    }

    /**
     * Handles the back button, the three sort labels and the three shop tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.tv_self_shop_comprehensive: //综合排序
                // The list is reloaded only when the sort actually changes, so tapping the active
                // label again sends no request.
                if (!"".equals(orderBy)) {
                    page = 0;
                    orderBy = "";
                    getProductList();
                    showOrderBy();
                }
                break;
            case R.id.tv_self_shop_sales_volume://销量排序
                if (!"saler_desc".equals(orderBy)) {
                    page = 0;
                    orderBy = "saler_desc";
                    getProductList();
                    showOrderBy();
                }
                break;
            case R.id.tv_self_shop_price: //价格排序
                // Every tap on price sends a request and alternates the direction. Starting from
                // any other sort, taps give price_asc, then price_desc, then price_asc again.
                if (!"price_asc".equals(orderBy)) {
                    orderBy = "price_asc";
                } else {
                    orderBy = "price_desc";
                }
                page = 0;
                getProductList();
                showOrderBy();
                break;
            // Resets the sort to default, then selects the first category if classifyId does not
            // match it. Each of these steps can send its own request.
            case R.id.tv_self_shop_all_product://全部商品
                if (!"".equals(orderBy)) {
                    page = 0;
                    orderBy = "";
                    getProductList();
                    showOrderBy();
                }
                // This check reads classifyList as it is now, before the reload requested above
                // has replaced it.
                if (classifyList.size() > 0) {
                    if (!TextUtils.equals(classifyId, classifyList.get(0).getId())) {
                        for (ClassifyBean classifyBean : classifyList) {
                            classifyBean.setSelect(false);
                        }
                        classifyList.get(0).setSelect(true);
                        showClassify();
                        classifyId = classifyList.get(0).getId();
                        page = 0;
                        getProductList();
                    }
                }
                break;
            // Works the same as the "all products" tab, except that it sorts by "new_asc", which
            // showOrderBy shows as the default label.
            case R.id.tv_self_shop_latest_product://最新商品
                if (!"new_asc".equals(orderBy)) {
                    page = 0;
                    orderBy = "new_asc";
                    getProductList();
                    showOrderBy();
                }
                if (classifyList.size() > 0) {
                    if (!TextUtils.equals(classifyId, classifyList.get(0).getId())) {
                        for (ClassifyBean classifyBean : classifyList) {
                            classifyBean.setSelect(false);
                        }
                        classifyList.get(0).setSelect(true);
                        showClassify();
                        classifyId = classifyList.get(0).getId();
                        page = 0;
                        getProductList();
                    }
                }
                break;
            case R.id.tv_self_shop_about_shop: //关于店铺
                Intent intent = new Intent(SelfShopActivity.this, SetAboutShopActivity.class);
                startActivity(intent);
                break;
        }
    }
}
