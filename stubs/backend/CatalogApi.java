/*
 * 替代服务器：首页与商品目录：城市、广告、商品列表、分类、品牌、商家列表、价格变动。
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static backend.Backend.*;

class CatalogApi {

	static void register(final Backend b) {
	}
}
