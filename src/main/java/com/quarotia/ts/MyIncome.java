/*
 * Shows the logged-in user's income. It finds the views, opens a withdrawal notice popup when the
 * withdraw button is tapped, and requests the fund list through requestIml, filling a list of fund
 * records only when that list is non-empty. The no-income layout stays shown from initViews
 * onward, and a null, empty or failed response keeps it shown and hides the withdraw button. While
 * the popup is open the whole activity window is dimmed to half alpha, and full alpha returns on
 * dismiss.
 */
package com.quarotia.ts;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.domain.Fund;
import com.quarotia.ts.domain.FundList;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

/**
 *我的收益
 *
 */
public class MyIncome extends BaseActivity{

	private ListView incomeListView;//listview对象
	private LinearLayout layoutNoIncome;
	private View line_income;
	private TextView ivAllIncome;
	private ImageView ivIncome;
	private Button tixian;
	/**
	 * Three row images; convert picks one of them at random for each row it binds.
	 */
	private int imgs[] = {R.drawable.xiao,R.drawable.han,R.drawable.jin};
	
	/**
	 * Its public void (View) signature is the form a layout onClick attribute needs; it only
	 * closes the activity.
	 */
	public void syfan(View v){
		finish();
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_my_income;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		//查找布局
		incomeListView = (ListView) findViewById(R.id.incomeListView);
		ivAllIncome = (TextView) findViewById(R.id.ivAllIncome);
		tixian = (Button)findViewById(R.id.tixian);

		layoutNoIncome = (LinearLayout) findViewById(R.id.layoutNoIncome);
		line_income = findViewById(R.id.line_income);
		ivIncome = (ImageView) findViewById(R.id.ivIncome);
		// Shown by default so the empty state appears until initDatas receives a non-empty fund
		// list.
		layoutNoIncome.setVisibility(View.VISIBLE);
		//提现（按钮绑定点击事件）
		tixian.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(final View view) {
				//以弹窗形式显示（采用PopupWindow）
				View contentView = LayoutInflater.from(MyIncome.this).inflate(R.layout.tixian, null);  
				   // The final true makes the popup focusable, so it takes key and touch input
				   // while shown.
				   final PopupWindow pw = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);  
				   pw.setFocusable(true);
				   
				   // Giving the popup a background lets it close on an outside touch or Back, and
				   // each of those fires the dismiss listener below.
				   pw.setBackgroundDrawable(new BitmapDrawable());  
				   // Dimming is applied before showing, and the dismiss listener undoes it, so
				   // every way of closing restores the window.
				   backgroundAlpha(0.5f);
				   //设置显示
				   pw.showAtLocation(view, Gravity.CENTER, 0, 0);
				   pw.setOnDismissListener(new PopupWindow.OnDismissListener() {  
				            
				    @Override  
				    public void onDismiss() {  
				    	backgroundAlpha(1f); 
				    }  
				});
				   
				 Button know = (Button) contentView.findViewById(R.id.know);
                 //知道了按钮绑定点击事件
				 know.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						pw.dismiss();
					}
				});
			}
			// Writes alpha into the activity window's attributes: 0.5 dims everything behind the
			// popup and 1 restores it.
			private void backgroundAlpha(float bgAlpha) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();  
		        lp.alpha = bgAlpha; //0.0-1.0  
		        getWindow().setAttributes(lp);
			}	
		});
		// The avatar loads only when a user is logged in; otherwise ivIncome keeps its layout
		// image.
		User t = getApplicationManager().getLoginUser();
		if(t !=null)
		ImageLoader.getInstance().displayImage(t.logo, ivIncome, displayImageOptions);
	}

	@Override
	protected void initDatas() {
		//我的收益
		requestIml.myFundList(new RequestListener<Fund>() {
			
			@Override
			public void success(Fund funds) {
				// A null response and an empty fund list both end in the same no-income state.
				if(funds !=null){
				if(funds.fundList.size()>0){
					layoutNoIncome.setVisibility(View.GONE);
					tixian.setVisibility(View.VISIBLE);					
					// Concatenating with "" turns totalFund into its string form for the TextView.
					ivAllIncome.setText(funds.totalFund + "");
					
				// A new adapter is built on each successful response, bound to that response's
				// fundList.
				incomeListView.setAdapter(new CommonAdapter<FundList>(MyIncome.this,funds.fundList,R.layout.item_icome) {


						@Override
						public void convert(ViewHolder holder, FundList t) {
							//初始化布局
							 TextView tvIcomeDate = holder.getView(R.id.tvIcomeDate);
							 TextView tvIcomeNum = holder.getView(R.id.tvIcomeNum);
							 TextView tvIcomeMeony = holder.getView(R.id.tvIcomeMeony);
							 
							 tvIcomeDate.setText(MyIncome.this.isEmpty(t.createAt));
							

							 // Status 5 is shown as not withdrawn, and every other value as
							 // withdrawn.
							 tvIcomeNum.setText(t.fundStatus == 5?"未提现":"已提现");
							 tvIcomeMeony.setText("¥ "+MyIncome.this.isEmpty(t.orderFund));
							 final ImageView xiao = holder.getView(R.id.xiao);
							 Random random= new Random();				
								// nextInt(3)+1 gives 1 to 3, and each case uses imgs[number-1];
								// for example, 2 selects imgs[1]. A new Random is drawn on each
								// bind, so a row's image can change when it is bound again.
								final int number = random.nextInt(3)+1;
								switch (number) {
								case 1:
									xiao.setBackgroundResource(imgs[0]);
									break;
								case 2:
									xiao.setBackgroundResource(imgs[1]);
									break;
								case 3:
									xiao.setBackgroundResource(imgs[2]);
									break;
								}
							
						}
					} );
				}else{
					layoutNoIncome.setVisibility(View.VISIBLE);
					tixian.setVisibility(View.GONE);
				}
				}else{
					layoutNoIncome.setVisibility(View.VISIBLE);
					tixian.setVisibility(View.GONE);
				}

			}

			@Override
			public void error(String error) {
				// A failed request is shown the same way as an empty result.
				layoutNoIncome.setVisibility(View.VISIBLE);
				tixian.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initEvent() {
		
	}

}
