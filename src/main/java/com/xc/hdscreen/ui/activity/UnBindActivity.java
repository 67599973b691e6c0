/*
 * Shows the unbind screen: the title's left button closes it, and tapping the unbind_apply view
 * opens UnbindApplyActivity, where the request is filled in and sent.
 */
package com.xc.hdscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

public class UnBindActivity extends BaseActivity implements View.OnClickListener {


    private TitleView mTitle;
    private TextView mUnbindApply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind);
        initView();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.unbind_title);
        mUnbindApply = findViewById(R.id.unbind_apply);

        mTitle.setTitle(getString(R.string.unbundle_apply_tx));
        // The title's back button gets its own listener, so onClick below only ever sees the
        // unbind_apply view.
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mUnbindApply.setOnClickListener(this);
    }


    /**
     * Dispatches by view id; unbind_apply is the only view registered with this listener, so every
     * click reaching here opens the application form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.unbind_apply:
                startActivity(new Intent(this, UnbindApplyActivity.class));
                break;
        }

    }
}
