package com.xc.hdscreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.QRActivity;

/**
 * QR scanner of the older screens. As in QRActivity there is no camera preview: the picture is
 * the starting intent's data Uri or an image the user picks. With "snlogin" the text goes back
 * as extra "scan_result"; otherwise it is a serial handed to AddDeviceActivity as "capture", or
 * the user types the serial in NumberAddDeviceActivity.
 */
public class CaptureActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    private boolean snLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snLogin = getIntent().getBooleanExtra("snlogin", false);
        setContentView(buildContent());
        Uri image = getIntent().getData();
        if (image != null) {
            scan(image);
        }
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(pad, pad, pad, pad);
        TextView tips = new TextView(this);
        tips.setText(R.string.qr_device);
        tips.setTextColor(Color.WHITE);
        tips.setGravity(Gravity.CENTER);
        root.addView(tips, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button pick = new Button(this);
        pick.setText(R.string.select_photos);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = pad;
        root.addView(pick, params);
        if (!snLogin) {
            // no code to scan: the serial number is typed instead
            Button manual = new Button(this);
            manual.setText(R.string.serinput);
            manual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CaptureActivity.this, NumberAddDeviceActivity.class));
                    finish();
                }
            });
            root.addView(manual, params);
        }
        return root;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scan(data.getData());
        }
    }

    private void scan(Uri image) {
        String text = QRActivity.decode(this, image);
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.imageError, Toast.LENGTH_SHORT).show();
            return;
        }
        if (snLogin) {
            Intent intent = new Intent();
            intent.putExtra("scan_result", text);
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = new Intent(this, AddDeviceActivity.class);
            intent.putExtra("capture", text);
            startActivity(intent);
        }
        finish();
    }
}
