/*
 * Last static screen of the chain; it shows the layout named by initLayout and binds no views,
 * data or events. perfanhui closes it.
 */
package com.quarotia.ts;

import android.os.Bundle;
import android.view.View;

public class Perform2 extends BaseActivity {


    @Override
    protected int initLayout() {
        return R.layout.activity_perform2;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initEvent() {


    }

    public void perfanhui(View v) {
        finish();
    }

}
