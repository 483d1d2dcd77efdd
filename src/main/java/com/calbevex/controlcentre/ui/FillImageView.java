/*
 * Redirects the three image setters so the picture becomes the view's background and stretches to
 * fill its bounds, instead of being scaled as image content. Other ways of setting an image keep
 * ImageView's normal behaviour.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 将图片设置为背景以填满整个视图的ImageView,可使用
 * {@link FillImageView#setImageResource(int)} 或
 * {@linkplain FillImageView#setImageDrawable(Drawable)}
 */
public class FillImageView extends ImageView {
	public FillImageView(Context context) {
		super(context);
	}

	public FillImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FillImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setBackgroundDrawable(new BitmapDrawable(bm));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		setBackgroundResource(resId);
	}
}
