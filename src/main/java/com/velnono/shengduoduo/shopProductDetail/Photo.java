/*
 * Holds one product photo entry as two strings, set and read through plain accessors.
 */
package com.velnono.shengduoduo.shopProductDetail;

public class Photo {
    private String photo_id;
    private String img;

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

}
