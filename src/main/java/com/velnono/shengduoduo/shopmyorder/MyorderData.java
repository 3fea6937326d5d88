/*
 * Holds one order as mutable fields with matching getters and setters, including the nested
 * seller_info object and the goods_list of MyorderGoods_list line items. The accessors only store
 * and return references. No method computes totals, parses amounts or keeps related fields such as
 * status and status_text in step. Amounts, counts and times are Strings, so any arithmetic or
 * comparison happens in calling code after parsing. A new instance has every object field null and
 * is_common at 0 until the setters run.
 */
package com.velnono.shengduoduo.shopmyorder;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists. Fields are filled one at a time through the
 * setters, in any order, since no setter reads another field.
 */
public class MyorderData {
	 private String accept_name;
	 private String accept_time;
	 private String active_id;
	 private String address;
	 private String area;
	 private String city;
	 /**
	  * create_time, completion_time and accept_time are Strings. Nothing here parses them or
	  * orders them as dates.
	  */
	 private String completion_time;
	 private String create_time;
	 private String discount;
	 private String distribution;
	 private String distribution_status;
	 private String exp;
	 /**
	  * goods_list starts null, not empty. Looping over getGoods_list() on an instance whose list
	  * was never set throws NullPointerException, so callers check for null first.
	  */
	 private List<MyorderGoods_list> goods_list;
	 /**
	  * goods_nums_sum is stored independently of goods_list, and nothing here adds up the
	  * goods_nums of the line items. The two disagree if only one is updated. For example, setting
	  * a list of two items with goods_nums "1" and "2" leaves goods_nums_sum at whatever it held
	  * before, not "3".
	  */
	 private String goods_nums_sum;
	 private String id;
	 /**
	  * if_del, if_insured and is_checkout are Strings, not booleans. They are null until set, so
	  * text comparisons on them should be written to tolerate null.
	  */
	 private String if_del;
	 private String if_insured;
	 private String insured;
	 private String invoice;
	 private String invoice_title;
	 private String is_checkout;
	 /**
	  * is_common is the only int field in this class. Unlike the String flags it reads 0 rather
	  * than null when unset, and that 0 cannot be distinguished from an explicit 0.
	  */
	 private int is_common;
	 private String mobile;
	 private String note;
	 /**
	  * order_amount, payable_amount, real_amount, payable_freight, real_freight, pay_fee, discount
	  * and taxes are independent Strings, and no relation between them is enforced. Comparing them
	  * as text puts "10.00" before "9.00", because '1' sorts before '9', so parse them before
	  * comparing or summing.
	  */
	 private String order_amount;
	 private String order_no;
	 private String pay_fee;
	 private String pay_status;
	 private String pay_type;
	 private String payable_amount;
	 private String payable_freight;
	 private String point;
	 private String postcode;
	 private String postscript;
	 private String promotions;
	 private String province;
	 private String real_amount;
	 private String real_freight;
	 /**
	  * seller_id and seller_truename are held apart from seller_info. Nothing copies values
	  * between them, so they can differ from what the nested object carries.
	  */
	 private String seller_id;
	 private MyorderSeller_info seller_info;
	 private String seller_truename;
	 /**
	  * status and status_text are separate fields. Setting one leaves the other as it was, so code
	  * that changes one must set the other itself to keep them consistent.
	  */
	 private String status;
	 private String status_text;
	 private String takeself;
	 private String taxes;
	 private String telphone;
	 private String type;
	 private String user_id;
	 
		public String getStatus_text() {
		return status_text;
	}
	public void setStatus_text(String status_text) {
		this.status_text = status_text;
	}
		public String getGoods_nums_sum() {
		return goods_nums_sum;
	}
	public void setGoods_nums_sum(String goods_nums_sum) {
		this.goods_nums_sum = goods_nums_sum;
	}
		public void setId(String id){
	  		this.id = id;
	  	}
	  	public String getId(){
	  		return id;
	  	}
	 
