/*
 * Shows the app's version string under a title bar, and opens WebActivity with page type 2 or 1
 * for the user-agreement and privacy-agreement rows. It also sets up a horizontal download
 * progress dialog during view setup.
 */
package com.xc.hdscreen.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;
import com.xc.hdscreen.ui.views.TitleView;
import com.xc.hdscreen.utils.MyUtils;

public class CheckVersionActivity extends BaseActivity implements View.OnClickListener {
    private TitleView versionTitle;
    private TextView versionText;
    /**
     * Empty by default and replaced by MyUtils.getversion. It is written to the text view only
     * when non-null, so a null keeps the layout's own text.
     */
    private String version = "";
    private ProgressDialog downLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        initView();
    }

    private void initView() {
        versionTitle = (TitleView) findViewById(R.id.version_title);
        versionText = (TextView) findViewById(R.id.version_text);

        // 设置标题
        versionTitle.setTitle(R.string.examine_version);
        // 设置返回
        versionTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version = MyUtils.getversion(CheckVersionActivity.this);
        if (version != null) {
            versionText.setText(version);
        }

        // Configured once here with a horizontal bar and the uptitle title. A touch outside the
        // dialog does not cancel it.
        downLoadDialog = new ProgressDialog(this);
        downLoadDialog.setCanceledOnTouchOutside(false);
        downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
        downLoadDialog.setTitle(getResources().getString(R.string.uptitle));

        findViewById(R.id.user_agree).setOnClickListener(this);
        findViewById(R.id.private_agree).setOnClickListener(this);
    }

    /**
     * Routes by view id: user_agree opens WebActivity with 2, private_agree with 1. Any other id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agree:

                WebActivity.start(this, 2);

                break;
            case R.id.private_agree:

                WebActivity.start(this, 1);

                break;
        }
    }
}
