/*
 * Covers registration, key recovery and state checks through MSSGPlugin against the signing server
 * seeded from seed.json. Each call starts a screen through launchNext, answers any PIN pad, form
 * or confirmation dialog, then reads the callback JSON. Registration is tested three ways: by
 * activation code with the PIN pad, by PIN, and by a QR code inside a camera picture. The
 * find-back methods look up existing seed users by personal or corporate identity, with or without
 * a PIN. The last tests check key-state reports and the error codes for a bad code, a cancelled
 * pad, a refused privacy prompt and a stopped server.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.storage.UserInfoStore;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class RegisterTest extends PluginTestSupport {

    private static final String CAMERA = Manifest.permission.CAMERA;

    @Test
    public void registerByActiveCodeAsksThePinOnThePinPad() throws Exception {
        plugin.registerByActiveCode("ACT-0001", results::add);
        launchNext();
        // registerByActiveCode carries no PIN, so the PIN pad appears and typePin must answer it
        // before the callback comes.
        typePin("123456");
        JSONObject registered = result();
        assertEquals("0x00000000", registered.getString("errCode"));
        assertEquals("MSSP-0001", registered.getString("msspID"));
        // The msspID and mobile number come from the seed user matched by ACT-0001.
        assertEquals("13800000001", registered.getString("userMobile"));
    }

    @Test
    public void registerByPinStoresUserKeysAndRandomPin() throws Exception {
        String msspID = register("ACT-0001", "123456");
        UserInfoStore store = UserInfoStore.getInstance(host);
        assertEquals("Zhang San", store.getField(msspID, "_USER_NAME"));
        // Only non-emptiness is checked; the stored values are not compared with anything.
        assertTrue(store.getField(msspID, "_SM2_SIGN_RANDOM").length() > 0);
        assertTrue("NO_PIN key has its random PIN", store.getField(msspID, "_RANDOM_PIN").length() > 0);
    }

    private static Intent picture(String text) throws Exception {
        // Encodes the text as a 200x200 QR matrix. Pixel i maps to column i % 200 and row i / 200,
        // so i = 201 is (1, 1); it is black for a set module and white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 200, 0, 0, 200, 200);
        // Puts the bitmap under the "data" extra, the shape of a thumbnail result from
        // ACTION_IMAGE_CAPTURE.
        return new Intent().putExtra("data", bitmap);
    }

    @Test
    public void registerByScanReadsTheQrCodeOfTheCameraPicture() throws Exception {
        plugin.registerByScan(results::add);
        Activity screen = launchNext();
        // The scan screen first requests the camera permission. The test grants it and delivers
        // the answer itself with request code 100, because Robolectric does not answer permission
        // requests.
        assertEquals(CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        screen.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the screen starts the image-capture intent for a result, which the test
        // answers with the QR picture.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, picture("{\"type\":\"REGISTER\",\"authCode\":\"ACT-0001\"}"));
        typePin("123456");
        assertEquals("MSSP-0001", result().getString("msspID"));

        plugin.registerByScan(results::add);
        screen = launchNext();
        // A cancelled camera result with no data ends the scan with 0x11000001.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("0x11000001", result().getString("errCode"));
    }

    @Test
    public void registerByScanWithoutCameraPermissionGivesTheCameraMessage() throws Exception {
        plugin.registerByScan(results::add);
        Activity screen = launchNext();
        // A denied permission reports 0x12200000 with the message asking the user to turn on the
        // camera permission.
        screen.onRequestPermissionsResult(100, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = result();
        assertEquals("0x12200000", denied.getString("errCode"));
        assertEquals("为正确使用功能,请开启相机权限", denied.getString("errMsg"));
    }

    @Test
    public void findBackGivesAFreshActivationForEachIdentity() throws Exception {
        // The identity type is passed as "sf" here and "SF" below, and both find the same user.
        plugin.findBackByUserInfo("Zhang San", "110101199003071234", "sf", results::add);
        launchNext();
        typePin("123456");
        assertEquals("MSSP-0001", result().getString("msspID"));

        // The Pin variants take the new PIN as an argument, so there is no pad to answer.
        plugin.findBackByUserPin("Zhang San", "110101199003071234", "SF", "654321", results::add);
        launchNext();
        assertEquals("MSSP-0001", result().getString("msspID"));

        plugin.findBackByCorporate("Example Trading Co.", "91110000123456789X", "Li Si", results::add);
        launchNext();
        typePin("123456");
        assertEquals("MSSP-0002", result().getString("msspID"));

        plugin.findBackByCorporatePin("Example Trading Co.", "91110000123456789X", "Li Si", "123456", results::add);
        launchNext();
        assertEquals("MSSP-0002", result().getString("msspID"));

        // An identity that matches no seed user fails with 0x8000100D.
        plugin.findBackByUserInfo("Nobody", "000", "SF", results::add);
        launchNext();
        assertEquals("0x8000100D", result().getString("errCode"));
    }

    private void fillForm(String... values) {
        AlertDialog form = awaitDialog();
        // values[i] goes into child i of the first EditText's parent, so the argument order must
        // match the order of the form's fields.
        android.view.ViewGroup fields = (android.view.ViewGroup) find(form.getWindow().getDecorView(), EditText.class).getParent();
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findBackByUiAsksTheIdentityInAForm() throws Exception {
        // The lower-case personal type takes a two-field form and the upper-case enterprise type a
        // three-field form; each is followed by the PIN pad.
        plugin.findBackByUI("findback_user", results::add);
        launchNext();
        fillForm("Zhang San", "110101199003071234");
        typePin("123456");
        assertEquals("MSSP-0001", result().getString("msspID"));

        plugin.findBackByUI("FINDBACK_ENTERPRISE", results::add);
        launchNext();
        fillForm("Example Trading Co.", "91110000123456789X", "Li Si");
        typePin("123456");
        assertEquals("MSSP-0002", result().getString("msspID"));
    }

    @Test
    public void checkStateReportsTheKeyState() throws Exception {
        plugin.checkState("MSSP-0001", results::add);
        // Before any registration, checkState reports 0x14300001 straight away, with no screen to
        // launch.
        assertEquals("0x14300001", result().getString("errCode"));

        register("ACT-0001", "123456");
        plugin.checkState("MSSP-0001", results::add);
        launchNext();
        // Once the user is registered, checkState starts a screen and reports the state code.
        assertEquals("NORMAL", result().getString("userStateCode"));

        register("ACT-0002", "123456");
        plugin.checkState("MSSP-0002", results::add);
        launchNext();
        JSONObject locked = result();
        assertEquals("0x12200000", locked.getString("errCode"));
        // The second seed user is reported as locked with 0x12200000, and the message contains the
        // remaining time 30分0秒 (30 minutes 0 seconds).
        assertTrue(locked.getString("errMsg"), locked.getString("errMsg").contains("30分0秒"));
    }

    @Test
    public void registrationErrors() throws Exception {
        plugin.registerByPin("WRONG", "123456", results::add);
        launchNext();
        // An activation code the seed does not know fails with 0x80001009.
        assertEquals("0x80001009", result().getString("errCode"));

        plugin.registerByActiveCode("ACT-0001", results::add);
        launchNext();
        // The PIN pad's negative button cancels with 0x11000001.
        awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("0x11000001", result().getString("errCode"));

        // Privacy mode "1" adds a prompt before registration. Its negative button gives
        // 0x14100002; its positive button registers the user and stores _PRIVACY_READ_STATUS as
        // "1".
        plugin.setShowPrivacyMode("1");
        plugin.registerByPin("ACT-0001", "123456", results::add);
        launchNext();
        awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("0x14100002", result().getString("errCode"));
        plugin.registerByPin("ACT-0002", "123456", results::add);
        launchNext();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("1", UserInfoStore.getInstance(host).getField(result().getString("msspID"), "_PRIVACY_READ_STATUS"));

        // Privacy mode is still "1", so the prompt is accepted first; with the server stopped,
        // registration then fails with 0x14000001.
        server.stop();
        plugin.registerByPin("ACT-0001", "123456", results::add);
        launchNext();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("0x14000001", result().getString("errCode"));
    }
}
