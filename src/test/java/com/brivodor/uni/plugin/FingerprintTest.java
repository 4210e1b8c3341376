/*
 * Tests fingerprint unlocking of the PIN through MSSGPlugin on the Robolectric test host. Before
 * each test, an in-memory Android keystore is installed and the shadow fingerprint manager is set
 * to report hardware and one enrolled print. Each test then registers a user and drives setFinger
 * and signData through the screens they start. One test walks through enabling, a signing unlocked
 * by the sensor, a signing where the dialog's positive button falls back to the PIN pad, and
 * disabling. The other checks the two refusals: no sensor, and a key whose policy asks for no PIN.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import cn.org.bjca.signet.component.core.storage.UserInfoStore;

import com.alibaba.fastjson.JSONObject;
import com.brivodor.stub.keystore.InMemoryAndroidKeyStore;
import com.brivodor.stub.server.SigningServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

public class FingerprintTest extends PluginTestSupport {

    private ShadowFingerprintManager sensor;

    @Before
    public void fingerEnrolled() {
        // Runs before every test body, so each test starts with the in-memory keystore and an
        // enrolled finger.
        InMemoryAndroidKeyStore.install();
        // This is the shadow of the host's FingerprintManager; the tests flip its hardware flag
        // and fire authentication results through it.
        sensor = Shadow.extract(host.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /**
     * Calls setFinger, starts the screen it asks for and waits for the callback. Use it only for
     * flows that end without a PIN prompt, since nothing here answers the pad.
     */
    private JSONObject setFinger(String msspID, String type) throws Exception {
        plugin.setFinger(msspID, type, results::add);
        launchNext();
        return result();
    }

    @Test
    public void enabledFingerUnlocksSigningAndDisablingAsksThePinAgain() throws Exception {
        String msspID = register("ACT-0001", "123456");
        plugin.setFinger(msspID, "ENABLE_FINGER", results::add);
        launchNext();
        typePin("123456");
        assertEquals("0x00000000", result().getString("errCode"));
        UserInfoStore store = UserInfoStore.getInstance(host);
        // A non-empty _FINGER_IV record is the test's evidence that enabling stored fingerprint
        // material.
        assertTrue(store.getField(msspID, "_FINGER_IV").length() > 0);

        plugin.signData("GROUP-0001", msspID, results::add);
        launchNext();
        awaitDialog();
        // A successful sensor scan while the dialog is showing must complete the signing without
        // any typePin.
        sensor.authenticationSucceeds();
        assertEquals("signed with no PIN typed", "0x00000000", result().getString("errCode"));

        plugin.signData("GROUP-0001", msspID, results::add);
        launchNext();
        // The positive button of the fingerprint dialog switches this signing to the PIN pad,
        // which typePin then answers.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        typePin("123456");
        assertEquals("0x00000000", result().getString("errCode"));

        assertEquals("0x00000000", setFinger(msspID, "DISABLE_FINGER").getString("errCode"));
        // Disabling must blank both stored fingerprint fields, and the next signing asks for the
        // PIN again.
        assertEquals("", store.getField(msspID, "_FINGER_IV"));
        assertEquals("", store.getField(msspID, "_FINGER_ENC_RESULT"));
        plugin.signData("GROUP-0001", msspID, results::add);
        launchNext();
        typePin("123456");
        assertEquals("0x00000000", result().getString("errCode"));
    }

    @Test
    public void enablingNeedsASensorAndAPinPolicy() throws Exception {
        String msspID = register("ACT-0001", "123456");
        // With no hardware reported, enabling fails with 0x14200004 before any PIN is asked.
        sensor.setIsHardwareDetected(false);
        assertEquals("0x14200004", setFinger(msspID, "ENABLE_FINGER").getString("errCode"));

        sensor.setIsHardwareDetected(true);
        // The server is restarted on the same port, because that port comes from the plugin's
        // configured server URL. The new seed has only a NO_PIN policy and the single user
        // MSSP-0003.
        int port = server.port();
        server.stop();
        server = SigningServer.start(port, "{\"appPolicy\":{\"certPolicys\":[{\"algoPolicy\":\"SM2\",\"signType\":\"SIGN\","
                + "\"certGenType\":\"COORDINATION\",\"usePINPolicy\":\"NO_PIN\"}]},\"users\":[{\"msspID\":\"MSSP-0003\","
                + "\"authCode\":\"ACT-0003\",\"userName\":\"Wang Wu\",\"state\":\"NORMAL\"}]}");
        plugin.registerByActiveCode("ACT-0003", results::add);
        launchNext();
        assertEquals("MSSP-0003", result().getString("msspID"));
        // Enabling is refused for this NO_PIN key with 0x12200000 and the message saying the
        // function is not supported yet.
        JSONObject refused = setFinger("MSSP-0003", "ENABLE_FINGER");
        assertEquals("0x12200000", refused.getString("errCode"));
        assertEquals("暂不支持此功能", refused.getString("errMsg"));
    }
}
