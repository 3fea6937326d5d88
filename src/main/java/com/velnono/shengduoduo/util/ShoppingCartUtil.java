/*
 * Keeps a per-user shopping cart in shared preferences under "shopping_cart", stored as a Gson
 * list of ShopCartDataBean entries. Each entry pairs a uid with a goods string, a JSON object that
 * maps goods id to quantity. Every method reloads the whole list and finds the entry whose uid
 * equals the saved "share_user_id". The writing methods then edit that entry's goods JSON with
 * org.json and save the whole list back. Nothing is cached between calls, so each call starts from
 * the last saved state.
 */
package com.velnono.shengduoduo.util;

import android.text.TextUtils;

import com.velnono.shengduoduo.bean.ShopCartDataBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartUtil {

    /**
     * 获取购物车商品
     *
     * @return 当前用户的商品 JSON 字符串，没有时为空字符串
     */
    public static String getGoodsStr() {
        String cartStr = SharedPreUtils.getString("shopping_cart");
        String myId = SharedPreUtils.getString("share_user_id");
        Gson gson = new Gson();
        // Gson returns null for a null or empty preference string, so the check below turns a
        // never-saved cart into an empty list.
        ArrayList<ShopCartDataBean> cartList = gson.fromJson(cartStr, new TypeToken<List<ShopCartDataBean>>() {
        }.getType());
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        String goodsStr = "";
        // The first entry whose uid matches wins; TextUtils.equals also treats two null ids as
        // equal.
        for (ShopCartDataBean shopCartDataBean : cartList) {
            if (TextUtils.equals(myId, shopCartDataBean.getUid())) {
                //原商品
                goodsStr = shopCartDataBean.getGoods();
                break;
            }
        }
        // Stays "" when the user has no entry; otherwise it is the raw goods JSON, for example
        // {"7":2}.
        return goodsStr;
    }

    /**
     * 添加商品到购物车
     */
    public static boolean addProductToCart(String goods_id) {
        // Never changed, so the method returns false only when the JSON step throws.
        boolean flag = true;
        String cartStr = SharedPreUtils.getString("shopping_cart");
        String myId = SharedPreUtils.getString("share_user_id");
        Gson gson = new Gson();
        ArrayList<ShopCartDataBean> cartList = gson.fromJson(cartStr, new TypeToken<List<ShopCartDataBean>>() {
        }.getType());
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        boolean flagCart = false;
        ShopCartDataBean shopCartDataBean = null;
        for (ShopCartDataBean shopCartDataBean1 : cartList) {
            if (TextUtils.equals(myId, shopCartDataBean1.getUid())) {
                flagCart = true;
                shopCartDataBean = shopCartDataBean1;
                break;//退出，方法内的flagCart保持为true
            }
        }
        // The new entry for this user is saved only if the JSON edit below succeeds, since the
        // catch returns before putString.
        if (!flagCart) {
            //购物车没有我
            shopCartDataBean = new ShopCartDataBean();
            shopCartDataBean.setUid(myId);
            cartList.add(shopCartDataBean);
        }
        // 已有用户，添加商品。
        String goodsJsonStr = shopCartDataBean.getGoods();
        try {
            JSONObject goodsJsonObject;
            if (TextUtils.isEmpty(goodsJsonStr)) {
                goodsJsonObject = new JSONObject();
            } else {
                goodsJsonObject = new JSONObject(goodsJsonStr);
            }
            // isNull is true both for a missing key and for a JSON null value, so either starts at
            // 1. For example, {"7":2} with "7" becomes {"7":3}, and with "9" becomes
            // {"7":2,"9":1}.
            if (goodsJsonObject.isNull(goods_id)) {
                //原来的商品集合中没有，默认为1
                goodsJsonObject.put(goods_id, 1);
            } else {
                //原来的商品集合中已有，取原值加1
                int goods_num = goodsJsonObject.getInt(goods_id);
                goodsJsonObject.put(goods_id, goods_num + 1);
            }
            shopCartDataBean.setGoods(goodsJsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        // The whole list is written back, so other users' entries are kept as they were.
        SharedPreUtils.putString("shopping_cart", gson.toJson(cartList));
        return flag;
    }

    /**
     * 从购物车减少一个商品
     */
    public static boolean reduceProductToCart(String goods_id) {
        //默认操作失败
        boolean flag = false;
        String cartStr = SharedPreUtils.getString("shopping_cart");
        String myId = SharedPreUtils.getString("share_user_id");
        Gson gson = new Gson();
        ArrayList<ShopCartDataBean> cartList = gson.fromJson(cartStr, new TypeToken<List<ShopCartDataBean>>() {
        }.getType());
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        boolean flagCart = false;
        ShopCartDataBean shopCartDataBean = null;
        for (ShopCartDataBean shopCartDataBean1 : cartList) {
            if (TextUtils.equals(myId, shopCartDataBean1.getUid())) {
                flagCart = true;
                shopCartDataBean = shopCartDataBean1;
                break;//退出，方法内的flagCart保持为true
            }
        }
        // With no entry for this user nothing is written and false is returned.
        if (flagCart) {
            //购物车有我，对商品数量减一
            String goodsJsonStr = shopCartDataBean.getGoods();
            try {
                JSONObject goodsJsonObject;
                if (TextUtils.isEmpty(goodsJsonStr)) {
                    goodsJsonObject = new JSONObject();
                } else {
                    goodsJsonObject = new JSONObject(goodsJsonStr);
                }
                // has() is true for a key holding JSON null, and getInt then throws, which leads
                // to false.
                if (!goodsJsonObject.has(goods_id)) {
                    //没有该商品数据，无需减少
                    return false;
                } else {
                    //原有商品数据
                    int goods_num = goodsJsonObject.getInt(goods_id);
                    // Quantity never drops below 1: {"7":3} becomes {"7":2}, while {"7":1} stays
                    // {"7":1} but still counts as success and is saved. Only deleteProductFromCart
                    // removes a key.
                    if (goods_num > 1) {
                        //数量大于1，依旧放入数据
                        goodsJsonObject.put(goods_id, goods_num - 1);
                    } else {
                        //数量不大于1，保持为1
                        goodsJsonObject.put(goods_id, 1);
                    }
                    shopCartDataBean.setGoods(goodsJsonObject.toString());
                    flag = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return false;
            }
            // Reached only after a successful change, since both failure paths return first.
            SharedPreUtils.putString("shopping_cart", gson.toJson(cartList));
        }
        return flag;
    }

    /**
     * 从购物车删除一个商品
     */
    public static boolean deleteProductFromCart(String goods_id) {
        //默认删除失败
        boolean flag = false;
        String cartStr = SharedPreUtils.getString("shopping_cart");
        String myId = SharedPreUtils.getString("share_user_id");
        Gson gson = new Gson();
        ArrayList<ShopCartDataBean> cartList = gson.fromJson(cartStr, new TypeToken<List<ShopCartDataBean>>() {
        }.getType());
        if (cartList == null) {
            cartList = new ArrayList<>();
        }
        boolean flagCart = false;
        ShopCartDataBean shopCartDataBean = null;
        for (ShopCartDataBean shopCartDataBean1 : cartList) {
            if (TextUtils.equals(myId, shopCartDataBean1.getUid())) {
                flagCart = true;
                shopCartDataBean = shopCartDataBean1;
                break;//退出，方法内的flagCart保持为true
            }
        }
        if (flagCart) {
            //购物车有我，删除商品
            String goodsJsonStr = shopCartDataBean.getGoods();
            try {
                JSONObject goodsJsonObject;
                if (TextUtils.isEmpty(goodsJsonStr)) {
                    goodsJsonObject = new JSONObject();
                } else {
                    goodsJsonObject = new JSONObject(goodsJsonStr);
                }
                // A missing id returns false before anything is saved.
                if (!goodsJsonObject.has(goods_id)) {
                    //没有该商品数据，无需删除
                    return false;
                } else {
                    //原有商品数据
                    goodsJsonObject.remove(goods_id);
                    shopCartDataBean.setGoods(goodsJsonObject.toString());
                    flag = true;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return false;
            }
            SharedPreUtils.putString("shopping_cart", gson.toJson(cartList));
        }
        return flag;
    }
}
