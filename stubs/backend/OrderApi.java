/*
 * 替代服务器：下单与支付：默认地址、配送方式、优惠、生成订单、余额支付、支付网关回调。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class OrderApi {

	static void register(final Backend b) {
	}
}
