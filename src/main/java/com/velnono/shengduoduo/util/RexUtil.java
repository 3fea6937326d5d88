/*
 * Validates input strings against precompiled regular expressions; null or empty input is always
 * rejected.
 */
package com.velnono.shengduoduo.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RexUtil {

	/**
	 * Exactly 11 digits starting with 1, so "13800000001" passes and "1380000" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

	/** 校验手机号码：1 开头的 11 位数字 */
	public static boolean checkMobile(String mobile) {
		return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
	}

	/** 是否为完整的 http(s) 地址 */
	public static boolean checkUrl(String url) {
		// Trims first, so spaces around the address are allowed, but any space inside it fails the
		// non-space part.
		return !TextUtils.isEmpty(url) && URL.matcher(url.trim()).matches();
	}

	/** 是否为完整的 http(s) 地址（用于网页中的图片地址） */
	public static boolean checkImageUrl(String url) {
		return checkUrl(url);
	}
}
