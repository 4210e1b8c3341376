/*
 * Tests the signature-image flows of setSignImage and getSignImage. setSignImage starts a first
 * screen, which starts SignetSealApiActivity. There the tests either draw strokes on the
 * AnySignSignatureView and press header buttons, or grant the camera and hand a picture back
 * through CaptureSignActivity. The callback carries signImageSrc as Base64, and getSignImage must
 * then return the same string from the user's stored record. Short strokes, a cleared preload,
 * cancel and the back key are each checked to report nothing or a cancel and to leave the stored
 * image in place.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.seal.activity.CaptureSignActivity;
import cn.org.bjca.signet.component.seal.activity.SignetSealApiActivity;
import cn.org.bjca.signet.component.seal.utils.BitmapUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SealTest extends PluginTestSupport {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** setSignImage up to the screen that SignetCoreApiActivity opens. */
    private Activity open(String msspID, String type) throws Exception {
        plugin.setSignImage(msspID, type, results::add);
        launchNext();
        // The second launch builds the seal screen; idling the main looper afterwards runs any
        // work the screen posted before the tests look up its views.
        Activity seal = launchNext();
        assertTrue(seal instanceof SignetSealApiActivity);
        shadowOf(Looper.getMainLooper()).idle();
        return seal;
    }

    /** One stroke of the given number of points across the signature view. */
    private static void draw(Activity seal, int points) {
        AnySignSignatureView view = find(seal.getWindow().getDecorView(), AnySignSignatureView.class);
        // Point i lies at (10 + 5i, 20 + 3i) with event time i. The first point is DOWN, the last
        // is UP and the rest are MOVE, so 10 points run from (10,20) to (55,47).
        for (int i = 0; i < points; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 10 + 5 * i, 20 + 3 * i, 0));
        }
    }

    /** Clicks the header button with the text, or the clear icon in the footer when text is null. */
    private static void click(Activity seal, String text) {
        // Depends on the layout: the content's first child holds the header at index 0 and the
        // footer at index 2, and the clear icon is the first ImageView in the footer.
        ViewGroup screen = (ViewGroup) ((ViewGroup) seal.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup header = (ViewGroup) screen.getChildAt(0);
        View target = find(screen.getChildAt(2), ImageView.class);
        for (int i = 0; text != null && i < header.getChildCount(); i++) {
            // Every header child is cast to TextView. The last one whose text matches is chosen,
            // and if none matches, the footer icon stays the target.
            target = text.equals(((TextView) header.getChildAt(i)).getText().toString()) ? header.getChildAt(i) : target;
        }
        // performClick returns false when the view has no click listener, so this assertion fails
        // if the layout lookup found the wrong view.
        assertTrue(target.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedImage(String msspID) {
        // getSignImage answers without starting a screen, so result() is read directly.
        plugin.getSignImage(msspID, results::add);
        return result().getString("signImageSrc");
    }

    @Test
    public void handwritingNeedsTwentyPointsThenIsStoredAndReturned() throws Exception {
        String msspID = register("ACT-0001", "123456");
        Activity seal = open(msspID, "SET_HANDWRITING");
        // Ten points fall short of the twenty the test name requires. Confirm shows the toast
        // asking for a proper signature, keeps the screen open and reports nothing.
        draw(seal, 10);
        click(seal, "确认");
        assertEquals("请规范签名", ShadowToast.getTextOfLatestToast());
        assertFalse(seal.isFinishing());
        assertTrue(results.isEmpty());

        // A second stroke of 15 points brings the total to 25, enough for confirm to report and
        // finish.
        draw(seal, 15);
        click(seal, "确认");
        JSONObject set = result();
        assertEquals("0x00000000", set.getString("errCode"));
        assertTrue(seal.isFinishing());
        Bitmap drawn = BitmapUtils.decodeBitmap(set.getString("signImageSrc"));
        assertNotNull(drawn);
        assertTrue(drawn.getWidth() > 1 && drawn.getHeight() > 1);
        assertTrue("getSignImage gives the stored image", set.getString("signImageSrc").equals(storedImage(msspID)));
    }

    @Test
    public void storedImageIsPreloadedUntilClearedAndCancelKeepsIt() throws Exception {
        String msspID = register("ACT-0001", "123456");
        // A blank 40x30 bitmap is written straight into _HANDWRITE_IMG to serve as an earlier
        // signature.
        String stored = BitmapUtils.encodeBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        UserInfoStore.getInstance(host).updateField(msspID, "_HANDWRITE_IMG", stored);

        // Confirming without drawing returns the preloaded image, so a stored image counts as a
        // signature.
        click(open(msspID, "SET_HANDWRITING"), "确认");
        assertEquals(stored, result().getString("signImageSrc"));

        Activity seal = open(msspID, "SET_HANDWRITING");
        // After the clear icon, the preload no longer counts and confirm refuses with the toast;
        // cancel then reports 0x11000001.
        click(seal, null);
        click(seal, "确认");
        assertEquals("请规范签名", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        click(seal, "取消");
        assertEquals("0x11000001", result().getString("errCode"));

        seal = open(msspID, "SET_HANDWRITING");
        seal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0x11000001", result().getString("errCode"));
        assertTrue(seal.isFinishing());
        // Neither cancel nor the back key replaced the stored image.
        assertEquals(stored, storedImage(msspID));
    }

    @Test
    public void grantedCameraPictureIsStoredAndReturned() throws Exception {
        String msspID = register("ACT-0001", "123456");
        Activity seal = open(msspID, "PICTURE_HANDWRITING");
        // Picture mode requests the camera with request code 256; the test grants it and calls
        // back itself.
        assertEquals(256, shadowOf(seal).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        seal.onRequestPermissionsResult(256, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Granting starts CaptureSignActivity, which then starts the image-capture intent.
        Activity capture = launchNext();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff112233);
        // The picture goes back to the capture screen, which finishes. Its result code and intent
        // are then delivered to the seal screen the way the system would return them.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(capture.isFinishing());
        shadowOf(seal).receiveResult(new Intent(seal, CaptureSignActivity.class),
                shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        JSONObject set = result();
        assertEquals("0x00000000", set.getString("errCode"));
        // The returned Base64 must equal the encoding of the camera bitmap itself.
        assertTrue("the picture is returned", BitmapUtils.encodeBitmap(picture).equals(set.getString("signImageSrc")));
        assertTrue("getSignImage gives the stored image", set.getString("signImageSrc").equals(storedImage(msspID)));
    }

    @Test
    public void deniedCameraGivesTheCameraMessage() throws Exception {
        String msspID = register("ACT-0001", "123456");
        Activity seal = open(msspID, "PICTURE_HANDWRITING");
        // Denial reports 0x12200000 with the camera message, finishes the screen and stores
        // nothing, so getSignImage returns null.
        seal.onRequestPermissionsResult(256, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject set = result();
        assertEquals("0x12200000", set.getString("errCode"));
        assertEquals("为正确使用功能,请开启相机权限", set.getString("errMsg"));
        assertTrue(seal.isFinishing());
        assertEquals(null, storedImage(msspID));
    }
}
