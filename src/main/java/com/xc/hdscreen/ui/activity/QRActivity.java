package com.xc.hdscreen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.xc.hdscreen.R;
import com.xc.hdscreen.base.BaseActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner. There is no camera preview: the picture to scan is the image the starting intent
 * carries as its data Uri, or one the user picks. The text found is handed back as extra
 * "scan_result" (startMode 116 serial login, 509 unbind request); with startMode 478 (add a
 * device) the scanner goes on itself: a share code ("id;user;pwd" or a token) opens
 * AddDeviceSettingActivity in share mode, anything else is a serial for SerialBindDeivceActivity,
 * which a button also opens empty for a typed serial.
 */
public class QRActivity extends BaseActivity {

    public static final String SCAN_RESULT = "scan_result";
    private static final int START_ADD_DEVICE = 478;
    public static final int PICK_IMAGE = 1;

    private int startMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMode = getIntent().getIntExtra("startMode", 0);
        initContent();
        Uri image = getIntent().getData();
        if (image != null) {
            scan(image);
        }
    }

    private void initContent() {
        if (startMode != START_ADD_DEVICE) {
            showScanScreen(this, null);
            return;
        }
        // no code at hand: the serial is typed on the bind screen
        showScanScreen(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QRActivity.this, SerialBindDeivceActivity.class);
                intent.putExtra("startMode", 2);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shows the scan screen on the activity: the hint, a button that picks a picture (its result
     * comes back under PICK_IMAGE) and, when typed is given, a button for typing the serial instead.
     */
    public static void showScanScreen(final Activity activity, View.OnClickListener typed) {
        activity.setContentView(R.layout.activity_qr);
        activity.findViewById(R.id.qr_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, PICK_IMAGE);
            }
        });
        if (typed != null) {
            View input = activity.findViewById(R.id.qr_serial_input);
            input.setVisibility(View.VISIBLE);
            input.setOnClickListener(typed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scan(data.getData());
        }
    }

    private void scan(Uri image) {
        String text = decode(this, image);
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.imageError, Toast.LENGTH_SHORT).show();
            return;
        }
        onScanned(text);
    }

    private void onScanned(String text) {
        if (startMode == START_ADD_DEVICE) {
            Intent intent;
            if (text.contains(";") || text.contains("token")) {
                intent = new Intent(this, AddDeviceSettingActivity.class);
                intent.putExtra("deviceId", text);
                intent.putExtra("tag", 1);
            } else {
                intent = new Intent(this, SerialBindDeivceActivity.class);
                intent.putExtra("defText", text);
                intent.putExtra("startMode", 2);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT, text);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /** Text of the first code found in the image at the Uri, or null. */
    public static String decode(Context context, Uri image) {
        try (InputStream in = "file".equals(image.getScheme())
                ? new FileInputStream(image.getPath()) : context.getContentResolver().openInputStream(image)) {
            return decode(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Text of the first code found in the picture, or null. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
