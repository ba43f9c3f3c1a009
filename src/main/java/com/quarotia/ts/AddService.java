/*
 * Edits a comment of up to a displayed 160-character budget, prefilled from the "addservi" extra,
 * with a clear link and a live remaining-count label. When the field first gets focus, a global
 * layout listener is added that scrolls the page so the editor stays above the soft keyboard.
 * savebei returns the trimmed text to the caller under "comment" with result code 556, while
 * serfan just closes.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddService extends BaseActivity{
	private TextView qingkong;
	private EditText edirjs;
	private Button btnCommentNumber;
	private LinearLayout layserv;
	private FrameLayout flyedi;
	
	@Override
	protected int initLayout() {
		return R.layout.activity_add_service;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		qingkong=(TextView)findViewById(R.id.qingkong);
		edirjs=(EditText)findViewById(R.id.edirjs);
		btnCommentNumber=(Button)findViewById(R.id.btnCommentNumber);
		layserv=(LinearLayout)findViewById(R.id.layserv);
		// A missing extra gives null, which EditText shows as empty text.
		final String str = getIntent().getStringExtra("addservi");
		flyedi=(FrameLayout)findViewById(R.id.flyedi);
		edirjs.setText(str);
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	protected void initEvent() {
		
		// Sets the count once for the prefilled text. Nothing caps the length, so 170 characters
		// shows -10.
		btnCommentNumber.setText(""+(160-edirjs.getText().toString().length()));
		qingkong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				edirjs.setText("");
			}
		});
		
		edirjs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean arg1) {
				// Scrolls layserv so flyedi stays above the soft keyboard when it opens; the layout
				// listener registered once stays for every later layout.
				controlKeyboardLayout(layserv, flyedi);
				// Removing the focus listener after its first call means a later focus change
				// cannot add a second layout listener.
				v.setOnFocusChangeListener(null);
			}
		});
		
		edirjs.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Recounts on every edit; 12 characters typed gives 160 - 12 = 148.
				btnCommentNumber.setText(""+(160-str.length()));
			}
		});
	}
	
	/**
	 * Example: with a root view height of 1920 and a visible bottom of 1200, 720 pixels are
	 * hidden, which is over 100, so the keyboard counts as shown. A scrollToView at y 1000 with
	 * height 400 then gives 1400 - 1200 = 200, and root scrolls up 200 pixels.
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于100，则键盘显示
				if (rootInvisibleHeight > 100) {
					int[] location = new int[2];
					// 获取scrollToView在窗体的坐标
					scrollToView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					root.scrollTo(0, srollHeight);
				} else {
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}
	
	/**
	 * It finishes without setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	public void serfan(View v){
		
		finish();
	}
	
	public void savebei(View view){
		
		// trim drops leading and trailing whitespace, so text of only spaces comes back as an
		// empty string.
		String result = edirjs.getText().toString().trim();
		Intent data = new Intent();
		data.putExtra("comment", result);
		// The caller must check for result code 556 rather than RESULT_OK to read the "comment"
		// extra.
		setResult(556, data);
		finish();
	}
	
}
