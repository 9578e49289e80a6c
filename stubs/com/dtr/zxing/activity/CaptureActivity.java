// Stand-in for the QR-code scanner screen (com.dtr.zxing.activity.CaptureActivity).
// The camera is a device this run has none of: the screen returns at once. If a test gave it
// a text with setScanResultForTest, it finishes with RESULT_OK and that text in the "result"
// extra, the way the callers' onActivityResult reads it; otherwise it finishes with
// RESULT_CANCELED, as when the user leaves the scanner.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Extra that carries the decoded text. */
    public static final String EXTRA_RESULT = "result";

    private static volatile String scanResult;

    /** For tests only: the text the next scans decode; null means nothing is scanned. */
    public static void setScanResultForTest(String text) {
        scanResult = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = scanResult;
        if (text != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
