/*
 * Rates a finished order. It loads the order detail to show the guide's name and icon and to keep
 * guideId and orderNo. The user picks a score of 5, 3 or 0, toggles a praise flag and types a
 * review, and evaluate sends all of these together. score and ispraise are changed by the click
 * listeners and are read only when the review is submitted. Focusing the review box installs a
 * layout listener that scrolls the form so the submit button stays above the soft keyboard, and a
 * text watcher shows how many of 50 characters remain.
 */
package com.quarotia.ts;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评价页面
 */
public class Sendpingjia extends BaseActivity
{
	private ImageButton ibGoodEaluate, ibyibanEaluate, ibPoorEaluate;
	/**
	 * Starts at 5, so submitting without touching the rating buttons sends the top score.
	 */
	private int score = 5;
	private ImageView IbPraise;
	private int ispraise = 0;// 用户是否点赞:0为未点赞,1为已点赞
	private LinearLayout scovie, layzuan;
	private Button btnroot;
	private EditText etevaluate;
	private int orderId;
	private String orderNo;
	private TextView tvPraise, tvEvaName;
	private ImageView ivEvaIcon;
	private int type;
	private int guideId;
	private Button btnInputNum;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_sendpingjia;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Taken from the launching intent; without the extra, -1 is used and sent as the string
		// "-1".
		orderId = getIntent().getIntExtra("orderId", -1);
		ibGoodEaluate = (ImageButton) findViewById(R.id.ibGoodEaluate);
		ibyibanEaluate = (ImageButton) findViewById(R.id.ibyibanEaluate);
		ibPoorEaluate = (ImageButton) findViewById(R.id.ibPoorEaluate);
		scovie = (LinearLayout) findViewById(R.id.scolvi);
		btnroot = (Button) findViewById(R.id.btnroot);
		layzuan = (LinearLayout) findViewById(R.id.layzuan);
		etevaluate = (EditText) findViewById(R.id.etevaluate);
		tvPraise = (TextView) findViewById(R.id.tvPraise);
		IbPraise = (ImageView) findViewById(R.id.IbPraise);
		tvEvaName = (TextView) findViewById(R.id.tvEvaName);
		ivEvaIcon = (ImageView) findViewById(R.id.ivEvaIcon);
		// Account type read from preferences, default 0, passed to the order detail request.
		type = (Integer) SPUtils.get(this, "type", 0);
		btnInputNum = (Button) findViewById(R.id.btnInputNum);
	}

	@Override
	protected void initDatas()
	{
		// 获取订单详情
		requestIml.orderDetail(orderId + "", type, new RequestListener<OrderDetail>()
		{
			@Override
			public void success(OrderDetail t)
			{
				tvEvaName.setText(isEmpty(t.nickname));
				ImageLoader.getInstance().displayImage(t.logo, ivEvaIcon);
				// evaluate and look both need guideId and orderNo; until this reply arrives they
				// stay 0 and null and would be sent that way.
				guideId = t.guideId;
				orderNo = t.orderNo;
			}

			@Override
			public void error(String error)
			{
			}
		});
	}

	@Override
	protected void initEvent()
	{
		ibGoodEaluate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ibGoodEaluate.setBackgroundResource(R.drawable.lany);
				ibyibanEaluate.setBackgroundResource(R.drawable.kongy);
				ibPoorEaluate.setBackgroundResource(R.drawable.kongy);
				score = 5;
			}
		});

		ibyibanEaluate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ibyibanEaluate.setBackgroundResource(R.drawable.lany);
				ibGoodEaluate.setBackgroundResource(R.drawable.kongy);
				ibPoorEaluate.setBackgroundResource(R.drawable.kongy);
				score = 3;
			}
		});

		ibPoorEaluate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ibGoodEaluate.setBackgroundResource(R.drawable.kongy);
				ibyibanEaluate.setBackgroundResource(R.drawable.kongy);
				ibPoorEaluate.setBackgroundResource(R.drawable.lany);
				// The three buttons map to scores 5, 3 and 0; each click highlights its own button
				// and clears the other two.
				score = 0;
			}
		});

		layzuan.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String str = tvPraise.getText().toString().trim();
				// The praise state is read back from the label text, so the label and ispraise
				// flip together; any other label text leaves both unchanged.
				if (str.equals("求赞"))
				{
					tvPraise.setText("已赞");
					IbPraise.setBackgroundResource(R.drawable.lanzuan);
					ispraise = 1;
				} else if (str.equals("已赞"))
				{
					tvPraise.setText("求赞");
					IbPraise.setBackgroundResource(R.drawable.huizuan);
					ispraise = 0;
				}

			}
		});
		etevaluate.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// the layout listener registered once stays for every later layout
				controlKeyboardLayout(scovie, btnroot);
				v.setOnFocusChangeListener(null);
			}
		});

		etevaluate.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String str = s.toString();
				// Shows the characters remaining out of 50; for example, 12 typed characters
				// display 38.
				btnInputNum.setText((50 - str.length()) + "");
			}
		});

	}

	public void sendfan(View v)
	{
		finish();
	}

	/**
	 * 个人中心
	 * 
	 * @param v
	 */
	public void look(View v)
	{
		Intent intent = new Intent(getApplicationContext(), Looktour.class);
		// Opens the guide's profile using the guideId taken from the order detail.
		intent.putExtra("guideId", guideId);
		startActivity(intent);
	}

	/**
	 * 控制控件键盘随屏幕移动例如; controlKeyboardLayout(mBottomLayout, mBtnSend);
	 * 
	 * @param root
	 *            最外层布局，需要调整的布局
	 * @param scrollToView
	 *            被键盘遮挡的scrollToView，滚动root,使scrollToView在root可视区域的底部
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView)
	{
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于100，则键盘显示
				if (rootInvisibleHeight > 100)
				{
					int[] location = new int[2];
					// 获取scrollToView在窗体的坐标
					scrollToView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					root.scrollTo(0, srollHeight);
				} else
				{
					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 提交评价
	 * 
	 * @param v
	 */
	public void evaluate(View v)
	{
		String evaluation = etevaluate.getText().toString().trim();
		// Only the review text is checked, because score and ispraise always hold a value.
		if (TextUtils.isEmpty(evaluation))
		{
			T.showShort(this, "评价内容为空");
			return;
		}
		requestIml.evaluate(orderId + "", score, ispraise, evaluation, guideId + "", orderNo, new RequestListener<Boolean>()
		{
			@Override
			public void success(Boolean flag)
			{
				// A false reply and a request error both show the failure message and keep the
				// page open, so the user can submit again.
				if (flag)
				{
					T.showShort(getApplicationContext(), "评价成功");
					finish();
				} else
				{
					T.showShort(getApplicationContext(), "评价失败");
				}
			}

			@Override
			public void error(String error)
			{
				T.showShort(getApplicationContext(), "评价失败");
			}
		});
	}
}
