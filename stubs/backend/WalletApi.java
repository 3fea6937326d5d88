/*
 * 替代服务器：钱包：余额、账单、充值、提现、银行卡。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class WalletApi {

	static void register(final Backend b) {
	}
}
