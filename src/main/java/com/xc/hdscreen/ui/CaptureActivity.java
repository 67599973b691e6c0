package com.xc.hdscreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

    private boolean snLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snLogin = getIntent().getBooleanExtra("snlogin", false);
        initContent();
        Uri image = getIntent().getData();
        if (image != null) {
            scan(image);
        }
    }

    private void initContent() {
        if (snLogin) {
            QRActivity.showScanScreen(this, null);
            return;
        }
        // no code to scan: the serial number is typed instead
        QRActivity.showScanScreen(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureActivity.this, NumberAddDeviceActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRActivity.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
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
