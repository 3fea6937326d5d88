/*
 * 替代服务器：账户：登录、注册、验证码、密码、个人信息、收货地址、消息。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class UserApi {

	static void register(final Backend b) {
	}
}
