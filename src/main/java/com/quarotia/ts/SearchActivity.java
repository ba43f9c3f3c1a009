/*
 * Runs a guide search screen. Hot words from requestIml.hint fill up to eleven animated buttons,
 * and a tapped button or the typed text starts a search. search(String) maps a few alias words,
 * stores the text in keyword, and asks requestIml.search for one page using sortType, areaId,
 * pageSize, currentPage and the stored coordinates. The answer goes into guideList, which
 * SearchAdapter shows in searchListView: a new search replaces the list and load-more appends to
 * it. The three sort tabs and load-more reuse keyword, so they repeat whatever search last set it.
 */
package com.quarotia.ts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.domain.GuideList;
import com.quarotia.ts.domain.ScenicDetail;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.refresh.XListView.IXListViewListener;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 搜索界面
 */
public class SearchActivity extends BaseActivity implements OnClickListener {

    /**
     * search(View) reads this field's text after trimming it, and a hot-word tap writes the button
     * text into it.
     */
    private EditText edSearch;
    private Button btnSearch1, btnSearch2, btnSearch3, btnSearch4, btnSearch5, btnSearch6, btnSearch7, btnSearch8,
            btnSearch9, btnSearch10, btnSearch11;// 初始按钮
    /**
     * Holds the same eleven buttons in layout order, so hot word i goes to btns.get(i) and i's
     * parity picks its animation.
     */
    private List<Button> btns = new ArrayList<Button>();

    /**
     * Every search shows layoutRight and hides layoutLeft with GONE, and nothing in this class
     * switches them back.
     */
    private LinearLayout layoutLeft, layoutRight;
    private XListView searchListView;
    private SearchAdapter searchAdapter;
    /**
     * The three tabs set sortType to 1, 2 and 3, and view1 to view3 are their markers, one shown
     * at a time.
     */
    private TextView tvJuli, tvVerson, tvJingyan;
    private View view1, view2, view3;

    /**
     * Keeps the last search text as typed or clicked, with an alias word replaced by search(String).
     * The sort tabs and load-more reuse it, so it is set before a new search is sent.
     */
    private String keyword = "";
    /**
     * Stays empty in this class and is sent unchanged with every search request.
     */
    private String areaId = "";// 区县ID
    /**
     * Starts at 1, which matches tvJuli, the first tab.
     */
    private int sortType = 1;// 排序方式
    private int pageSize = 10;// 默认10
    /**
     * Counts from 1. It is reset to 1 for each new search, raised by load-more, and lowered again
     * if that load fails.
     */
    private int currentPage = 1;// 默认1
    /**
     * lat and lng are kept as strings and parsed with Double.parseDouble on every request.
     */
    private String lat;
    private String lng;

    /**
     * The adapter holds this same list instance, so the code clears and refills it in place and
     * then calls notifyDataSetChanged instead of building a new list.
     */
    public List<GuideList> guideList = new ArrayList<>();

    @Override
    protected int initLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        edSearch = (EditText) findViewById(R.id.edSearch);
        btnSearch1 = (Button) findViewById(R.id.btnSearch1);
        btnSearch2 = (Button) findViewById(R.id.btnSearch2);
        btnSearch3 = (Button) findViewById(R.id.btnSearch3);
        btnSearch4 = (Button) findViewById(R.id.btnSearch4);
        btnSearch5 = (Button) findViewById(R.id.btnSearch5);
        btnSearch6 = (Button) findViewById(R.id.btnSearch6);
        btnSearch7 = (Button) findViewById(R.id.btnSearch7);
        btnSearch8 = (Button) findViewById(R.id.btnSearch8);
        btnSearch9 = (Button) findViewById(R.id.btnSearch9);
        btnSearch10 = (Button) findViewById(R.id.btnSearch10);
        btnSearch11 = (Button) findViewById(R.id.btnSearch11);
        btns.add(btnSearch1);
        btns.add(btnSearch2);
        btns.add(btnSearch3);
        btns.add(btnSearch4);
        btns.add(btnSearch5);
        btns.add(btnSearch6);
        btns.add(btnSearch7);
        btns.add(btnSearch8);
        btns.add(btnSearch9);
        btns.add(btnSearch10);
        btns.add(btnSearch11);

        layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutRight = (LinearLayout) findViewById(R.id.layoutRight);

        searchListView = (XListView) findViewById(R.id.searchListView);
        // Load-more stays off until a search returns more than four rows.
        searchListView.setPullLoadEnable(false);

        tvJuli = (TextView) findViewById(R.id.tvJuli);
        tvVerson = (TextView) findViewById(R.id.tvVerson);
        tvJingyan = (TextView) findViewById(R.id.tvJingyan);
        view1 = (View) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
        view3 = (View) findViewById(R.id.view3);

        // A fixed default pair is used when nothing is stored, so the toast below shows only when
        // an empty string was stored. The screen still opens in that case.
        lat = (String) SPUtils.get(SearchActivity.this, Constants.LAT, "31.208878");
        lng = (String) SPUtils.get(SearchActivity.this, Constants.LNG, "121.598690");
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            T.showLong(SearchActivity.this, "定位失败!");
        }

    }

    /**
     * Even indexes get search_item_anims1 and odd ones get search_item_anims2. Each call loads
     * both animations but starts only one of them.
     */
    private void anim(final Button btn, int i){
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.search_item_anims1);
        final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.search_item_anims2);
        if (i % 2 == 0) {
            btn.startAnimation(animation1);
        } else {
            btn.startAnimation(animation2);
        }
        animation1.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the animation when it ends makes the button's effect loop for as long
                // as it runs.
                animation1.start();
            }
        });
        animation2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation2.start();
            }
        });
    }

    /**
     * Sets two things from one credit value. ivLevel gets a medal at thresholds 50, 150 and 1500,
     * and layoutLevel gets a row of 1 to 5 icons. For example, 100 gives creditlevel3 and three
     * lv2 icons, because 100 falls in 86-106. Both are cleared first, so values below 3 leave
     * layoutLevel empty, and values below 50 leave ivLevel empty.
     */
    public void setLevel(int creditLevel, ImageView ivLevel, LinearLayout layoutLevel) {
        // Resource 0 removes the background, so a recycled row does not keep the medal from an
        // earlier guide.
        ivLevel.setBackgroundResource(0);
        layoutLevel.removeAllViews();


        // At the edges the two scales disagree: 50 gives creditlevel3 with five lv1 icons, and 150
        // gives creditlevel2 with five lv2 icons.
        if (creditLevel >= 50 && creditLevel < 150) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel3);
        } else if (creditLevel >= 150 && creditLevel < 1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel2);
        } else if (creditLevel >= 1500) {
            ivLevel.setBackgroundResource(R.drawable.creditlevel1);
        }

        // The ranges run without gaps from 3 to 1500. Above 1500 the icon row stays empty even
        // though the medal is set.
        if (creditLevel >= 3 && creditLevel <= 5) {
            setCreditLevel(1, R.drawable.lv1, layoutLevel);
        } else if (creditLevel >= 6 && creditLevel <= 16) {
            setCreditLevel(2, R.drawable.lv1, layoutLevel);
        } else if (creditLevel >= 17 && creditLevel <= 27) {
            setCreditLevel(3, R.drawable.lv1, layoutLevel);
        } else if (creditLevel >= 28 && creditLevel <= 38) {
            setCreditLevel(4, R.drawable.lv1, layoutLevel);
        } else if (creditLevel >= 39 && creditLevel <= 50) {
            setCreditLevel(5, R.drawable.lv1, layoutLevel);
        } else if (creditLevel >= 51 && creditLevel <= 65) {
            setCreditLevel(1, R.drawable.lv2, layoutLevel);
        } else if (creditLevel >= 66 && creditLevel <= 85) {
            setCreditLevel(2, R.drawable.lv2, layoutLevel);
        } else if (creditLevel >= 86 && creditLevel <= 106) {
            setCreditLevel(3, R.drawable.lv2, layoutLevel);
        } else if (creditLevel >= 107 && creditLevel <= 130) {
            setCreditLevel(4, R.drawable.lv2, layoutLevel);
        } else if (creditLevel >= 131 && creditLevel <= 150) {
            setCreditLevel(5, R.drawable.lv2, layoutLevel);
        } else if (creditLevel >= 151 && creditLevel <= 251) {
            setCreditLevel(1, R.drawable.lv3, layoutLevel);
        } else if (creditLevel >= 252 && creditLevel <= 452) {
            setCreditLevel(2, R.drawable.lv3, layoutLevel);
        } else if (creditLevel >= 453 && creditLevel <= 650) {
            setCreditLevel(3, R.drawable.lv3, layoutLevel);
        } else if (creditLevel >= 651 && creditLevel <= 850) {
            setCreditLevel(4, R.drawable.lv3, layoutLevel);
        } else if (creditLevel >= 851 && creditLevel <= 1500) {
            setCreditLevel(5, R.drawable.lv3, layoutLevel);
        }

    }

    /**
     * Clears the layout and adds i image views, each using resid as its background. An i of 0 or
     * less leaves the layout empty.
     */
    private void setCreditLevel(int i, int resid, LinearLayout layoutCount) {
        layoutCount.removeAllViews();
        for (int j = 0; j < i; j++) {
            ImageView imageView = new ImageView(SearchActivity.this);
            imageView.setBackgroundResource(resid);
            layoutCount.addView(imageView);
        }
    }


    @Override
    protected void initDatas() {
        // The adapter wraps guideList itself, not a copy.
        searchAdapter = new SearchAdapter(SearchActivity.this, guideList, R.layout.search_result_item);
        searchListView.setAdapter(searchAdapter);
        // 搜索热词
        requestIml.hint(new RequestListener<List<String>>() {

            @Override
            public void success(List<String> t) {
                int i;
                // Words past the eleventh are dropped. With fewer words, the later buttons are
                // neither changed nor animated.
                for (i = 0; i < t.size(); i++) {
                    if (i < btns.size()) {
                        Button button = btns.get(i);
                        // These padding values are in pixels.
                        button.setPadding(4, 2, 4, 2);
                        button.setText(t.get(i));

                        anim(button, i);

                    }
                }
                // A button whose text is still empty after the fill is set INVISIBLE, so it keeps
                // its place in the layout, which GONE would collapse.
                for (i = 0; i < btns.size(); i++) {
                    Button button = btns.get(i);
                    String btnStr = button.getText().toString();
                    if (TextUtils.isEmpty(btnStr)) {
                        button.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // On failure the buttons keep their layout text and no animation starts.
            @Override
            public void error(String error) {
            }
        });
    }

    @Override
    protected void initEvent() {

        // All eleven hot-word buttons go to this activity's onClick.
        btnSearch1.setOnClickListener(this);
        btnSearch2.setOnClickListener(this);
        btnSearch3.setOnClickListener(this);
        btnSearch4.setOnClickListener(this);
        btnSearch5.setOnClickListener(this);
        btnSearch6.setOnClickListener(this);
        btnSearch7.setOnClickListener(this);
        btnSearch8.setOnClickListener(this);
        btnSearch9.setOnClickListener(this);
        btnSearch10.setOnClickListener(this);
        btnSearch11.setOnClickListener(this);

        tvJuli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab hides all markers, shows its own, sets sortType, then clears the list
                // and goes back to page 1 before searching again with keyword. If no search has
                // run yet, keyword is empty and the request is sent with it.
                reestView();
                view1.setVisibility(View.VISIBLE);
                sortType = 1;
                guideList.clear();
                currentPage = 1;
                search(keyword);
            }
        });
        // Same steps as tvJuli, with sortType 2 and view2.
        tvVerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reestView();
                view2.setVisibility(View.VISIBLE);
                sortType = 2;
                guideList.clear();
                currentPage = 1;
                search(keyword);
            }
        });
        // Same steps as tvJuli, with sortType 3 and view3.
        tvJingyan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reestView();
                view3.setVisibility(View.VISIBLE);
                sortType = 3;
                guideList.clear();
                currentPage = 1;
                search(keyword);
            }
        });
        searchListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends no request. It only closes the header and footer.
                onLoad();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request so that the request asks for the next
                // page, and error() lowers it again.
                currentPage++;
                requestIml.search(keyword, areaId, sortType, pageSize, currentPage, Double.parseDouble(lng), Double.parseDouble(lat), new RequestListener<ScenicDetail>() {

                    @Override
                    public void success(ScenicDetail t) {
                        System.out.println("");
                        // Rows are appended to the list already shown, and nothing is cleared
                        // here.
                        List<GuideList> array = t.guideList;
                        for (GuideList gl : array) {
                            guideList.add(gl);
                        }
                        // The toast shows only when the whole list is still empty after the
                        // append.
                        if (guideList.size() <= 0) {
                            T.show(getApplicationContext(), "哎呀,伦家触手还没有那么长,等我长大了再说啦!", 4000);
                        }
                        // The threshold here is more than nine rows in total, while search(String)
                        // uses more than four. A first page of 5 rows turns load-more on, but if
                        // the next page adds 3 rows the total is 8 and turns it off.
                        if (guideList.size() > 9) {
                            searchListView.setPullLoadEnable(true);
                        } else {
                            searchListView.setPullLoadEnable(false);
                        }
                        searchAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void error(String error) {
                        System.out.println(error);
                        // Undoes the increment so the next load-more asks for the same page again.
                        currentPage--;
                    }
                });

                // This runs right after the request is sent, before any answer comes back, so the
                // footer stops at once.
                onLoad();
            }
        });

    }

    protected void reestView() {
        view1.setVisibility(View.INVISIBLE);
        view2.setVisibility(View.INVISIBLE);
        view3.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes both the refresh header and the load-more footer, then sets the refresh-time label to
     * a fixed text.
     */
    private void onLoad() {
        searchListView.stopRefresh();
        searchListView.stopLoadMore();
        searchListView.setRefreshTime("刚刚");
    }

    /**
     * Takes a View so it can serve as a click handler, and simply closes the screen.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // All eleven button ids fall through to one shared branch.
        switch (v.getId()) {
            case R.id.btnSearch1:
            case R.id.btnSearch2:
            case R.id.btnSearch3:
            case R.id.btnSearch4:
            case R.id.btnSearch5:
            case R.id.btnSearch6:
            case R.id.btnSearch7:
            case R.id.btnSearch8:
            case R.id.btnSearch9:
            case R.id.btnSearch10:
            case R.id.btnSearch11:
                final Button button = (Button) v;
                String str = button.getText().toString();
                edSearch.setText(str);
                edSearch.setSelection(str.length());// 光标移到最后
                // Centres the text and cursor in the input box.
                edSearch.setGravity(Gravity.CENTER);// 输入框光标居中
                layoutRight.setVisibility(View.VISIBLE);
                layoutLeft.setVisibility(View.GONE);
                // Set here to the raw button text. search(String) then overwrites it with the
                // alias-mapped word.
                keyword = str;
                // Clearing the list and resetting the page first makes the request ask for page 1
                // of the new search.
                guideList.clear();
                currentPage = 1;
                search(str);
                break;
        }
    }

    public void search(View view) {
        // Spaces are trimmed, so input made only of spaces counts as empty and only shows a toast,
        // with no request sent.
        String key = edSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            T.showShort(SearchActivity.this, "请输入关键字");
        } else {
            // Since initViews falls back to defaults, these are empty only when the stored values
            // were empty.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                T.showShort(SearchActivity.this, "定位失败");
            } else {
                layoutRight.setVisibility(View.VISIBLE);
                layoutLeft.setVisibility(View.GONE);
                edSearch.setSelection(key.length());// 光标移到最后
                edSearch.setGravity(Gravity.CENTER);// 输入框光标居中
                // Stores the trimmed text, and search(String) may then replace it with an alias
                // mapping.
                keyword = key;
                guideList.clear();
                currentPage = 1;
                search(key);
            }
        }
    }

    /**
     * Requests page currentPage with the current sort and area and replaces guideList with the
     * results, so a late answer to an earlier search is not mixed in. For a fresh search, callers
     * clear the list and reset currentPage first. Aliases
     * are replaced only on an exact match, and the mapped text is kept in keyword for load-more.
     */
    private void search(String key) {

        // 热词别名换成实际搜索词
        if (key.equals("男神地主")) {
            key = "男";
        } else if (key.equals("女神地主")) {
            key = "女";
		}else if (key.equals("坡儿上")) {
            key = "新加坡";
		}else if (key.equals("人妖国")) {
            key = "泰国";
		}
        // Storing the mapped word means the tabs and load-more send, for example, the mapped word
        // rather than the alias that was tapped.
        keyword = key;


        // The coordinates are parsed here on every call, so they must hold numeric text.
        requestIml.search(key, areaId, sortType, pageSize, currentPage, Double.parseDouble(lng), Double.parseDouble(lat), new RequestListener<ScenicDetail>() {

            @Override
            public void success(ScenicDetail t) {
                System.out.println("");
                List<GuideList> array = t.guideList;
                // Clearing inside the callback removes whatever the list held when this answer
                // arrives, including pages added by load-more.
                guideList.clear();
                for (GuideList gl : array) {
                    guideList.add(gl);
                }
                if (guideList.size() <= 0) {
                    T.show(getApplicationContext(), "哎呀,伦家触手还没有那么长,等我长大了再说啦!", 4000);
                }
                // More than four rows turns load-more on, so a first page of 5 rows allows pulling
                // for page 2.
                if (guideList.size() > 4) {
                    searchListView.setPullLoadEnable(true);
                } else {
                    searchListView.setPullLoadEnable(false);
                }
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(String error) {
                // On failure the list, page number and load-more state stay as they were.
                System.out.println("");
            }
        });
    }

    /**
     * An inner class, so each row can call the outer setLevel and startActivity.
     */
    class SearchAdapter extends CommonAdapter<GuideList> {

        public SearchAdapter(Context context, List<GuideList> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final GuideList t) {
            ImageView ivSearchIcon = holder.getView(R.id.ivSearchIcon);
            ImageView ivUserLevel = holder.getView(R.id.ivUserLevel);
            ImageView ivLevel = holder.getView(R.id.ivLevel);
            LinearLayout layoutLevel = holder.getView(R.id.layoutLevel);
            TextView tvSearchName = holder.getView(R.id.tvSearchName);
            TextView tvSerachSig = holder.getView(R.id.tvSerachSig);
            TextView tvSearchDis = holder.getView(R.id.tvSearchDis);
            TextView tvSearchDtt = holder.getView(R.id.tvSearchDtt);
            // With no logo, the image view is cleared and any pending load for it is cancelled, so
            // a reused row cannot later be filled with an earlier guide's image.
            if (!TextUtils.isEmpty(t.guideLogo)) {
                ImageLoader.getInstance().displayImage(t.guideLogo, ivSearchIcon, displayImageOptions);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(ivSearchIcon);
                ivSearchIcon.setImageDrawable(null);
            }
            tvSearchName.setText(isEmpty(t.guideName));
            tvSerachSig.setText(isEmpty(t.signature));
            tvSearchDis.setText(isEmpty(t.distance));
            // doneTaskTimes is shown here as a count and also picks the vip icon below.
            tvSearchDtt.setText("经验值" + t.doneTaskTimes + "次");


            // The credit medal goes to ivUserLevel and the icon row to layoutLevel. ivLevel is
            // used for the task-count icon instead.
            setLevel(t.guideCreditLevel,ivUserLevel,layoutLevel);


            LinearLayout layoutSearch = holder.getView(R.id.layoutSearch);
            // The final t is captured, so a tap opens the guide bound to this row even after the
            // view is reused.
            layoutSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Looktour and passes the row's guideId under the key "guideId".
                    Intent i = new Intent(SearchActivity.this, Looktour.class);
                    i.putExtra("guideId", t.guideId);
                    startActivity(i);
                }
            });

            int score = t.doneTaskTimes;
            // Each band's upper bound doubles: 3, 6, 12, 24, 48, 96, and 97 or more is the top band. For
            // example, 30 gives vip_icon5. Values below 0 leave ivLevel unchanged.
            if (score == 0) {
               ivLevel.setBackgroundResource(R.drawable.vip_icon_un);
            } else if (score > 0 && score <= 3) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon1);
            } else if (score > 3 && score <= 6) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon2);
            } else if (score > 6 && score <= 12) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon3);
            } else if (score > 12 && score <= 24) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon4);
            } else if (score > 24 && score <= 48) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon5);
            } else if (score > 48 && score <= 96) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon6);
            } else if (score > 96) {
                ivLevel.setBackgroundResource(R.drawable.vip_icon7);
            }
        }
    }


}
