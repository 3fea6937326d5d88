/*
 * 替代服务器：我的订单：列表、数量、详情、取消、催发货、确认收货、删除、评价、退款、物流。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class MyOrderApi {

	static void register(final Backend b) {
	}
}
