/*
 * A NumberPicker whose selection-divider color can be changed at runtime.
 */
package com.velnono.shengduoduo.view;

import java.lang.reflect.Field;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 可以改分割线颜色的NumberPicker。
 */
public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置选中项上下两条分割线的颜色（通过反射替换mSelectionDivider，失败时保持原样）
	 */
	public void setNumberPickerDividerColor(int color) {
		try {
			// Reads the platform's private divider field by reflection. A missing field or denied
			// access ends in the catch and leaves the divider unchanged; invalidate redraws it on
			// success.
			Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
			field.setAccessible(true);
			field.set(this, new ColorDrawable(color));
			invalidate();
		} catch (Exception e) {
			// 系统版本不支持时不做处理
		}
	}
}
