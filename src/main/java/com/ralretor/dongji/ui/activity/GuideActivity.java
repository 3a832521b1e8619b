/*
 * Shows a three-page swipe guide with a row of indicator dots, and ends it by marking the first
 * launch as done. initView looks up the views and attaches the listeners. It then builds the page
 * views, gives them to the ViewPager adapter and creates one dot per page. onPageSelected keeps
 * the dots in step with the pager. The skip text and the last page's start button both lead to
 * scanCompleted.
 */
package com.ralretor.dongji.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.ui.activity.base.BaseActivity;
import com.ralretor.dongji.ui.adapter.GuidePageAdapter;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private int dotCount;
    private ImageView[] imgDots;
    private LinearLayout layout_dotView;
    private ArrayList<View> pageList;
    private TextView tvSkip;
    private ViewPager vpGuide;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        findView();
        setListener();
        this.pageList = new ArrayList<>();
        this.pageList.add(getPageView(this, 0));
        this.pageList.add(getPageView(this, 1));
        this.pageList.add(getPageView(this, 2));
        // dotCount comes from the page list, so the dot array and the pager have the same length;
        // initDots and onPageSelected both index by it.
        this.dotCount = this.pageList.size();
        this.vpGuide.setAdapter(new GuidePageAdapter(this.pageList));
        initDots();
    }

    private void findView() {
        this.layout_dotView = (LinearLayout) findViewById(R.id.layout_dotView);
        this.vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        this.tvSkip = (TextView) findViewById(R.id.tv_skip);
    }

    private void setListener() {
        this.vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Exactly one dot gets the selected drawable: position 1 of 3 gives outline,
                // selected, outline. imgDots must already hold dotCount views, and initDots builds
                // them at the end of initView.
                for (int i = 0; i < GuideActivity.this.dotCount; i++) {
                    if (i == position) {
                        GuideActivity.this.imgDots[i].setBackgroundResource(R.drawable.guide_point);
                    } else {
                        GuideActivity.this.imgDots[i].setBackgroundResource(R.drawable.guide_o);
                    }
                }
            }
        });
        this.tvSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GuideActivity.this.scanCompleted();
            }
        });
    }

    /**
     * Index 0, 1 or 2 picks one of the three page layouts, and any other index yields an empty
     * View; initView only asks for 0, 1 and 2. Only the third page wires a start button, and it
     * ends the guide the same way the skip text does.
     */
    private View getPageView(Context context, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (i) {
            case 0:
                view = inflater.inflate(R.layout.vp_guide_1st, null);
                return view;
            case 1:
                view = inflater.inflate(R.layout.vp_guide_2nd, null);
                return view;
            case 2:
                view = inflater.inflate(R.layout.vp_guide_3rd, null);
                ((Button) view.findViewById(R.id.btn_start)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GuideActivity.this.scanCompleted();
                    }
                });
                return view;
            default:
                view = new View(context);
                return view;
        }
    }

    private void scanCompleted() {
        // RESULT_OK tells the caller the guide was completed rather than cancelled.
        setResult(RESULT_OK);
        finish();
        // finish() only asks for the activity to close, so this line still runs and stores the
        // first-launch flag as false.
        CacheInfoTool.saveIsFirstLaunch(false);
    }

    private void initDots() {
        // The first dot starts selected to match the pager's initial page 0.
        this.imgDots = new ImageView[this.dotCount];
        for (int i = 0; i < this.dotCount; i++) {
            ImageView view = new ImageView(this);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.guide_point);
            } else {
                view.setBackgroundResource(R.drawable.guide_o);
            }
            this.imgDots[i] = view;
            // -2 is WRAP_CONTENT for both width and height, and each dot gets 7 pixels of margin
            // on its left and right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(7, 0, 7, 0);
            view.setLayoutParams(params);
            this.layout_dotView.addView(view);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated MENU presses are swallowed and everything else is passed on.
        if (event.getRepeatCount() <= 0 || event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Returning true for every key-down keeps the default key handling from running, so the guide
     * is left through the skip text or the start button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