	  	public void setOrder_no(String order_no){
	  		this.order_no = order_no;
	  	}
	  	public String getOrder_no(){
	  		return order_no;
	  	}
	 
	  	public void setUser_id(String user_id){
	  		this.user_id = user_id;
	  	}
	  	public String getUser_id(){
	  		return user_id;
	  	}
	 
	  	public void setPay_type(String pay_type){
	  		this.pay_type = pay_type;
	  	}
	  	public String getPay_type(){
	  		return pay_type;
	  	}
	 
	  	public void setDistribution(String distribution){
	  		this.distribution = distribution;
	  	}
	  	public String getDistribution(){
	  		return distribution;
	  	}
	 
	  	public void setStatus(String status){
	  		this.status = status;
	  	}
	  	public String getStatus(){
	  		return status;
	  	}
	 
	  	public void setPay_status(String pay_status){
	  		this.pay_status = pay_status;
	  	}
	  	public String getPay_status(){
	  		return pay_status;
	  	}
	 
	  	public void setDistribution_status(String distribution_status){
	  		this.distribution_status = distribution_status;
	  	}
	  	public String getDistribution_status(){
	  		return distribution_status;
	  	}
	 
	  	public void setAccept_name(String accept_name){
	  		this.accept_name = accept_name;
	  	}
	  	public String getAccept_name(){
	  		return accept_name;
	  	}
	 
	  	public void setPostcode(String postcode){
	  		this.postcode = postcode;
	  	}
	  	public String getPostcode(){
	  		return postcode;
	  	}
	 
	  	public void setTelphone(String telphone){
	  		this.telphone = telphone;
	  	}
	  	public String getTelphone(){
	  		return telphone;
	  	}
	 
	  	public void setProvince(String province){
	  		this.province = province;
	  	}
	  	public String getProvince(){
	  		return province;
	  	}
	 
	  	public void setCity(String city){
	  		this.city = city;
	  	}
	  	public String getCity(){
	  		return city;
	  	}
	 
	  	public void setArea(String area){
	  		this.area = area;
	  	}
	  	public String getArea(){
	  		return area;
	  	}
	 
	  	public void setAddress(String address){
	  		this.address = address;
	  	}
	  	public String getAddress(){
	  		return address;
	  	}
	 
	  	public void setMobile(String mobile){
	  		this.mobile = mobile;
	  	}
	  	public String getMobile(){
	  		return mobile;
	  	}
	 
	  	public void setPayable_amount(String payable_amount){
	  		this.payable_amount = payable_amount;
	  	}
	  	public String getPayable_amount(){
	  		return payable_amount;
	  	}
	 
	  	public void setReal_amount(String real_amount){
	  		this.real_amount = real_amount;
	  	}
	  	public String getReal_amount(){
	  		return real_amount;
	  	}
	 
	  	public void setPayable_freight(String payable_freight){
	  		this.payable_freight = payable_freight;
	  	}
	  	public String getPayable_freight(){
	  		return payable_freight;
	  	}
	 
	  	public void setReal_freight(String real_freight){
	  		this.real_freight = real_freight;
	  	}
	  	public String getReal_freight(){
	  		return real_freight;
	  	}
	 
	  	public void setCreate_time(String create_time){
	  		this.create_time = create_time;
	  	}
	  	public String getCreate_time(){
	  		return create_time;
	  	}
	 
	  	public void setCompletion_time(String completion_time){
	  		this.completion_time = completion_time;
	  	}
	  	public String getCompletion_time(){
	  		return completion_time;
	  	}
	 
	  	public void setInvoice(String invoice){
	  		this.invoice = invoice;
	  	}
	  	public String getInvoice(){
	  		return invoice;
	  	}
	 
	  	public void setPostscript(String postscript){
	  		this.postscript = postscript;
	  	}
	  	public String getPostscript(){
	  		return postscript;
	  	}
	 
	  	public void setNote(String note){
	  		this.note = note;
	  	}
	  	public String getNote(){
	  		return note;
	  	}
	 
