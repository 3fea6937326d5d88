package com.velnono.shengduoduo.activity.homepage;

import com.velnono.shengduoduo.activity.BaseActivity;

// TODO 待实现
public class BrandListActivity extends BaseActivity {
}
