/*
 * 替代服务器：商家：申请、店铺设置、公告、商品管理、订单管理、发货。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class MerchantApi {

	static void register(final Backend b) {
	}
}
