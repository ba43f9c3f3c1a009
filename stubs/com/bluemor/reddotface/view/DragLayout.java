/*
 * A small stand-in for the DragLayout side menu, written for this project: a FrameLayout whose
 * first child is the menu and second the content. open() slides the content right to show the
 * menu, close() slides it back and hides the menu; there is no dragging by touch.
 */
package com.bluemor.reddotface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

	/** Part of the width that the open menu shows. */
	private static final float RANGE = 0.6f;

	private Status status = Status.Close;
	private DragListener dragListener;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	public void open() {
		getChildAt(0).setVisibility(View.VISIBLE);
		getChildAt(1).setTranslationX(getWidth() * RANGE);
		status = Status.Open;
		if (dragListener != null) {
			dragListener.onDrag(1f);
			dragListener.onOpen();
		}
	}

	public void close() {
		getChildAt(1).setTranslationX(0);
		getChildAt(0).setVisibility(View.INVISIBLE);
		status = Status.Close;
		if (dragListener != null) {
			dragListener.onDrag(0f);
			dragListener.onClose();
		}
	}

	public enum Status {
		/**
		 * Drag is never set in this stub, which has no touch handling; the real DragLayout reports
		 * it while the content sits between closed and open.
		 */
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}
}
