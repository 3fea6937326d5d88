/*
 * Declares no fields or methods, so it carries no data of its own.
 */
package com.velnono.shengduoduo.shopProductDetail;

public class Seller_info {
}
