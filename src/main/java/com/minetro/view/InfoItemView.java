/*
 * A TextView made clickable in both constructors, whose setValue and getValue simply set and read
 * its text as a String.
 */
package com.minetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可点击的信息条目, 显示一个值
 */
public class InfoItemView extends TextView {

	public InfoItemView(Context context) {
		this(context, null);
	}

	public InfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setValue(String value) {
		setText(value);
	}

	public String getValue() {
		return getText().toString();
	}
}
