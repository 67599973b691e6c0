/*
 * Lets the user pick one of five offset strings (0, +30, +60, +90, +120) and save it. Each option
 * TextView calls setCheck with its index, which highlights that option, resets the other four and
 * records the matching list entry in itemPosition. initData runs after the views are bound and
 * preselects the entry equal to the value cached under key "str" (default "0"). The title's right
 * text writes itemPosition to StringCache under key "itemPosition" and closes the page; the left
 * button closes without saving.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

public class SummerTimeSetActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    /**
     * Index order matters here. setCheck and onClick map the five views to these positions, and
     * initData matches the cached string against these exact texts.
     */
    public String[] list = {"0", "+30", "+60", "+90", "+120"};
    private TextView zone, thirty, sixty, ninety, max;
    /**
     * The selected entry text, for example "+60" after setCheck(2). It is null until initData or a
     * tap sets it.
     */
    private String itemPosition;
    private String str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_time_set);
        findViews();
        initData();
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.summer_title);
        zone = (TextView) findViewById(R.id.zone);
        thirty = (TextView) findViewById(R.id.thirty);
        sixty = (TextView) findViewById(R.id.sixty);
        ninety = (TextView) findViewById(R.id.ninety);
        max = (TextView) findViewById(R.id.max);

        titleView.setTitle(R.string.summer);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setTitleRightText(R.string.save);
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever itemPosition holds at the moment of the tap, which is null if
                // nothing has been selected.
                StringCache.getInstance().addCache("itemPosition", itemPosition);
                finish();
            }
        });

        zone.setOnClickListener(this);
        thirty.setOnClickListener(this);
        sixty.setOnClickListener(this);
        ninety.setOnClickListener(this);
        max.setOnClickListener(this);
    }

    public void initData() {
        // The loop stops at the first exact string match. Example: a cached "+90" matches index 3,
        // so ninety is highlighted and itemPosition becomes "+90". If nothing matches, no option
        // is highlighted and itemPosition stays null.
        String queryStr = StringCache.getInstance().queryCache("str", "0");
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(queryStr)) {
                this.itemPosition = list[i];
                setCheck(i);
                return;
            }
        }
    }

    /**
     * The selected option gets the round23x background and choose_cc text; the others get round13x
     * and text_setting. Each branch repaints all five views so the previous choice is cleared, and
     * a position outside 0..4 changes nothing.
     */
    public void setCheck(int position) {
        if (position == 0) {
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setBackgroundResource(R.drawable.round23x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            itemPosition = list[0];
        }
        if (position == 1) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round23x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);
            thirty.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            itemPosition = list[1];
        }
        if (position == 2) {
            // zone's text colour is set again to text_setting a few lines below, so zone ends up
            // shown as unselected in this branch.
            zone.setTextColor(getResources().getColor(R.color.choose_cc));
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round23x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round13x);
            sixty.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            itemPosition = list[2];
        }
        // The else joins only this pair of branches; since the positions are distinct, at most one
        // branch runs anyway.
        if (position == 3) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round23x);
            max.setBackgroundResource(R.drawable.round13x);
            ninety.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            max.setTextColor(getResources().getColor(R.color.text_setting));
            itemPosition = list[3];
        } else if (position == 4) {
            zone.setBackgroundResource(R.drawable.round13x);
            thirty.setBackgroundResource(R.drawable.round13x);
            sixty.setBackgroundResource(R.drawable.round13x);
            ninety.setBackgroundResource(R.drawable.round13x);
            max.setBackgroundResource(R.drawable.round23x);
            max.setTextColor(getResources().getColor(R.color.choose_cc));
            thirty.setTextColor(getResources().getColor(R.color.text_setting));
            sixty.setTextColor(getResources().getColor(R.color.text_setting));
            ninety.setTextColor(getResources().getColor(R.color.text_setting));
            zone.setTextColor(getResources().getColor(R.color.text_setting));
            itemPosition = list[4];
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each option view to its index in list: zone 0, thirty 1, sixty 2, ninety 3, max 4.
        switch (view.getId()) {
            case R.id.zone:
                setCheck(0);
                break;
            case R.id.thirty:
                setCheck(1);
                break;
            case R.id.sixty:
                setCheck(2);
                break;
            case R.id.ninety:
                setCheck(3);
                break;
            case R.id.max:
                setCheck(4);
                break;
            default:

                break;
        }
    }
}
