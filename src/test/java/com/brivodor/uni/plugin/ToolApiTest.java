/*
 * These tests cover the plug-in's non-signing tools: device ID, user list, certificate lookup and
 * parsing, certificate removal, and testone. Each call answers through results::add, and result()
 * takes the answers in the order they arrived.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class ToolApiTest extends PluginTestSupport {

    @Test
    public void getDeviceIdGivesTheSameIdTwice() {
        // Both calls run before either answer is read, and the two answers come back in call
        // order.
        plugin.getDeviceId(results::add);
        plugin.getDeviceId(results::add);
        String first = result().getString("deviceId");
        assertNotNull(first);
        assertEquals(first, result().getString("deviceId"));
    }

    @Test
    public void registeredUserIsListedWithCertificatesThatAnalyzeCertReads() throws Exception {
        plugin.getUserList(results::add);
        // Before any registration the user map is empty; once a user registers, it is keyed by
        // msspID and maps to the holder's name.
        assertTrue(result().getJSONObject("userListMap").isEmpty());
        String msspID = register("ACT-0001", "123456");

        plugin.getUserList(results::add);
        assertEquals("Zhang San", result().getJSONObject("userListMap").getString(msspID));

        // The lowercase type "sm2_sign_cert" returns the single entry "SM2_SIGN_CERT", while a
        // null type returns both certificates.
        plugin.getUserCert(msspID, "sm2_sign_cert", results::add);
        JSONObject sm2 = result().getJSONObject("userCertMap");
        assertEquals(1, sm2.size());
        plugin.getUserCert(msspID, null, results::add);
        JSONObject all = result().getJSONObject("userCertMap");
        assertEquals(2, all.size());

        plugin.analyzeCert(sm2.getString("SM2_SIGN_CERT"), results::add);
        JSONObject sm2Info = result().getJSONObject("infoMap");
        assertTrue(sm2Info.getString("subject").contains("Zhang San"));
        // The algorithm names are upper-cased before comparing, so their case does not matter.
        assertEquals("SM3WITHSM2", sm2Info.getString("algorithm").toUpperCase());
        assertNotNull(sm2Info.getString("issuer"));
        assertNotNull(sm2Info.getString("serialNumber"));
        assertNotNull(sm2Info.getString("notAfter"));
        plugin.analyzeCert(all.getString("RSA_AUTH_CERT"), results::add);
        assertEquals("SHA256WITHRSA", result().getJSONObject("infoMap").getString("algorithm").toUpperCase());
        plugin.analyzeCert("not a certificate", results::add);
        // Text that is not a certificate gives 0x12200001.
        assertEquals("0x12200001", result().getString("errCode"));
    }

    @Test
    public void clearCertDropsOneTypeThenTheUser() throws Exception {
        String msspID = register("ACT-0001", "123456");
        // Dropping only the RSA certificate leaves the user incomplete, so getUserList no longer
        // shows it.
        plugin.clearCert(msspID, "RSA_AUTH_CERT", results::add);
        assertEquals("0x00000000", result().getString("errCode"));
        plugin.getUserCert(msspID, "ALL_CERT", results::add);
        assertFalse(result().getJSONObject("userCertMap").containsKey("RSA_AUTH_CERT"));
        plugin.getUserList(results::add);
        assertTrue("an incomplete user is not listed", result().getJSONObject("userListMap").isEmpty());

        // ALL_CERT removes the user entirely, and a later lookup gets the unknown-user code
        // 0x14300001.
        plugin.clearCert(msspID, "ALL_CERT", results::add);
        assertEquals("0x00000000", result().getString("errCode"));
        plugin.getUserCert(msspID, "ALL_CERT", results::add);
        assertEquals("0x14300001", result().getString("errCode"));
    }

    @Test
    public void testoneAnswersTheBareNumber() {
        // testone answers with the bare number 8888 rather than JSON, so the test reads
        // results.get(0) directly.
        plugin.testone("x", results::add);
        assertEquals(8888, results.get(0));
    }
}
