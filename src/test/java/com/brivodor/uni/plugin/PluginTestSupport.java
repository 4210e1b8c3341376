package com.brivodor.uni.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.storage.SignetDbHelper;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodor.stub.server.SigningServer;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the signing server stand-in with the seed in src/test/resources,
 * loads MSSGPlugin the way the uni-app host does, plays the system's part in starting screens and
 * waits for callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestSupport {

    protected SigningServer server;
    protected Activity host;
    protected MSSGPlugin plugin;
    protected final List<Object> results = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        for (Class<?> singleton : new Class<?>[]{UserInfoStore.class, SignetDbHelper.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ComponentState.busy = false;
        Application app = RuntimeEnvironment.getApplication();
        int port = URI.create(SignetCoreApi.getConfig(app).getServerUrl()).getPort();
        server = SigningServer.start(port, new String(Files.readAllBytes(Paths.get("src/test/resources/seed.json")), StandardCharsets.UTF_8));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new MSSGPlugin();
        plugin.mUniSDKInstance = new UniModule.UniSDKInstance(host);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Loops the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The callback's JSON, once it has come. */
    protected JSONObject result() {
        waitFor(() -> !results.isEmpty());
        return (JSONObject) JSON.toJSON(results.remove(0));
    }

    /** Starts the screen that the last startActivity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for a dialog with buttons (PIN pad, confirmation, form) and returns it. */
    protected static AlertDialog awaitDialog() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the PIN on the PIN pad and presses OK. */
    protected static void typePin(String pin) {
        AlertDialog pad = awaitDialog();
        find(pad.getWindow().getDecorView(), EditText.class).setText(pin);
        pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the class in the tree. */
    protected static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Registers a seed user with a PIN and returns its msspID. */
    protected String register(String authCode, String pin) throws Exception {
        plugin.registerByPin(authCode, pin, results::add);
        launchNext();
        JSONObject registered = result();
        assertTrue(registered.toJSONString(), "0x00000000".equals(registered.getString("errCode")));
        return registered.getString("msspID");
    }
}
