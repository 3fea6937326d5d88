/*
 * Robolectric tests of the seller side, each driving real activities against the fake backend and
 * then reading backend rows to check what was saved. Screens are reached by clicking from the mine
 * fragment of a logged-in user, and picker screens hand their results back through returnResult,
 * since results are not routed between activities automatically. Several tests swap in a failing
 * endpoint with backend.on first, so the screen must keep its data and show the server message.
 * Photo picks go either through a PNG written to the cache directory or through
 * photoAfterRecreate, whose returned activity must be used afterwards.
 */
package com.velnono.shengduoduo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnono.shengduoduo.activity.MainActivity;
import com.velnono.shengduoduo.activity.homepage.ShopOrderDetailActivity;
import com.velnono.shengduoduo.activity.mine.ApplyMerchantActivity;
import com.velnono.shengduoduo.activity.mine.CategoryActivity;
import com.velnono.shengduoduo.activity.mine.DeliveryActivity;
import com.velnono.shengduoduo.activity.mine.EditProductActivity;
import com.velnono.shengduoduo.activity.mine.NoMerchantActivity;
import com.velnono.shengduoduo.activity.mine.NoticeBoardActivity;
import com.velnono.shengduoduo.activity.mine.OrderManageActivity;
import com.velnono.shengduoduo.activity.mine.ProductManageActivity;
import com.velnono.shengduoduo.activity.mine.SelfShopActivity;
import com.velnono.shengduoduo.activity.mine.SetAboutShopActivity;
import com.velnono.shengduoduo.activity.mine.ShopClassifyActivity;
import com.velnono.shengduoduo.activity.mine.ShopManagementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 商家：申请、店铺设置、公告、商品、订单、发货 */
public class MerchantTest extends AppTestBase {

	/** 卖家（种子商家 1）从"我的"进入店铺管理 */
	private ShopManagementActivity management() {
		// Logs in as the seeded seller and clicks shop management; next returns the activity that
		// click started.
		MainActivity main = mine("13800000002");
		click(main, R.id.tv_fragment_mine_shop_management);
		return next(main);
	}

	private void tapItem(AdapterView<?> list, int i) {
		// Builds the row view from the adapter without a convert view and passes i as both
		// position and id, then settles so work posted by the click runs before the test asserts.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
	}

	/** 把 picker 的结果交回 from */
	private void returnResult(Activity from, Activity picker) {
		// Plays the picker's result code and intent back into from, as though from had started the
		// picker, then settles so the UI update it triggers has happened.
		shadowOf(from).receiveResult(new Intent(from, picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	private JsonObject row(String table, String id) {
		return backend.find(table, "id", id);
	}

	/** 填好申请表并从相册选三张证件照，每张不等上一张上传回来就选 */
	private ApplyMerchantActivity fillApplication(NoMerchantActivity no) throws Exception {
		// The same text goes into all five required fields, since only their being filled matters
		// here.
		ApplyMerchantActivity apply = open(no, R.id.btn_no_merchant_apply);
		int[] fields = {R.id.et_apply_merchant_company_name, R.id.et_apply_merchant_legal_representative,
				R.id.et_apply_merchant_business_licence, R.id.et_apply_merchant_identity_card, R.id.et_apply_merchant_business_scope};
		for (int id : fields) {
			type(apply, id, "赵六商行");
		}
		// A real PNG in the cache directory gives the file URI something to decode and upload.
		String png = RuntimeEnvironment.getApplication().getCacheDir() + "/pick.png";
		writePng(png);
		for (int id : new int[] {R.id.iv_apply_merchant_licence_add, R.id.iv_apply_merchant_idcard_pic1, R.id.iv_apply_merchant_idcard_pic2}) {
			click(apply, id);
			click(pop(R.id.tv_pop_upload_picture_album));
			// Results are delivered back to back with no settle in between, so all three uploads
			// are in flight together and the form must keep each photo in its own slot.
			shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + png)));
		}
		click(apply, R.id.cb_apply_merchant_agree);
		return apply;
	}

