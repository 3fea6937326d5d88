/*
 * Shows one refund's details, identified by the rid extra sent from the refund list. onCreate
 * binds the views and calls initData, which posts rid and fills in the shop, state, explanation,
 * order number, time and the computed refund amount. The refund reason arrives only as a key, so a
 * second request, getRefundsStatusText, is chained after the first succeeds. It loads the
 * key-to-text maps and shows the text whose key matches. The order_id from the first response is
 * what the logistics button passes to EMSActivity.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.util.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_state_title;

    /**
     * Holds the launching intent at first, then is reused for the logistics intent when that
     * button is tapped.
     */
    private Intent intent;

    private String rid;
    /**
     * Null until the detail response arrives, so tapping the logistics button earlier passes a
     * null orderId extra.
     */
    private String order_id;

    private TextView tv_shop;//店铺名称
    private TextView tv_state;//退款状态
    private TextView tv_money_buy;//购买金额
    private TextView tv_money_refund;//退款金额
    private TextView tv_reason;//退款原因
    private TextView tv_explanation;//退款说明
    private TextView tv_order_number;//订单号
    private TextView tv_refund_number;//退款编号
    private TextView tv_apply_time;//申请时间

    /**
     * Option lists rebuilt by getRefundsStatusText from the server's key/value maps. Each list is
     * cleared before refilling, so repeated loads don't duplicate entries.
     */
    private ArrayList<RefundOptionBean> serviceList = new ArrayList<>();
    private ArrayList<RefundOptionBean> stateList = new ArrayList<>();
    private ArrayList<RefundOptionBean> reasonList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);

        intent = getIntent();

        // Set by RefundActivity from the tapped row's id; it is the only parameter of the detail
        // request.
        rid = intent.getStringExtra("rid");

        iniUI();

        initData();
    }

    private void iniUI(){
        TextView tv_title=(TextView) findViewById(R.id.tv_layout_title);
        tv_title.setText("退款详情");
        ImageView iv_back=(ImageView) findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_state_title = (TextView) findViewById(R.id.tv_refund_detail_title_state);
        tv_shop = (TextView) findViewById(R.id.tv_refund_detail_shop);
        tv_state = (TextView) findViewById(R.id.tv_refund_detail_state);
        tv_money_buy = (TextView) findViewById(R.id.tv_refund_detail_money_buy);
        tv_money_refund = (TextView) findViewById(R.id.tv_refund_detail_money_refund);
        tv_reason = (TextView) findViewById(R.id.tv_refund_detail_reason);
        tv_explanation = (TextView) findViewById(R.id.tv_refund_detail_explanation);
        tv_order_number = (TextView) findViewById(R.id.tv_refund_detail_order_number);
        tv_refund_number = (TextView) findViewById(R.id.tv_refund_detail_refund_number);
        tv_apply_time = (TextView) findViewById(R.id.tv_refund_detail_apply_time);

        // The logistics button shares onClick with the back arrow.
        findViewById(R.id.btn_refund_detail_look_btn).setOnClickListener(this);

    }

    private void initData(){
        String url = "http://www.shop.example//app/get_UserRefundsInfo";
        RequestParams params = new RequestParams();
        params.put("rid",rid);
        HttpClientUtil.getInstance(RefundDetailActivity.this).post(RefundDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject jobj = new JSONObject(result);
                    int code = jobj.optInt("code",-1);
                    if(code == 0){
                        JSONObject resultobj = jobj.getJSONObject("result");
                        if(resultobj != null){
                            String true_name = resultobj.optString("true_name");
                            int pay_status = resultobj.optInt("pay_status");
                            String content = resultobj.optString("content");
                            String cause = resultobj.optString("cause");
                            String time = resultobj.optString("time");
                            String order_no = resultobj.optString("order_no");
                            order_id = resultobj.optString("order_id");
                            // The amount is unit price times count, rounded to two decimals; e.g.
                            // 19.9 × 3 gives "59.70". A missing real_price makes optDouble return
                            // NaN, which formats as "NaN".
                            double real_price = resultobj.optDouble("real_price");
                            int goods_nums = resultobj.optInt("goods_nums");
                            String refund_money = String.format("%.2f", real_price*goods_nums);

                            tv_shop.setText(true_name);
                            //退款状态[0申请退款 1退款失败 2退款成功]
                            if(pay_status == 0){
                                tv_state.setText("申请退款");
                                tv_state_title.setText("申请退款");
                            }else if(pay_status==1){
                                tv_state.setText("退款失败");
                                tv_state_title.setText("退款失败");
                            }else if(pay_status==2){
                                tv_state.setText("退款成功");
                                tv_state_title.setText("退款成功");
                            }

                            tv_explanation.setText(content);
                            tv_order_number.setText(order_no);
                            tv_apply_time.setText(time);
                            tv_money_refund.setText(refund_money);

                            // The reason text needs the cause key from this response, so the
                            // lookup request starts only here, after a successful detail load.
                            getRefundsStatusText(cause);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves every view unchanged.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.btn_refund_detail_look_btn://查看物流

                intent = new Intent(this,EMSActivity.class);
                intent.putExtra("orderId",order_id);
                startActivity(intent);

                break;
        }
    }

    /**
     * One option: id is the JSON key and name is its display text.
     */
    class RefundOptionBean{
        String id;
        String name;
    }


    /**
     * cause is the key from the detail response. It is compared with each key of the cause map,
     * and the matching text goes into tv_reason. If no key matches, tv_reason keeps whatever it
     * showed before.
     */
    private void getRefundsStatusText(final String cause){
        //获取申请售后原因，货物状态，退款原因 接口
        String url = "http://www.shop.example//app/get_OrderRefundsStatusText";
        // Posted without parameters, so the response does not depend on this refund.
        HttpClientUtil.getInstance(RefundDetailActivity.this).post(RefundDetailActivity.this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                try {
                    JSONObject jobj = new JSONObject(result);
                    int code = jobj.optInt("code",-1);
                    if(code == 0){
                        JSONObject resultobj = jobj.getJSONObject("result");
                        if(resultobj != null){

                            // getJSONObject throws JSONException if a section is missing. That
                            // ends parsing here and leaves the later lists and tv_reason unfilled.
                            JSONObject serviceobj = resultobj.getJSONObject("request");
                            if(serviceobj != null){
                                serviceList.clear();
                                Iterator<String> iterator = serviceobj.keys();
                                while (iterator.hasNext()){
                                    RefundOptionBean refundOptionBean = new RefundOptionBean();
                                    refundOptionBean.id = iterator.next();
                                    refundOptionBean.name = serviceobj.optString(refundOptionBean.id);
                                    serviceList.add(refundOptionBean);
                                }
                            }

                            JSONObject  stateobj= resultobj.getJSONObject("goods_status");
                            if(stateobj != null){
                                stateList.clear();
                                Iterator<String> iterator = stateobj.keys();
                                while (iterator.hasNext()){
                                    RefundOptionBean refundOptionBean = new RefundOptionBean();
                                    refundOptionBean.id = iterator.next();
                                    refundOptionBean.name = stateobj.optString(refundOptionBean.id);
                                    stateList.add(refundOptionBean);
                                }
                            }

                            JSONObject reasonobj = resultobj.getJSONObject("cause");
                            if(reasonobj != null){
                                reasonList.clear();
                                Iterator<String> iterator = reasonobj.keys();
                                while (iterator.hasNext()){
                                    RefundOptionBean refundOptionBean = new RefundOptionBean();
                                    refundOptionBean.id = iterator.next();
                                    refundOptionBean.name = reasonobj.optString(refundOptionBean.id);
                                    reasonList.add(refundOptionBean);
                                    // Uses String equals, so a key matches only as identical text;
                                    // e.g. "3" matches "3" but not "03".
                                    if(refundOptionBean.id.equals(cause)){
                                        tv_reason.setText(refundOptionBean.name);
                                    }
                                }
                            }
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

}
