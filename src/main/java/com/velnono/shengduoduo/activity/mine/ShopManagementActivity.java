/*
 * Shows the shop management menu and opens the product, order or notice board screen for the
 * tapped entry, while the back arrow closes it. initUI registers the activity as the click
 * listener for all four views, and onClick dispatches on the view id.
 */
package com.velnono.shengduoduo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;

/**
 * Describe：店铺管理
 */

public class ShopManagementActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_management);
        initUI();
    }
    /**
     * Only the back arrow needs to be made visible; the three menu entries are visible in the
     * layout as given and just get the shared listener.
     */
    private void initUI() {
        ((TextView)findViewById(R.id.tv_layout_title)).setText(R.string.shop_center);
        ImageView iv_back = (ImageView)findViewById(R.id.iv_layout_title_left);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        findViewById(R.id.tv_shop_management_product_management).setOnClickListener(this);
        findViewById(R.id.tv_shop_management_order_management).setOnClickListener(this);
        findViewById(R.id.tv_shop_management_notice_board).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each menu case starts its target screen on top of this one without finishing it, so back
        // returns here.
        switch (v.getId()){
            case R.id.iv_layout_title_left:
                finish();
                break;
            case R.id.tv_shop_management_product_management:
                Intent intent=new Intent(ShopManagementActivity.this,ProductManageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_shop_management_order_management:
                Intent intent1=new Intent(ShopManagementActivity.this,OrderManageActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_shop_management_notice_board:
                Intent intent2=new Intent(ShopManagementActivity.this,NoticeBoardActivity.class);
                startActivity(intent2);
                break;

        }
    }
}
