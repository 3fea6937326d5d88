package com.velnono.shengduoduo.activity.classify;

import com.velnono.shengduoduo.activity.BaseActivity;

// TODO 待实现
public class ShoppingCartActivity extends BaseActivity {
}
