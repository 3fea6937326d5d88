/*
 * Hosts ShoppingCartFragment in a plain activity so the cart can be opened as its own screen.
 */
package com.velnono.shengduoduo.activity.classify;

import android.os.Bundle;

import com.velnono.shengduoduo.R;
import com.velnono.shengduoduo.activity.BaseActivity;
import com.velnono.shengduoduo.fragment.ShoppingCartFragment;

/**
 * 单独打开的购物车（商品详情、商品列表、采购大厅的购物车按钮）：装着 ShoppingCartFragment。
 * 片段发起的结算（请求码 101）结果由 FragmentActivity 转回给片段，下了单的商品随后移出购物车。
 */
public class ShoppingCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the existing one from savedInstanceState and a second add would stack a
		// duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_shopping_cart_content, new ShoppingCartFragment()).commit();
		}
	}
}
