package com.velnono.shengduoduo.activity.other;

import com.velnono.shengduoduo.activity.BaseActivity;

// TODO 待实现
public class RegisterActivity extends BaseActivity {
}
