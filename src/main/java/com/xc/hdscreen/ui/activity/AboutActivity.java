/*
 * Shows the about screen. The title bar's left button closes it. Each of the two agreement entries
 * opens WebActivity: the agree_user entry passes 2 and the agree_private entry passes 1.
 */
package com.xc.hdscreen.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TitleView titleView = findViewById(R.id.about_title);
        titleView.setTitle(R.string.about);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The number passed to WebActivity.start is the only thing that tells the two agreement
        // pages apart, so swapping 1 and 2 swaps which page each entry opens.
        findViewById(R.id.agree_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(AboutActivity.this, 2);
            }
        });
        findViewById(R.id.agree_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.start(AboutActivity.this, 1);
            }
        });
    }
}
