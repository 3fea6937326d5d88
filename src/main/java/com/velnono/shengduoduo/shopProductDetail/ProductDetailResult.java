/*
 * Holds one product's details as flat string fields, plus a list of Photo entries and a nested
 * Seller_info, each reached through a plain getter and setter pair. Nothing is validated, parsed
 * or copied: prices, counts, times and flags are all kept as text exactly as set. Any caller that
 * compares or calculates with them must convert first and handle values that are null or not
 * numeric. A field that is never set stays null.
 */
package com.velnono.shengduoduo.shopProductDetail;

import java.util.List;

public class ProductDetailResult {
    private String id;
    private String name;
    private String goods_no;
    private String model_id;
    /**
     * Prices are Strings, so arithmetic needs parsing first. Comparing them as text would order
     * "10" before "9".
     */
    private String sell_price;
    private String market_price;
    private String cost_price;
    /**
     * Time values are also plain text; their format is whatever the setter received.
     */
    private String up_time;
    private String down_time;
    private String create_time;
    /**
     * Counts such as store_nums, visit, favorite, comments and sale are Strings too, so an empty
     * or null value has to be handled before converting to a number.
     */
    private String store_nums;
    private String img;
    /**
     * is_del and is_share are kept as text; their values are not checked here.
     */
    private String is_del;
    private String content;
    private String keywords;
    private String description;
    private String search_words;
    private String weight;
    private String point;
    private String unit;
    private String brand_id;
    private String visit;
    private String favorite;
    private String sort;
    /**
     * spec_array is kept as one raw string, and any structure inside it is left for the caller to
     * parse.
     */
    private String spec_array;
    private String exp;
    private String comments;
    private String sale;
    private String grade;
    private String seller_id;
    private String is_share;
    private String brand;
    private String category;
    /**
     * The only collection field. It is null until set, so callers should check it before
     * iterating.
     */
    private List<Photo> photo;
    private String buy_num;
    /**
     * Nested object, held by reference like every other field.
     */
    private Seller_info seller_info;

    /**
     * Each setter stores its argument as given, so passing null clears the field.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGoods_no(String goods_no) {
        this.goods_no = goods_no;
    }

    public String getGoods_no() {
        return goods_no;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    public String getSell_price() {
        return sell_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setUp_time(String up_time) {
        this.up_time = up_time;
    }

    public String getUp_time() {
        return up_time;
    }

    public void setDown_time(String down_time) {
        this.down_time = down_time;
    }

    public String getDown_time() {
        return down_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setStore_nums(String store_nums) {
        this.store_nums = store_nums;
    }

    public String getStore_nums() {
        return store_nums;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public String getIs_del() {
        return is_del;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSearch_words(String search_words) {
        this.search_words = search_words;
    }

    public String getSearch_words() {
        return search_words;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPoint() {
        return point;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getVisit() {
        return visit;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }

    public void setSpec_array(String spec_array) {
        this.spec_array = spec_array;
    }

    public String getSpec_array() {
        return spec_array;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getExp() {
        return exp;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getSale() {
        return sale;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getPhoto.
     */
    public void setPhoto(List<Photo> photo) {
        this.photo = photo;
    }

    /**
     * Returns the stored list, not a copy, so edits made through the result change this object.
     */
    public List<Photo> getPhoto() {
        return photo;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
    }

    public String getBuy_num() {
        return buy_num;
    }

    /**
     * Stores the Seller_info reference unchanged, so the object is shared with whoever passed it
     * in.
     */
    public void setSeller_info(Seller_info seller_info) {
        this.seller_info = seller_info;
    }

    /**
     * Returns the shared Seller_info, or null if none was set.
     */
    public Seller_info getSeller_info() {
        return seller_info;
    }

}
