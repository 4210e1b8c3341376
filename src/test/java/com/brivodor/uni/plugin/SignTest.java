package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.BatchSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.BatchSignCallBack;
import cn.org.bjca.signet.component.core.callback.ChallengeSignCallBack;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SignTest extends PluginTestSupport {

    /**
     * A QR payload of type SIGN that names user MSSP-0001 and job GROUP-0001; all the scan-based
     * calls share it.
     */
    private static final String SIGN_QR = "{\"type\":\"SIGN\",\"msspID\":\"MSSP-0001\",\"signDataJobID\":\"GROUP-0001\"}";

    @Before
    public void registerUser() throws Exception {
        // This runs before every test, so each test starts with user ACT-0001 registered under PIN
        // 123456.
        register("ACT-0001", "123456");
    }

    /** The server answers only when every signature checks against the user's certificate. */
    private static void assertSigned(JSONObject result) {
        // The top-level code "0x00000000" is success, and the whole JSON is the failure message so
        // a broken run shows what came back.
        assertEquals(result.toJSONString(), "0x00000000", result.getString("errCode"));
        assertSignatures(result);
    }

    /**
     * Per-entry errCode is the plain string "0", unlike the hex code at the top level; each entry
     * also needs a non-empty signature and businessId.
     */
    private static void assertSignatures(JSONObject result) {
        JSONArray infos = result.getJSONArray("signDataInfos");
        // The empty check comes first because the loop alone would pass an empty list.
        assertFalse(infos.isEmpty());
        for (int i = 0; i < infos.size(); i++) {
            assertEquals("0", infos.getJSONObject(i).getString("errCode"));
            assertTrue(infos.getJSONObject(i).getString("signature").length() > 0);
            assertTrue(infos.getJSONObject(i).getString("businessId").length() > 0);
        }
        assertTrue(result.getString("cert").length() > 0);
    }

    @Test
    public void signDataAndSignDataGetPinAskThePin() throws Exception {
        plugin.signData("GROUP-0001", "MSSP-0001", results::add);
        launchNext();
        typePin("123456");
        JSONObject signed = result();
        assertSigned(signed);
        // GROUP-0001 yields two signed entries.
        assertEquals(2, signed.getJSONArray("signDataInfos").size());

        // The same job can be signed again, and this variant also asks for the PIN on screen.
        plugin.signDataGetPin("GROUP-0001", "MSSP-0001", results::add);
        launchNext();
        typePin("123456");
        assertSigned(result());
    }

    @Test
    public void signDataWithPinReturnsThePin() throws Exception {
        // The PIN is passed in, so no typePin step is needed and the result echoes it back.
        plugin.signDataWithPin("GROUP-0001", "MSSP-0001", "123456", results::add);
        launchNext();
        JSONObject signed = result();
        assertSigned(signed);
        assertEquals("123456", signed.getString("pin"));
    }

    @Test
    public void scanJobsReadTheQrCode() throws Exception {
        plugin.signDataByScan(SIGN_QR, results::add);
        launchNext();
        typePin("123456");
        assertSigned(result());

        // Three scan variants follow: one where the PIN is typed, one where it is passed in, and
        // one where an org ID is passed as well.
        plugin.pinByScan(SIGN_QR, "123456", results::add);
        launchNext();
        assertSigned(result());

        plugin.orgByScan(SIGN_QR, "ORG-7", "123456", results::add);
        launchNext();
        assertSigned(result());
        // The first recorded binding holds msspID, job ID and org ID, in that order.
        assertEquals(Arrays.asList("MSSP-0001", "GROUP-0001", "ORG-7"), Arrays.asList(server.bindings().get(0)));
    }

    @Test
    public void loginSignsTheLoginJob() throws Exception {
        // loginApp takes msspID before job ID, the reverse of signData's argument order.
        plugin.loginApp("MSSP-0001", "GROUP-0001", results::add);
        launchNext();
        typePin("123456");
        assertSigned(result());

        plugin.loginByScan(SIGN_QR, results::add);
        launchNext();
        typePin("123456");
        assertSigned(result());
    }

    @Test
    public void scanQrGeneralSignsOrRegisters() throws Exception {
        // scanQrGeneral wraps the outcome by QR type: a SIGN code nests it under "SignDataResult"
        // and a REGISTER code under "RegisterResult".
        plugin.scanQrGeneral(SIGN_QR, results::add);
        launchNext();
        typePin("123456");
        assertSignatures(result().getJSONObject("SignDataResult"));

        // Registering activation code ACT-0002 yields user MSSP-0002.
        plugin.scanQrGeneral("{\"type\":\"REGISTER\",\"authCode\":\"ACT-0002\"}", results::add);
        launchNext();
        typePin("123456");
        assertEquals("MSSP-0002", result().getJSONObject("RegisterResult").getString("msspID"));

        // Text that is not a QR payload gives errCode 0x12200020 at the top level, with no
        // wrapper.
        plugin.scanQrGeneral("hello", results::add);
        launchNext();
        assertEquals("0x12200020", result().getString("errCode"));
    }

    @Test
    public void batchSignSignsEveryGroup() throws Exception {
        // This test goes to the core API directly rather than through the plug-in, passing host
        // and two groups; only the overall errCode is checked.
        SignetCoreApi.useCoreFunc(new BatchSignCallBack(host, "MSSP-0001", new ArrayList<>(Arrays.asList("GROUP-0001", "GROUP-0002")), "123456") {
            @Override
            public void onBatchSignResult(BatchSignResult result) {
                results.add(result);
            }
        });
        launchNext();
        assertEquals("0x00000000", result().getString("errCode"));
    }

    @Test
    public void challengeSignWithAndWithoutPin() throws Exception {
        // With a PIN given, the challenge result echoes it; the second call has no PIN, so the
        // test types one.
        SignetCoreApi.useCoreFunc(new ChallengeSignCallBack(host, "MSSP-0001", "123456") {
            @Override
            public void onSignDataResult(SignDataResult result) {
                results.add(result);
            }
        });
        launchNext();
        assertEquals("123456", result().getString("pin"));

        SignetCoreApi.useCoreFunc(new ChallengeSignCallBack(host, "MSSP-0001") {
            @Override
            public void onSignDataResult(SignDataResult result) {
                results.add(result);
            }
        });
        launchNext();
        typePin("123456");
        JSONObject signed = result();
        assertEquals("0x00000000", signed.getString("errCode"));
        assertTrue(signed.getJSONArray("signDataInfos").getJSONObject(0).getString("signature").length() > 0);
    }

    @Test
    public void noPinPolicyConfirmsAndSignsWithTheRandomPin() throws Exception {
        // For GROUP-0002 the flow shows a confirm dialog instead of a PIN pad; the positive button
        // signs, and the result carries no "pin" key.
        plugin.signData("GROUP-0002", "MSSP-0001", results::add);
        launchNext();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject signed = result();
        assertSigned(signed);
        assertFalse(signed.containsKey("pin"));

        // Supplying a PIN for that same job is refused with 0x12200001.
        plugin.signDataWithPin("GROUP-0002", "MSSP-0001", "123456", results::add);
        launchNext();
        assertEquals("0x12200001", result().getString("errCode"));
    }

    @Test
    public void signingErrors() throws Exception {
        // A wrong PIN gives 0x12200000.
        plugin.signDataWithPin("GROUP-0001", "MSSP-0001", "000000", results::add);
        launchNext();
        assertEquals("wrong PIN", "0x12200000", result().getString("errCode"));

        plugin.signData("GROUP-0001", "MSSP-0001", results::add);
        launchNext();
        // Clicking the negative button cancels; idling the main looper lets work queued by the
        // cancel run before result() is read, which then gives 0x11000001.
        awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0x11000001", result().getString("errCode"));

        // GROUP-0003 is not MSSP-0001's job, so signing it gives 0x8000300A.
        plugin.signDataWithPin("GROUP-0003", "MSSP-0001", "123456", results::add);
        launchNext();
        assertEquals("job of another user", "0x8000300A", result().getString("errCode"));

        // There is no launchNext here, because the unknown-user code 0x14300001 comes back from
        // the call itself.
        plugin.signData("GROUP-0001", "MSSP-0009", results::add);
        assertEquals("0x14300001", result().getString("errCode"));

        // Even for its own user, GROUP-0003 fails with the wrong-PIN code 0x12200000; only the
        // errMsg, which begins with the Chinese text for a frozen key, tells the two cases apart.
        register("ACT-0002", "123456");
        plugin.signDataWithPin("GROUP-0003", "MSSP-0002", "123456", results::add);
        launchNext();
        JSONObject locked = result();
        assertEquals("0x12200000", locked.getString("errCode"));
        assertTrue(locked.getString("errMsg").startsWith("密钥已冻结"));
    }
}
