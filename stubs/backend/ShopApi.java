/*
 * 替代服务器：商品详情、店铺、收藏、购物车与店铺优惠。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class ShopApi {

	static void register(final Backend b) {
	}
}
