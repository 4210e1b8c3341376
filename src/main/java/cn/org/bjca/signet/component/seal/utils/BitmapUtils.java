/*
 * Converts between Bitmaps and Base64 text. Encoding writes lossless PNG without line breaks,
 * while decoding accepts wrapped or unwrapped Base64.
 */
package cn.org.bjca.signet.component.seal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Images travel as Base64 PNG text.
 */
public class BitmapUtils {

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBitmap(String base64) {
        // BitmapFactory returns null when the bytes aren't a readable image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
