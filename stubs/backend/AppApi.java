/*
 * 替代服务器：应用启动用到的接口（版本、地区树）和共用的图片上传。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class AppApi {

	static void register(final Backend b) {
		b.on("get_AppVersion", r -> {
			JsonObject s = b.data.getAsJsonObject("settings");
			JsonObject result = new JsonObject();
			result.addProperty("version", str(s, "version"));
			result.addProperty("download_url", str(s, "download_url"));
			return ok(result);
		});

		// 省 → 市 → 区 的整棵树
		b.on("get_AreasList", r -> ok(children(b, "0", 0)));

		b.on("upload_Img", r -> {
			byte[] file = r.files.get("file_img_obj");
			if (file == null || file.length == 0) {
				return fail("没有收到图片");
			}
			return ok("上传成功", b.saveUpload(file));
		});
	}

	private static final String[] CHILD_KEYS = {"cityList", "areaList"};

	private static JsonArray children(Backend b, String parentId, int level) {
		JsonArray list = new JsonArray();
		for (JsonObject a : b.rows("areas")) {
			if (!parentId.equals(str(a, "parent_id"))) {
				continue;
			}
			JsonObject o = copy(a);
			if (level < CHILD_KEYS.length) {
				o.add(CHILD_KEYS[level], children(b, str(a, "area_id"), level + 1));
			}
			list.add(o);
		}
		return list;
	}
}
