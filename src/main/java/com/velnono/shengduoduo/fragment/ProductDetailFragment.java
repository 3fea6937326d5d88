/*
 * Shows a product's text description and a grid of pictures; the data is pushed in through setInfo
 * rather than fetched here. setInfo may arrive before or after the views exist, so showInfo checks
 * each view for null and onResume calls it again, letting whichever happens last fill the screen.
 * PictureGridAdapter reads imgList directly. Tapping a picture opens ImagePagerActivity at that
 * index with the whole list.
 */
package com.velnono.shengduoduo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.util.GlideRoundTransform;
import com.velnono.shengduoduo.util.ScreenUtils;
import com.velnono.shengduoduo.view.ScrollDisabledGridView;
import com.velnono.shengduoduo.view.photoview.ImagePagerActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ProductDetailFragment extends Fragment {
    private View rootView;
    private Activity mActivity;

    private TextView tv_describe;
    private ScrollDisabledGridView gv_picture;

    private String content;
    /**
     * Starts empty so the grid can be bound before setInfo is called. setInfo replaces the
     * reference, and the adapter reads the field on every call.
     */
    private ArrayList<String> imgList = new ArrayList<String>();

    private PictureGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_detail, null);
            mActivity = getActivity();
            initUI();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initUI() {
        tv_describe = (TextView) rootView.findViewById(R.id.tv_fragment_product_detail_describe);
        gv_picture = (ScrollDisabledGridView) rootView.findViewById(R.id.gv_fragment_product_detail_picture);
    }

    @Override
    public void onResume() {
        super.onResume();

        showInfo();
    }

    public void setInfo(String text, ArrayList<String> imgList) {
        content = text;
        // Stores the caller's list itself, not a copy, so later changes to it appear on the next
        // redraw.
        this.imgList = imgList;
        showInfo();
    }

    private void showInfo() {
        if (tv_describe != null) {
            // Empty text or the literal string "null" leaves the previous description in place.
            if (!TextUtils.isEmpty(content) && !"null".equals(content)) {
                tv_describe.setText(content);
            }
        }
        if (gv_picture != null) {
            if (adapter == null) {
                adapter = new PictureGridAdapter();
                gv_picture.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class PictureGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public String getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call builds a new ImageView and ignores convertView, so nothing is recycled.
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            // Height follows screen width at 17/64 with integer division: a 1080-pixel-wide screen
            // gives 1080*17/64 = 286.
            params.height = ScreenUtils.getScreenWidth(mActivity) * 17 / 64;
            imageView.setLayoutParams(params);
            Glide.with(ProductDetailFragment.this).load(getItem(position))
                    .transform(new GlideRoundTransform(mActivity, 5)).into(imageView);
            // position is final so the listener can capture it. The listener reads the imgList
            // field at tap time, not when the row was built.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    imageBrower(position, imgList);
                }
            });
            return imageView;
        }

    }
    /**
     * 打开图片查看器
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        // The list is sent as a serializable extra under "image_urls" and the start index under
        // "image_index"; the viewer has to read the same keys.
        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }
}
