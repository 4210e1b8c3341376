/*
 * Opens the system camera as soon as it is created and always finishes with a result for the
 * screen that started it. onActivityResult turns the returned thumbnail into Base64 PNG text
 * through BitmapUtils.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.org.bjca.signet.component.seal.consts.SetSignImgConst;
import cn.org.bjca.signet.component.seal.utils.BitmapUtils;

/**
 * Takes a picture of a signature with the camera app and answers 18 with the image, or 19 on cancel;
 * a camera app that can't be started answers its message.
 */
public class CaptureSignActivity extends Activity implements SetSignImgConst {

    private static final int REQ_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, RESULT_FIRST_USER carries the exception message back,
            // and no capture is started.
            setResult(RESULT_FIRST_USER, new Intent().putExtra(BUNDLE_KEY_EXCEPTION_MSG, e.getMessage()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTION_IMAGE_CAPTURE without an output file returns a small bitmap in the "data" extra;
        // any missing piece is treated as a cancel. The request code isn't checked.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
            Intent result = new Intent();
            result.putExtra(BUNDLE_KEY_SIGN_IMAGE, BitmapUtils.encodeBitmap((Bitmap) data.getExtras().get("data")));
            setResult(RESULT_SIGN_IMAGE, result);
        } else {
            setResult(RESULT_CANCEL);
        }
        // Both branches finish, so the caller always gets exactly one result.
        finish();
    }
}
