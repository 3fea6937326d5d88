/*
 * 替代服务器：账户：登录、注册、验证码、密码、个人信息、收货地址、消息。
 * 短信验证码不真发，写进服务器日志（充当短信网关）："短信 <手机号> <类型> <验证码>"。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import static backend.Backend.*;

class UserApi {

	/** 验证码有效期：10 分钟 */
	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final Random RANDOM = new Random();

	static void register(final Backend b) {
		b.on("login", r -> {
			JsonObject u = b.find("users", "mobile", r.param("mobile"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (!str(u, "password").equals(r.param("password"))) {
				return fail("密码错误");
			}
			JsonObject seller = approvedSeller(b, str(u, "id"));
			JsonObject o = new JsonObject();
			o.addProperty("user_id", str(u, "id"));
			o.addProperty("username", str(u, "username"));
			o.addProperty("seller_id", seller == null ? "" : str(seller, "id"));
			o.addProperty("password_pay", str(u, "password_pay"));
			return ok("登录成功", o);
		});

		b.on("get_MobileCode", r -> {
			String mobile = r.param("mobile", "");
			String type = r.param("type", "");
			JsonObject u = b.find("users", "mobile", mobile);
			if (!mobile.matches("1\\d{10}")) {
				return fail("手机号码不正确");
			}
			if ("REGISTER".equals(type) ? u != null : u == null) {
				return fail(u == null ? "该手机号未注册" : "该手机号已注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			Iterator<JsonElement> it = b.table("mobile_codes").iterator();
			while (it.hasNext()) {
				JsonObject c = it.next().getAsJsonObject();
				if (mobile.equals(str(c, "mobile")) && type.equals(str(c, "type"))) {
					it.remove();
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("mobile", mobile);
			c.addProperty("type", type);
			c.addProperty("code", code);
			c.addProperty("expire", System.currentTimeMillis() + CODE_LIFE);
			b.table("mobile_codes").add(c);
			b.log.add("短信 " + mobile + " " + type + " " + code);
			JsonObject o = ok("发送成功", new JsonObject());
			o.addProperty("sessionId", mobile + "_" + type);
			return o;
		});

		b.on("add_User", r -> {
			String mobile = r.param("mobile", "");
			String pwd = r.param("password", "");
			if (b.find("users", "mobile", mobile) != null) {
				return fail("该手机号已注册");
			}
			if (pwd.isEmpty() || !pwd.equals(r.param("password2"))) {
				return fail("两次密码不一致");
			}
			if (!useCode(b, mobile, "REGISTER", r.param("code"))) {
				return fail("验证码错误或已过期");
			}
			JsonObject u = new JsonObject();
			u.addProperty("id", b.nextId("users"));
			u.addProperty("username", mobile);
			u.addProperty("mobile", mobile);
			u.addProperty("password", pwd);
			for (String k : new String[] {"password_pay", "true_name", "head_ico", "contact_addr", "province", "city",
					"area", "take_fromtime", "take_totime"}) {
				u.addProperty(k, "");
			}
			u.addProperty("sex", "1");
			u.addProperty("balance", "0.00");
			u.addProperty("point", "0");
			b.table("users").add(u);
			return ok("注册成功", new JsonObject());
		});

		b.on("set_UserPassByForget", r -> {
			JsonObject u = b.find("users", "mobile", r.param("mobile"));
			String pwd = r.param("password", "");
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (pwd.isEmpty() || !pwd.equals(r.param("password2"))) {
				return fail("两次密码不一致");
			}
			if (!useCode(b, r.param("mobile"), "FORGETPASS", r.param("code"))) {
				return fail("验证码错误或已过期");
			}
			u.addProperty("password", pwd);
			return ok("密码修改成功", new JsonObject());
		});

		b.on("set_UserPass", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			String pwd = r.param("pass", "");
			if (u == null) {
				return fail("用户不存在");
			}
			if (!str(u, "password").equals(r.param("oldpass"))) {
				return fail("旧密码错误");
			}
			if (pwd.isEmpty() || !pwd.equals(r.param("repwd"))) {
				return fail("两次新密码不一致");
			}
			u.addProperty("password", pwd);
			return ok("修改成功", new JsonObject());
		});

		b.on("set_UserPayPass", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null || !str(u, "mobile").equals(r.param("mobile"))) {
				return fail("手机号码与账户不符");
			}
			if (r.param("pass", "").isEmpty()) {
				return fail("请输入新密码");
			}
			if (!useCode(b, r.param("mobile"), "SETPAYPASS", r.param("code"))) {
				return fail("验证码错误或已过期");
			}
			u.addProperty("password_pay", r.param("pass"));
			return ok("密码设置成功", new JsonObject());
		});

		b.on("set_UserPayPassByOld", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			String pwd = r.param("pass", "");
			if (u == null) {
				return fail("用户不存在");
			}
			if (str(u, "password_pay").isEmpty() || !str(u, "password_pay").equals(r.param("oldpass"))) {
				return fail("原支付密码错误");
			}
			if (pwd.isEmpty() || !pwd.equals(r.param("repwd"))) {
				return fail("两次新密码不一致");
			}
			u.addProperty("password_pay", pwd);
			return ok("修改成功", new JsonObject());
		});

		b.on("get_UserInfo", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null) {
				return fail("用户不存在");
			}
			JsonObject o = addressReply(b, u);
			o.remove("password");
			o.addProperty("area", str(u, "area").isEmpty() ? ""
					: "," + str(u, "province") + "," + str(u, "city") + "," + str(u, "area") + ",");
			JsonObject seller = approvedSeller(b, str(u, "id"));
			if (seller == null) {
				o.add("seller_info", JsonNull.INSTANCE);
			} else {
				JsonObject s = new JsonObject();
				s.addProperty("id", str(seller, "id"));
				o.add("seller_info", s);
			}
			return ok(o);
		});

		b.on("set_UserInfo", r -> {
			JsonObject u = b.find("users", "id", r.param("user_id"));
			if (u == null) {
				return fail("用户不存在");
			}
			String mobile = r.param("mobile", "");
			JsonObject other = b.find("users", "mobile", mobile);
			if (!mobile.matches("1\\d{10}")) {
				return fail("请输入正确的手机号码");
			}
			if (other != null && other != u) {
				return fail("该手机号已被使用");
			}
			for (String k : new String[] {"true_name", "mobile", "sex", "province", "city", "area", "contact_addr",
					"take_fromtime", "take_totime"}) {
				if (r.param(k) != null) {
					u.addProperty(k, r.param(k));
				}
			}
			if (r.files.containsKey("attach")) {
				u.addProperty("head_ico", b.saveUpload(r.files.get("attach")));
			}
			return ok("保存成功", new JsonObject());
		});

		// ---------- 收货地址 ----------

		b.on("get_UserAddressList", r -> {
			JsonArray arr = new JsonArray();
			for (JsonObject a : b.userRows("addresses", r.param("user_id"))) {
				arr.add(addressReply(b, a));
			}
			return ok(arr);
		});

		b.on("get_AddressInfoByAID", r -> {
			JsonObject a = b.find("addresses", "id", r.param("aid"));
			if (a == null || (r.param("user_id") != null && !str(a, "user_id").equals(r.param("user_id")))) {
				return fail("地址不存在");
			}
			return ok(addressReply(b, a));
		});

		b.on("set_UserAddress", r -> {
			String userId = r.param("user_id");
			JsonObject a;
			if (r.param("id") == null) {
				a = new JsonObject();
				a.addProperty("id", b.nextId("addresses"));
				a.addProperty("user_id", userId);
				a.addProperty("default", b.userRows("addresses", userId).isEmpty() ? "1" : "0");
			} else {
				a = b.find("addresses", "id", r.param("id"));
				if (a == null || !str(a, "user_id").equals(userId)) {
					return fail("地址不存在");
				}
			}
			for (String k : new String[] {"accept_name", "mobile", "address", "province", "city", "area", "zip",
					"telphone"}) {
				if (r.param(k) != null || !a.has(k)) {
					a.addProperty(k, r.param(k, ""));
				}
			}
			if (r.param("id") == null) {
				b.table("addresses").add(a);
				return ok("添加成功", new JsonObject());
			}
			return ok("修改成功", new JsonObject());
		});

		b.on("set_UserAddressDefault", r -> {
			JsonObject a = b.find("addresses", "id", r.param("addr_id"));
			if (a == null || !str(a, "user_id").equals(r.param("user_id"))) {
				return fail("地址不存在");
			}
			for (JsonObject o : b.userRows("addresses", r.param("user_id"))) {
				o.addProperty("default", o == a ? "1" : "0");
			}
			return ok("设置成功", new JsonObject());
		});

		b.on("del_UserAddress", r -> {
			JsonObject a = b.find("addresses", "id", r.param("addr_id"));
			if (a == null || !str(a, "user_id").equals(r.param("user_id"))) {
				return fail("地址不存在");
			}
			b.table("addresses").remove(a);
			List<JsonObject> rest = b.userRows("addresses", r.param("user_id"));
			if ("1".equals(str(a, "default")) && !rest.isEmpty()) {
				rest.get(0).addProperty("default", "1");
			}
			return ok("删除成功", new JsonObject());
		});

		// ---------- 消息 ----------

		b.on("get_NoteList", r -> {
			JsonArray arr = new JsonArray();
			for (JsonObject n : newest(b.userRows("notes", r.param("user_id")), "time")) {
				JsonObject o = copy(n);
				o.addProperty("content", str(n, "content").replaceAll("<[^>]*>", ""));
				arr.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("data", arr);
			return ok(o);
		});

		b.on("get_NoteInfo", r -> {
			JsonObject n = b.find("notes", "id", r.param("node_id"));
			if (n == null || !str(n, "user_id").equals(r.param("user_id"))) {
				return fail("消息不存在");
			}
			n.addProperty("is_read", 1);
			return ok(copy(n));
		});

		b.on("del_UserNote", r -> {
			JsonObject n = b.find("notes", "id", r.param("id"));
			if (n == null || !str(n, "user_id").equals(r.param("user_id"))) {
				return fail("消息不存在");
			}
			b.table("notes").remove(n);
			return ok("删除成功", new JsonObject());
		});

		b.on("del_UserNote_Clear", r -> {
			for (JsonObject n : b.userRows("notes", r.param("user_id"))) {
				b.table("notes").remove(n);
			}
			return ok("清空成功", new JsonObject());
		});
	}

	/** 核对并用掉一个验证码（按手机号与类型） */
	private static boolean useCode(Backend b, String mobile, String type, String code) {
		for (JsonObject c : b.rows("mobile_codes")) {
			if (str(c, "mobile").equals(mobile) && str(c, "type").equals(type)) {
				boolean good = str(c, "code").equals(code) && num(c, "expire") > System.currentTimeMillis();
				if (good) {
					b.table("mobile_codes").remove(c);
				}
				return good;
			}
		}
		return false;
	}

	/** 回复用的地址（或用户资料）行：加上省市区名 */
	static JsonObject addressReply(Backend b, JsonObject a) {
		JsonObject o = copy(a);
		o.addProperty("province_name", b.areaName(str(a, "province")));
		o.addProperty("city_name", b.areaName(str(a, "city")));
		o.addProperty("area_name", b.areaName(str(a, "area")));
		return o;
	}

	/** 用户审核通过、未删除的店铺；没有为 null（审核中的申请还不算商家） */
	private static JsonObject approvedSeller(Backend b, String userId) {
		for (JsonObject s : b.rows("sellers")) {
			if (userId.equals(str(s, "user_id")) && CatalogApi.active(s)) {
				return s;
			}
		}
		return null;
	}
}
