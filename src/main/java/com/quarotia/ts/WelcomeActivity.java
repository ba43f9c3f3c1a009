/*
 * Start screen that either runs a first-launch guide or acts as a short splash, depending on the
 * "isGuidePage" flag stored through SPUtils. When the flag is unset it shows three full-screen
 * images with page dots, and tapping the last image stores the flag and opens MainActivity. Once
 * the flag is set, only the first image shows, the dots are hidden, and MainActivity opens after
 * 1500 ms. JPushInterface is told about each resume and pause.
 */
package com.quarotia.ts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.quarotia.ts.adapter.ViewPagerAdapter;
import com.quarotia.ts.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends BaseActivity {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private ImageView ivPoint1, ivPoint2, ivPoint3;

    private LinearLayout pointLayout;

    /**
     * Guide pages in display order; the first one also serves as the splash image.
     */
    private int[] img = new int[]{R.drawable.shouye, R.drawable.shouye1, R.drawable.shouye2};

    @Override
    protected int initLayout() {
        return R.layout.activity_welcome;
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A translucent status bar is only requested on KitKat and later, where the flag exists.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        pointLayout = (LinearLayout) this.findViewById(R.id.pointLayout);
        ivPoint1 = (ImageView) findViewById(R.id.ivPoint1);
        ivPoint2 = (ImageView) findViewById(R.id.ivPoint2);
        ivPoint3 = (ImageView) findViewById(R.id.ivPoint3);
        // The false default makes the very first launch show the guide.
        boolean isGuidePage = (Boolean) SPUtils.get(this, "isGuidePage", false);
        if (!isGuidePage) {
            pointLayout.setVisibility(View.VISIBLE);
            // Highlights the first dot to match page 0.
            setReset(0);
        } else {
            pointLayout.setVisibility(View.GONE);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<View> views = new ArrayList<View>();
        ImageView iv = new ImageView(this);
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setBackgroundResource(img[0]);
        views.add(iv);

        // Pages 1 and up are only added for the guide, so the splash has a single page.
        if (!isGuidePage) {
            for (int i = 1; i < img.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setBackgroundResource(img[i]);
                views.add(imageView);
            }
            // Only the last guide page reacts to taps. Storing the flag before leaving makes later
            // launches take the splash path.
            views.get(img.length - 1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SPUtils.put(getApplicationContext(), "isGuidePage", true);
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            });
        } else {
            // The splash path leaves on its own after 1500 ms, with no tap needed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        }
        viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK's resume and pause hooks are paired with the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void initEvent() {
        // Keeps the dot highlight in step with the current page through setReset.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("position : " + position);
                setReset(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * All dots are reset to point1, then only the selected one gets point2. A position outside 0
     * to 2 leaves every dot unselected.
     */
    protected void setReset(int position) {
        ivPoint1.setBackgroundResource(R.drawable.point1);
        ivPoint2.setBackgroundResource(R.drawable.point1);
        ivPoint3.setBackgroundResource(R.drawable.point1);
        switch (position) {
            case 0:
                ivPoint1.setBackgroundResource(R.drawable.point2);
                break;
            case 1:
                ivPoint2.setBackgroundResource(R.drawable.point2);
                break;
            case 2:
                ivPoint3.setBackgroundResource(R.drawable.point2);
                break;
            default:
                break;
        }
    }
}