	@Test
	public void buyerAppliesAndWaitsForReview() throws Exception {
		// The buyer account has no seller row yet, so the entry shows a toast and also opens the
		// no-merchant page.
		MainActivity main = mine("13800000004");
		click(main, R.id.tv_fragment_mine_become_merchant);
		assertEquals("请先成为商家", toast());
		NoMerchantActivity no = next(main);
		ApplyMerchantActivity apply = fillApplication(no);
		click(apply, R.id.btn_apply_merchant_ensure);
		assertEquals("申请成功", toast());
		assertTrue(apply.isFinishing());
		JsonObject seller = backend.find("sellers", "user_id", "4");
		// The new seller row is stored locked, which is what later turns the same entry into the
		// under-review toast.
		assertEquals("1", Backend.str(seller, "is_lock"));
		// id_img2 holds the third pick, so its uploaded path shows the last concurrent upload was
		// saved with the application.
		assertTrue(Backend.str(seller, "id_img2").startsWith("upload/"));
		// Hands the apply form's result code to the no-merchant page with no data; that page must
		// close on it.
		shadowOf(no).receiveResult(new Intent(no, ApplyMerchantActivity.class), shadowOf(apply).getResultCode(), null);
		assertTrue(no.isFinishing());

		click(main, R.id.tv_fragment_mine_become_merchant);
		assertEquals("店铺正在审核中,请稍等", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void applicationWithoutUploadedPhotosIsNotSent() throws Exception {
		// Every upload fails, so the form must refuse to send and name the first missing photo,
		// and no seller row may appear.
		backend.on("upload_Img", r -> Backend.fail("上传失败"));
		MainActivity main = mine("13800000004");
		// For a buyer the enter-shop entry also leads to the no-merchant page, hence the cast.
		click(main, R.id.tv_fragment_mine_enter_shop);
		ApplyMerchantActivity apply = fillApplication((NoMerchantActivity) next(main));
		click(apply, R.id.btn_apply_merchant_ensure);
		assertEquals("请上传营业执照", toast());
		assertNull(backend.find("sellers", "user_id", "4"));
	}

	/** 买家从"我的"打开空白的申请表 */
	private ApplyMerchantActivity applyForm() {
		MainActivity main = mine("13800000004");
		click(main, R.id.tv_fragment_mine_become_merchant);
		return open((NoMerchantActivity) next(main), R.id.btn_no_merchant_apply);
	}

	@Test
	public void idPhotoFromCameraArrivesAfterFormRecreated() throws Exception {
		ApplyMerchantActivity apply = applyForm();
		click(apply, R.id.iv_apply_merchant_idcard_pic2);
		// A camera pick whose result comes back only after the form is recreated; the last logged
		// request being an upload shows the recreated form still sent the photo.
		photoAfterRecreate(apply);
		assertTrue(backend.log.get(backend.log.size() - 1).startsWith("upload_Img"));
	}

	@Test
	public void albumPhotoMissingFromMediaStoreDoesNotCrash() throws Exception {
		ApplyMerchantActivity apply = applyForm();
		click(apply, R.id.iv_apply_merchant_licence_add);
		click(pop(R.id.tv_pop_upload_picture_album));
		shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7"))); // 媒体库里查不到这一条
		assertFalse(apply.isFinishing());
	}

	@Test
	public void onlyApprovedSellerReachesShopManagement() {
		MainActivity main = mine("13800000002");
		click(main, R.id.tv_fragment_mine_shop_management);
		assertTrue(next(main) instanceof ShopManagementActivity);

		// Marking the approved seller row deleted must make the same click refuse with a toast and
		// start nothing.
		row("sellers", "1").addProperty("is_del", "1");
		click(main, R.id.tv_fragment_mine_shop_management);
		assertEquals("店铺状态异常,请联系客服", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sellerEditsShopSettingsFromOwnShop() {
		MainActivity main = mine("13800000002");
		SelfShopActivity shop = open(main, R.id.tv_fragment_mine_enter_shop);
		assertEquals("鲜果批发行", text(shop, R.id.tv_self_shop_nickname));
		assertEquals("主营：水果、干果", text(shop, R.id.tv_self_shop_main_product));
		assertEquals(3, ((ListView) shop.findViewById(R.id.lv_self_shop_product)).getAdapter().getCount());
		SetAboutShopActivity set = open(shop, R.id.tv_self_shop_about_shop);
		assertEquals("鲜果批发行", text(set, R.id.et_about_shop_set_name));
		assertEquals("福建省-厦门市-湖里区", text(set, R.id.tv_about_shop_seat));

		// 进入分类选择又退回，原来的分类不变
		ShopClassifyActivity pick = open(set, R.id.ll_account_info_shop_categoryid);
		click(pick, R.id.iv_layout_title_left);
		returnResult(set, pick);
		assertEquals("水果", text(set, R.id.tv_about_shop_set_category));

		pick = open(set, R.id.ll_account_info_shop_categoryid);
		ListView lv = (ListView) pick.findViewById(R.id.lv_category_content);
		// The first tapped row becomes the main category and the second the extra one; rows 1 and
		// 3 end up as 粮油 and 饮料 and are saved as ids "2" and "4".
		tapItem(lv, 1);
		tapItem(lv, 3);
		click(pick, R.id.tv_layout_title_right);
		returnResult(set, pick);
		assertEquals("粮油", text(set, R.id.tv_about_shop_set_category));
		assertEquals("饮料", text(set, R.id.tv_about_shop_set_categorys));

		// The region popup is confirmed as it opened; the area and deliver_area values below are
		// what end up saved.
		click(set, R.id.ll_shop_set_seat);
		click(pop(R.id.tv_pop_delivery_address_completes));
		type(set, R.id.et_about_shop_set_name, "鲜果总汇");
		// Cancelling the photo popup must dismiss it without starting a pick.
		click(set, R.id.ll_account_info_shop_picture);
		click(pop(R.id.tv_pop_upload_picture_cancel));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		click(set, R.id.tv_about_shop_set_delivery_time);
		((NumberPicker) pop(R.id.np_pop_delivery_time_time1)).setValue(6);
		click(pop(R.id.tv_pop_delivery_time_complete));
		click(set, R.id.tv_layout_title_right);
		assertEquals("保存成功", toast());
		assertTrue(set.isFinishing());
		JsonObject s = row("sellers", "1");
		assertEquals("鲜果总汇", Backend.str(s, "true_name"));
		// category_ids is kept as a JSON array of strings, main category first.
		assertEquals("[\"2\",\"4\"]", s.get("category_ids").toString());
		assertEquals("7:00", Backend.str(s, "deliver_begintime"));
		assertEquals("350203", Backend.str(s, "area"));
		assertEquals("350206", Backend.str(s, "deliver_area"));

		// Re-entering the shop reloads from the backend, so the new name proves the save reached
		// the server.
		click(main, R.id.tv_fragment_mine_enter_shop);
		assertEquals("鲜果总汇", text(next(main), R.id.tv_self_shop_nickname));
	}

	@Test
	public void shopLogoFromCameraArrivesAfterSettingsRecreated() throws Exception {
		SetAboutShopActivity set = open(open(mine("13800000002"), R.id.tv_fragment_mine_enter_shop), R.id.tv_self_shop_about_shop);
		click(set, R.id.ll_account_info_shop_picture);
		// photoAfterRecreate hands back the recreated settings screen, and saving must be clicked
		// on that new instance.
		set = photoAfterRecreate(set);
		click(set, R.id.tv_layout_title_right);
		assertTrue(Backend.str(row("sellers", "1"), "logo_img").startsWith("upload/"));
	}

	@Test
	public void ownShopWithEmptyCategoryShowsTheOthers() {
		// 没有商品的分类，goods_list 为 null
		JsonArray result = new JsonParser().parse("[{\"id\":\"1\",\"name\":\"水果\",\"goods_list\":[]},"
				+ "{\"id\":\"2\",\"name\":\"粮油\",\"goods_list\":null}]").getAsJsonArray();
		result.get(0).getAsJsonObject().getAsJsonArray("goods_list").add(row("goods", "3"));
		backend.on("get_GoodsListBySid", r -> Backend.ok(result));
		SelfShopActivity shop = open(mine("13800000002"), R.id.tv_fragment_mine_enter_shop);
		assertEquals(1, ((ListView) shop.findViewById(R.id.lv_self_shop_product)).getAdapter().getCount());
		assertEquals(2, ((ListView) shop.findViewById(R.id.lv_self_shop_classify)).getAdapter().getCount());
	}

	@Test
	public void sellerPostsShopNotice() {
		ShopManagementActivity m = management();
		NoticeBoardActivity nb = open(m, R.id.tv_shop_management_notice_board);
		type(nb, R.id.et_notice_board_content, "本周水果八折");
		// Six characters typed leave the counter at 34.
		assertEquals("34", text(nb, R.id.tv_notice_board_number));
		click(nb, R.id.tv_layout_title_right);
		assertEquals("公告发布成功", toast());
		assertTrue(nb.isFinishing());
		assertEquals("本周水果八折", Backend.str(row("seller_notes", "2"), "content"));
	}

	@Test
	public void sellerListsAndDeletesGoods() {
		ShopManagementActivity m = management();
		ProductManageActivity pm = open(m, R.id.tv_shop_management_product_management);
		// The seller has three goods on sale in the seed data.
		ListView lv = list(pm, R.id.lv_product_manage_content);
		assertEquals(3, rows(lv));
		View first = row(lv, 0);
		assertEquals("海南香蕉", text(first, R.id.tv_item_product_manage_name));
		click(first.findViewById(R.id.iv_item_product_manage_delete));
		yes();
		assertEquals("成功删除商品", toast());
		// Deleting sets is_del to 1 on the server and removes the row locally without a reload.
		assertEquals(1, (int) Backend.num(row("goods", "3"), "is_del"));
		assertEquals(2, rows(lv));
		// The delete request is the last one logged and carries the seller id, so it is scoped to
		// this seller.
		assertTrue(backend.log.get(backend.log.size() - 1).contains("seller_id=1"));

		click(pm, R.id.tv_product_manage_off_shelf);
		// A goods row with is_del 1 is deleted, not off the shelf, so the off-shelf tab stays
		// empty; is_del 2 marks off-shelf, as the later edit test sets.
		assertEquals(0, rows(lv));
	}

	@Test
	public void failedGoodsDeleteKeepsTheRow() {
		// On a failed delete the server message is toasted and all three rows stay.
		backend.on("del_GoodsBySeller", r -> Backend.fail("商品不存在"));
		ProductManageActivity pm = open(management(), R.id.tv_shop_management_product_management);
		ListView lv = list(pm, R.id.lv_product_manage_content);
		click(row(lv, 0).findViewById(R.id.iv_item_product_manage_delete));
		yes();
		assertEquals("商品不存在", toast());
		assertEquals(3, rows(lv));
	}

	@Test
	public void goodsBannerFromCameraArrivesAfterEditRecreated() throws Exception {
		EditProductActivity ed = open(open(management(), R.id.tv_shop_management_product_management), R.id.iv_layout_title_right);
		tapItem((AdapterView<?>) ed.findViewById(R.id.gv_edit_product_product_banner), 0);
		ed = photoAfterRecreate(ed);
		// The banner grid has two cells once the photo taken before recreation arrives.
		assertEquals(2, ((AdapterView<?>) ed.findViewById(R.id.gv_edit_product_product_banner)).getAdapter().getCount());
	}

	@Test
	public void sellerAddsGoodsWithCategoryUnitAndPicture() throws Exception {
		ShopManagementActivity m = management();
		ProductManageActivity pm = open(m, R.id.tv_shop_management_product_management);
		EditProductActivity ed = open(pm, R.id.iv_layout_title_right);
		click(ed, R.id.tv_edit_product_stock_number_unit);
		// Row 1 of the unit popup is 箱.
		tapItem((ListView) pop(R.id.lv_pop_product_unit), 1);
		assertEquals("箱", text(ed, R.id.tv_edit_product_stock_number_unit));
		CategoryActivity cat = open(ed, R.id.tv_edit_product_product_classify);
		tapItem((ListView) cat.findViewById(R.id.lv_category_content), 0);
		returnResult(ed, cat);
		assertEquals("水果", text(ed, R.id.tv_edit_product_product_classify));
		type(ed, R.id.et_edit_product_product_name, "红心火龙果");
		// Typed as 12.5 and stored as 12.50, so prices are saved with two decimals.
		type(ed, R.id.et_edit_product_sale_price, "12.5");
		type(ed, R.id.et_edit_product_stock_number, "30");
		// Tapping the first picture cell opens the upload popup that the album choice below comes
		// from.
		tapItem((AdapterView<?>) ed.findViewById(R.id.gv_edit_product_product_picture), 0);
		click(pop(R.id.tv_pop_upload_picture_album));
		pickImage(ed);
		click(ed, R.id.btn_edit_product_save);
		assertEquals("保存成功", toast());
		assertTrue(ed.isFinishing());
		JsonObject g = backend.find("goods", "name", "红心火龙果");
		assertEquals("红心火龙果", Backend.str(g, "name"));
		assertEquals("12.50", Backend.str(g, "sell_price"));
		assertEquals("1", Backend.str(g, "seller_id"));
		assertEquals(0, (int) Backend.num(g, "is_del"));
		assertTrue(Backend.str(g, "img").startsWith("upload/"));
	}

	@Test
	public void editingOffShelfGoodsKeepsItOffAndRecordsPriceChange() {
		// is_del 2 moves goods 2 onto the off-shelf tab before the seller opens it.
		row("goods", "2").addProperty("is_del", 2);
		ShopManagementActivity m = management();
		ProductManageActivity pm = open(m, R.id.tv_shop_management_product_management);
		click(pm, R.id.tv_product_manage_off_shelf);
		click(row(list(pm, R.id.lv_product_manage_content), 0).findViewById(R.id.tv_item_product_manage_edit));
		EditProductActivity ed = next(pm);
		assertEquals("烟台苹果", text(ed, R.id.et_edit_product_product_name));
		type(ed, R.id.et_edit_product_sale_price, "58");
		// Counting goods before saving proves the edit updates the existing row rather than
		// inserting a copy.
		int goods = backend.rows("goods").size();
		click(ed, R.id.btn_edit_product_save);
		assertTrue(ed.isFinishing());
		JsonObject g = row("goods", "2");
		assertEquals("58.00", Backend.str(g, "sell_price"));
		assertEquals(2, (int) Backend.num(g, "is_del"));
		assertEquals(goods, backend.rows("goods").size());
		// The newest price change keeps the old price of 60.00 while the goods row now holds
		// 58.00, and is_del stays 2 so the edit does not put it back on sale.
		JsonObject change = backend.rows("price_changes").get(backend.rows("price_changes").size() - 1);
		assertEquals("60.00", Backend.str(change, "old_price"));
	}

	private OrderManageActivity orders() {
		ShopManagementActivity m = management();
		click(m, R.id.tv_shop_management_order_management);
		return next(m);
	}

	@Test
	public void sellerShipsPaidOrderWithCarrier() {
		OrderManageActivity om = orders();
		ListView lv = list(om, R.id.lv_order_manage_content);
		// Seller 1 has four orders, and the first row is the one waiting to ship.
		assertEquals(4, rows(lv));
		View first = row(lv, 0);
		assertEquals("待发货", text(first, R.id.tv_item_order_manage_state));
		click(first.findViewById(R.id.tv_item_order_manage_option));
		ShopOrderDetailActivity detail = next(om);
		assertEquals("支付总额： ￥65.00", text(detail, R.id.tv_order_detail_total_price));
		DeliveryActivity dv = open(detail, R.id.tv_order_detail_option_right);
		assertEquals("20261211100006", text(dv, R.id.tv_delivery_order_number));
		click(dv, R.id.ll_delivery_express);
		click(pop(R.id.tv_pop_express_ensure));
		assertEquals("顺丰速运", text(dv, R.id.tv_delivery_express));

		// 买家已退款的订单不能再发货
		JsonObject o = row("orders", "6");
		// The status is changed on the live backend row after the page has loaded, so the refusal
		// has to come from the server-side check, and the page stays open.
		o.addProperty("status", "6");
		click(dv, R.id.btn_delivery_save);
		assertEquals("该订单不是待发货状态", toast());
		assertFalse(dv.isFinishing());

		// Back to the ship-pending status, the same save succeeds and stores the carrier name plus
		// a one-entry trace.
		o.addProperty("status", "2");
		click(dv, R.id.btn_delivery_save);
		assertEquals("发货成功", toast());
		assertTrue(dv.isFinishing());
		assertEquals("已发货", Backend.statusText(o));
		assertEquals("顺丰速运", Backend.str(o, "distribution_name"));
		assertEquals(1, o.getAsJsonObject("distribution_trace").size());
	}

	@Test
	public void carrierRowWithoutCarrierListDoesNotCrash() {
		// With the carrier list failing, tapping the carrier row must leave the field empty rather
		// than crash.
		backend.on("get_FreightCompanyList", r -> Backend.fail("系统繁忙"));
		OrderManageActivity om = orders();
		click(row(list(om, R.id.lv_order_manage_content), 0).findViewById(R.id.tv_item_order_manage_option));
		DeliveryActivity dv = open(next(om), R.id.tv_order_detail_option_right);
		click(dv, R.id.ll_delivery_express);
		assertEquals("", text(dv, R.id.tv_delivery_express));
	}

	@Test
	public void recycledOrderRowDropsStaleShipAction() {
		OrderManageActivity om = orders();
		ListView lv = list(om, R.id.lv_order_manage_content);
		// Asks for data row 1, offset past the headers, reusing the ship-pending first row as the
		// convert view; the recycled row must show the unpaid label and drop the old ship click.
		View row = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), row(lv, 0), lv);
		TextView option = (TextView) row.findViewById(R.id.tv_item_order_manage_option);
		assertEquals("买家未付款", option.getText().toString());
		click(option);
		assertNull(shadowOf(om).getNextStartedActivity());
	}

	@Test
	public void sellerDeletesCompletedOrder() {
		// With is_common at 0 the completed order's button reads 删除订单; deleting sets seller_del
		// and removes the row locally, leaving three.
		row("orders", "4").addProperty("is_common", 0);
		OrderManageActivity om = orders();
		ListView lv = list(om, R.id.lv_order_manage_content);
		TextView option = (TextView) row(lv, 3).findViewById(R.id.tv_item_order_manage_option);
		assertEquals("删除订单", option.getText().toString());
		click(option);
		yes();
		assertEquals("成功删除订单至回收站", toast());
		assertEquals("1", Backend.str(row("orders", "4"), "seller_del"));
		assertEquals(3, rows(lv));
	}
}
