package com.velnono.shengduoduo.activity.mine;

import com.velnono.shengduoduo.activity.BaseActivity;

// TODO 待实现
public class ShopClassifyActivity extends BaseActivity {
}
