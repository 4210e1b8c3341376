/*
 * The calls file is read from the system property "calls", falling back to example/calls.txt. For
 * each line, every public method with the line's name that carries @UniJSMethod is invoked with
 * arguments built from the line. Any activities the call starts are then launched until none are
 * pending. When the method's last parameter is a callback, the run waits for one result and prints
 * it, then idles the main looper before moving to the next line.
 */
package com.brivodor.uni.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivodor.stub.keystore.InMemoryAndroidKeyStore;
import com.brivodor.uni.plugin.MSSGPlugin;
import com.brivodor.uni.plugin.PluginTestSupport;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The uni-app host's part: runs the calls of a file (one "method [json args]" a line) on MSSGPlugin,
 * as JavaScript would, against the signing server stand-in, and prints each callback's JSON.
 * Run it as the README says; it is not part of the plain test run.
 */
public class ExampleRun extends PluginTestSupport {

    @Test
    public void runCalls() throws Exception {
        // install() also clears stored keys, so each run starts with an empty key store.
        InMemoryAndroidKeyStore.install();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String name = line.trim().split("\\s+", 2)[0];
            // A line without a space gets an empty argument array.
            JSONArray args = line.trim().contains(" ") ? JSON.parseArray(line.trim().split("\\s+", 2)[1]) : new JSONArray();
            // If several overloads share the name and the annotation, each one runs with the same
            // arguments.
            for (Method method : MSSGPlugin.class.getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                    Object[] values = new Object[method.getParameterCount()];
                    for (int i = 0; i < values.length; i++) {
                        // Arguments are matched by parameter position, so the slot a callback
                        // takes is skipped in the JSON array; for example, signData(job, mssp,
                        // callback) reads "GROUP-0001 MSSP-0001" from ["GROUP-0001","MSSP-0001"].
                        values[i] = method.getParameterTypes()[i] == UniJSCallback.class
                                ? (UniJSCallback) data -> results.add(data) : args.getString(i);
                    }
                    System.out.println("> " + line.trim());
                    method.invoke(plugin, values);
                    // One call can open several screens in a row, so the run keeps launching until
                    // nothing is pending.
                    while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                        launchNext();
                    }
                    // Only the first result is removed and printed; any later ones stay queued in
                    // results.
                    if (values.length > 0 && method.getParameterTypes()[values.length - 1] == UniJSCallback.class) {
                        waitFor(() -> !results.isEmpty());
                        System.out.println("< " + JSON.toJSONString(results.remove(0)));
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }
}
