/*
 * Edits a personal introduction, which arrives as the nameJs extra, and returns it to the caller.
 * A counter button shows 160 minus the current length. A centered popup appears whenever the text
 * length reaches exactly 160. On the editor's first focus, a global layout listener is installed
 * that scrolls layhua so flaint stays above the keyboard. saveJs rejects blank text and otherwise
 * finishes with result code 12 and the trimmed text under js.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.tool.T;

public class Introduce extends BaseActivity {

	private Button btnInputNumber;// remaining character count
	private EditText edJs;
	private LinearLayout layhua;
	private FrameLayout flaint;

	@Override
	protected int initLayout() {
		return R.layout.activity_introduce;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		edJs = (EditText) findViewById(R.id.edJs);
		layhua = (LinearLayout) findViewById(R.id.layhua);
		TextView tvt = (TextView) findViewById(R.id.qingk);
		flaint=(FrameLayout) findViewById(R.id.flaint);
		// Clearing the editor also resets the counter to 160, through the text watcher.
		tvt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edJs.setText("");
            }
        });
		btnInputNumber = (Button) findViewById(R.id.btnInputNumber);
		String js = getIntent().getStringExtra("nameJs");
		edJs.setText(js);
		// Places the cursor after the passed-in text.
		edJs.setSelection(js.length());
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initEvent() {
		// Sets the counter once, before the watcher exists. For example, a 40-character starting
		// text shows 120.
		btnInputNumber.setText("" + (160 - edJs.getText().toString().length()));
		edJs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean arg1) {
				// the layout listener registered once stays for every later layout
				controlKeyboardLayout(layhua, flaint);
				// Removing this focus listener after its first call stops later focus changes from
				// adding more layout listeners.
				v.setOnFocusChangeListener(null);
			}
		});
		edJs.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				btnInputNumber.setText("" + (160 - str.length()));
				// Fires only when the length equals 160 exactly, so each edit that lands on 160
				// opens a new popup.
				if (str.length() == 160) {
					View contentView = LayoutInflater.from(Introduce.this).inflate(R.layout.tanchu, null);
					final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					pw.setFocusable(true);
					pw.setBackgroundDrawable(new BitmapDrawable());
					backgroundAlpha(0.5f);
					pw.showAtLocation(edJs, Gravity.CENTER, 0, 0);
					pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});
				}
			}
			// Local window-dimming helper for the popup. It dims to 0.5 when the popup opens and
			// restores 1 on dismissal.
			private void backgroundAlpha(float bgAlpha)
			{
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = bgAlpha; //0.0-1.0
				getWindow().setAttributes(lp);
			}
		});
	}

	public void jiefan(View v){
		finish();
	}

	// Scrolls root so that scrollToView stays visible above the soft keyboard.
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						root.getWindowVisibleDisplayFrame(rect);
						// Height of the root view that lies below the visible frame. For example,
						// a 1920px root with rect.bottom at 1100 gives 820, which counts as
						// keyboard shown.
						int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
						// more than 100px hidden means the keyboard is shown
						if (rootInvisibleHeight > 100) {
							int[] location = new int[2];
							scrollToView.getLocationInWindow(location);
							// How far the bottom of scrollToView lies below the visible frame. For
							// example, a bottom edge at 1300 with rect.bottom at 1100 scrolls root
							// by 200px, lining that edge up with the frame's bottom.
							int srollHeight = (location[1] + scrollToView.getHeight())
									- rect.bottom;
							root.scrollTo(0, srollHeight);
						} else {
							// With the keyboard hidden, any earlier scroll is undone.
							root.scrollTo(0, 0);
						}
					}
				});
	}

	public void saveJs(View v) {
		String js = edJs.getText().toString().trim();
		if (TextUtils.isEmpty(js)) {
			T.showShort(this, "你没有填写个人介绍信息");
		}else {
			Intent data=new Intent();
			data.putExtra("js", js);
			// The caller receives result code 12 rather than RESULT_OK. Blank text after trimming
			// returns nothing and keeps the screen open.
			setResult(12, data);
			finish();
		}
	}
}
