package com.velnono.shengduoduo.fragment;

import android.support.v4.app.Fragment;

// TODO 待实现
public class ClassifyFragment extends Fragment {
}
