/*
 * Holds one merchant record as plain mutable fields, with a getter and a setter for each field. No
 * method validates, converts or combines values, so every getter returns exactly what its setter
 * last stored. Most fields are Strings. The two int fields, seller_grade and is_favorite, read 0
 * until they are set.
 */
package com.velnono.shengduoduo.shopmerchant;

/**
 * Only the implicit no-argument constructor exists, so an instance is filled one field at a time
 * through the setters. A newly created instance has every String field null.
 */
public class Data {
	private String id;
	private String address;
	private String area;
	private String business;
	private String city;
	/**
	 * create_time and login_time are Strings. Nothing here parses them as dates, so any comparison
	 * on them works on the text unless the caller converts it first.
	 */
	private String create_time;
	private String email;
	private String favorite;
	private String head_img;
	private String home_url;
	/**
	 * is_del, is_lock and is_vip are Strings, not booleans. Callers test their text and must allow
	 * for null when a field was never set.
	 */
	private String is_del;
	private int is_favorite;
	private String is_lock;
	private String is_vip;
	private String login_time;
	private String mobile;
	private String paper_img;
	/**
	 * password is stored and returned exactly as given; this class applies no transformation to
	 * it.
	 */
	private String password;
	private String phone;
	private String province;
	/**
	 * seller_grade is an int, so an unset grade reads 0 and cannot be told apart from an explicit
	 * 0.
	 */
	private int seller_grade;
	private String seller_name;
	private String sort;
	private String tax;
	private String true_name;
	private String user_id;
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return id;
	}
	public void setHead_img(String head_img){
		this.head_img = head_img;
	}
	public String getHead_img(){
		return head_img;
	}
	public void setUser_id(String user_id){
		this.user_id = user_id;
	}
	public String getUser_id(){
		return user_id;
	}
	public void setSeller_name(String seller_name){
		this.seller_name = seller_name;
	}
	public String getSeller_name(){
		return seller_name;
	}
	public void setPassword(String password){
		this.password = password;
	}
	public String getPassword(){
		return password;
	}
	public void setCreate_time(String create_time){
		this.create_time = create_time;
	}
	public String getCreate_time(){
		return create_time;
	}
	public void setLogin_time(String login_time){
		this.login_time = login_time;
	}
	public String getLogin_time(){
		return login_time;
	}
	public void setIs_vip(String is_vip){
		this.is_vip = is_vip;
	}
	public String getIs_vip(){
		return is_vip;
	}
	public void setIs_del(String is_del){
		this.is_del = is_del;
	}
	public String getIs_del(){
		return is_del;
	}
	public void setIs_lock(String is_lock){
		this.is_lock = is_lock;
	}
	public String getIs_lock(){
		return is_lock;
	}
	public void setTrue_name(String true_name){
		this.true_name = true_name;
	}
	public String getTrue_name(){
		return true_name;
	}
	public void setEmail(String email){
		this.email = email;
	}
	public String getEmail(){
		return email;
	}
	public void setMobile(String mobile){
		this.mobile = mobile;
	}
	public String getMobile(){
		return mobile;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
	public String getPhone(){
		return phone;
	}
	public void setPaper_img(String paper_img){
		this.paper_img = paper_img;
	}
	public String getPaper_img(){
		return paper_img;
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
	public void setHome_url(String home_url){
		this.home_url = home_url;
	}
	public String getHome_url(){
		return home_url;
	}
	public void setSort(String sort){
		this.sort = sort;
	}
	public String getSort(){
		return sort;
	}
	public void setTax(String tax){
		this.tax = tax;
	}
	public String getTax(){
		return tax;
	}
	public void setFavorite(String favorite){
		this.favorite = favorite;
	}
	public String getFavorite(){
		return favorite;
	}
	public void setSeller_grade(int seller_grade){
		this.seller_grade = seller_grade;
	}
	public int getSeller_grade(){
		return seller_grade;
	}
	/**
	 * is_favorite is an int while favorite is a String. They are separate fields, and setting one
	 * leaves the other unchanged.
	 */
	public void setIs_favorite(int is_favorite){
		this.is_favorite = is_favorite;
	}
	public int getIs_favorite(){
		return is_favorite;
	}

}
