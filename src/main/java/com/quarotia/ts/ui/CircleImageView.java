/*
 * Draws the image clipped to the largest circle centred in the view, so a 200x100 view shows a
 * circle of radius 50.
 */
package com.quarotia.ts.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的 ImageView.
 */
public class CircleImageView extends ImageView {
	private final Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		path.reset();
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on this canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