	  	public void setIf_del(String if_del){
	  		this.if_del = if_del;
	  	}
	  	public String getIf_del(){
	  		return if_del;
	  	}
	 
	  	public void setInsured(String insured){
	  		this.insured = insured;
	  	}
	  	public String getInsured(){
	  		return insured;
	  	}
	 
	  	public void setIf_insured(String if_insured){
	  		this.if_insured = if_insured;
	  	}
	  	public String getIf_insured(){
	  		return if_insured;
	  	}
	 
	  	public void setPay_fee(String pay_fee){
	  		this.pay_fee = pay_fee;
	  	}
	  	public String getPay_fee(){
	  		return pay_fee;
	  	}
	 
	  	public void setInvoice_title(String invoice_title){
	  		this.invoice_title = invoice_title;
	  	}
	  	public String getInvoice_title(){
	  		return invoice_title;
	  	}
	 
	  	public void setTaxes(String taxes){
	  		this.taxes = taxes;
	  	}
	  	public String getTaxes(){
	  		return taxes;
	  	}
	 
	  	public void setPromotions(String promotions){
	  		this.promotions = promotions;
	  	}
	  	public String getPromotions(){
	  		return promotions;
	  	}
	 
	  	public void setDiscount(String discount){
	  		this.discount = discount;
	  	}
	  	public String getDiscount(){
	  		return discount;
	  	}
	 
	  	public void setOrder_amount(String order_amount){
	  		this.order_amount = order_amount;
	  	}
	  	public String getOrder_amount(){
	  		return order_amount;
	  	}
	 
	  	public void setAccept_time(String accept_time){
	  		this.accept_time = accept_time;
	  	}
	  	public String getAccept_time(){
	  		return accept_time;
	  	}
	 
	  	public void setExp(String exp){
	  		this.exp = exp;
	  	}
	  	public String getExp(){
	  		return exp;
	  	}
	 
	  	public void setPoint(String point){
	  		this.point = point;
	  	}
	  	public String getPoint(){
	  		return point;
	  	}
	 
	  	public void setType(String type){
	  		this.type = type;
	  	}
	  	public String getType(){
	  		return type;
	  	}
	 
	  	public void setTakeself(String takeself){
	  		this.takeself = takeself;
	  	}
	  	public String getTakeself(){
	  		return takeself;
	  	}
	 
	  	public void setActive_id(String active_id){
	  		this.active_id = active_id;
	  	}
	  	public String getActive_id(){
	  		return active_id;
	  	}
	 
	  	public void setSeller_id(String seller_id){
	  		this.seller_id = seller_id;
	  	}
	  	public String getSeller_id(){
	  		return seller_id;
	  	}
	 
	  	public void setIs_checkout(String is_checkout){
	  		this.is_checkout = is_checkout;
	  	}
	  	public String getIs_checkout(){
	  		return is_checkout;
	  	}
	 
	  	/**
	  	 * Stores the caller's list reference itself rather than a copy. Later changes the caller
	  	 * makes to that list are seen through getGoods_list, and changes made through the getter
	  	 * reach the caller's list. Pass a fresh list if the two must stay separate.
	  	 */
	  	public void setGoods_list(List<MyorderGoods_list> goods_list){
	  		this.goods_list = goods_list;
	  	}
	  	public List<MyorderGoods_list> getGoods_list(){
	  		return goods_list;
	  	}
	 
	  	/**
	  	 * Keeps the given seller_info reference as it is, so this order and any other holder of
	  	 * that object share one instance.
	  	 */
	  	public void setSeller_info(MyorderSeller_info seller_info){
	  		this.seller_info = seller_info;
	  	}
	  	public MyorderSeller_info getSeller_info(){
	  		return seller_info;
	  	}
	 
		public int getIs_common() {
			return is_common;
		}
		public void setIs_common(int is_common) {
			this.is_common = is_common;
		}
		public String getSeller_truename() {
			return seller_truename;
		}
		public void setSeller_truename(String seller_truename) {
			this.seller_truename = seller_truename;
		}
}
