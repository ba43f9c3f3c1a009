/*
 * An ImageView that adds nothing; the two-argument constructor lets layout XML inflate it.
 */
package com.easemob.chatuidemo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a big picture (BigImageActivity); a plain ImageView here.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
