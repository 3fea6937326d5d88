package com.velnono.shengduoduo.wxapi;

import com.velnono.shengduoduo.activity.BaseActivity;

// TODO 待实现
public class WXPayEntryActivity extends BaseActivity {
}
