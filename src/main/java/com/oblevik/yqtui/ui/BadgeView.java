/*
 * Builds its background in code: a rounded rectangle in the badge colour, with the corner radius
 * and side padding converted from dp to pixels by the screen density.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数角标：白字红底的圆角 TextView。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float fDensity = context.getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FF2020"));
		// Example: at density 2 the corners round by 18 px and the side padding is 10 px.
		bg.setCornerRadius(9 * fDensity);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int iPad = (int) (5 * fDensity);
		setPadding(iPad, 0, iPad, 0);
	}
}
