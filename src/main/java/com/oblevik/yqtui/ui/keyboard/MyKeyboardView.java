/*
 * Draws the keyboard through the platform KeyboardView, then paints over chosen keys. After the
 * superclass has drawn every key, onDraw fills the done key, and the shift key when the letter
 * layout is shifted, with a blue rounded rectangle and white label. setIsnum records which layout
 * is showing and redraws every key, so the shift highlight follows a layout switch at once.
 */
package com.oblevik.yqtui.ui.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.List;

/**
 * 核销码键盘。The 核销 key (KEYCODE_DONE) is painted as a blue key; on the letter layout
 * (isnum false) the shift key is painted blue too while the letters are upper case.
 */
public class MyKeyboardView extends KeyboardView {
	private boolean bIsnum = true;
	private Paint paint = new Paint();
	private RectF rectKey = new RectF();

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Tells the view which layout is showing: true for numbers, false for letters. */
	public void setIsnum(boolean isnum) {
		bIsnum = isnum;
		invalidateAllKeys();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Keyboard keyboard = getKeyboard();
		if (keyboard == null)
			return;
		List<Keyboard.Key> keys = keyboard.getKeys();
		for (Keyboard.Key key : keys) {
			boolean bDone = key.codes[0] == Keyboard.KEYCODE_DONE;
			boolean bShiftOn = !bIsnum && key.codes[0] == Keyboard.KEYCODE_SHIFT && keyboard.isShifted();
			if (bDone || bShiftOn) {
				drawBlueKey(canvas, key);
			}
		}
	}

	private void drawBlueKey(Canvas canvas, Keyboard.Key key) {
		float fInset = 2 * getResources().getDisplayMetrics().density;
		// Key positions are relative to the keyboard, so the view padding is added to match where
		// the superclass drew them. 2dp is trimmed from every side to leave a gap to neighbouring
		// keys.
		rectKey.set(key.x + getPaddingLeft() + fInset, key.y + getPaddingTop() + fInset,
				key.x + getPaddingLeft() + key.width - fInset, key.y + getPaddingTop() + key.height - fInset);
		paint.setColor(Color.parseColor("#3399FF"));
		canvas.drawRoundRect(rectKey, fInset * 2, fInset * 2, paint);
		// The fill covers whatever the superclass drew for the key, so a key with no text label
		// ends up as a plain blue shape.
		if (key.label != null) {
			paint.setColor(Color.WHITE);
			// Moving the baseline down by half of ascent plus descent centres the text vertically
			// in the key.
			float fY = rectKey.centerY() - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(key.label.toString(), rectKey.centerX(), fY, paint);
		}
	}
}
