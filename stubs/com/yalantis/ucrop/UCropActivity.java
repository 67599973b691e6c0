/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity, not served by the
 * registries). No cropping is done: the source picture is copied to the destination as it is
 * and the screen closes at once with RESULT_OK and the destination Uri, or with
 * UCrop.RESULT_ERROR and the error when the copy fails.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Intent result = new Intent();
        try {
            if (source == null || destination == null) {
                throw new IOException("source or destination missing");
            }
            copy(source, destination);
            result.putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(UCrop.EXTRA_ERROR, e);
            setResult(UCrop.RESULT_ERROR, result);
        }
        finish();
    }

    private void copy(Uri source, Uri destination) throws IOException {
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source);
             OutputStream out = "file".equals(destination.getScheme())
                ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
            if (in == null || out == null) {
                throw new IOException("cannot open " + source + " or " + destination);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
