/*
 * Checks the plugin's enterprise seal and document queries. Each test calls a plugin method with
 * results::add as its callback, then finish calls launchNext and result to get that call's JSON
 * answer. Seal lists are compared in order, successes by errCode OK plus their fields, and
 * failures only by their error codes.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class EnterpriseTest extends PluginTestSupport {

    /**
     * The errCode every successful call is expected to report.
     */
    private static final String OK = "0x00000000";
    /**
     * Image text expected for each seal, compared as exact strings.
     */
    private static final String SEAL_01_IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    private static final String SEAL_02_IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";

    /**
     * Call once after each plugin call, so that each test reads one answer per call.
     */
    private JSONObject finish() throws Exception {
        launchNext();
        return result();
    }

    /**
     * Compares only id and name; images are checked separately where a test needs them.
     */
    private static void assertSeal(JSONObject seal, String imageID, String name) {
        assertEquals(imageID, seal.getString("imageID"));
        assertEquals(name, seal.getString("name"));
    }

    @Test
    public void searchEnterpriseSealBaseListsTheCompanyAndItsSeals() throws Exception {
        // register returns the msspID that later calls use; ACT-0002 is the account these tests
        // treat as belonging to an enterprise.
        String msspID = register("ACT-0002", "123456");
        plugin.searchEnterpriseSealBase(msspID, results::add);
        JSONObject base = finish();
        // The whole JSON text is the assertion message, so a failure shows the full answer.
        assertEquals(base.toJSONString(), OK, base.getString("errCode"));
        assertEquals("Example Trading Co.", base.getString("enterpriseName"));
        JSONArray seals = base.getJSONArray("list");
        assertEquals(2, seals.size());
        assertSeal(seals.getJSONObject(0), "SEAL-01", "Company seal");
        assertSeal(seals.getJSONObject(1), "SEAL-02", "Contract seal");
    }

    @Test
    public void getEnterpriseSealImgGivesThatSealsImage() throws Exception {
        String msspID = register("ACT-0002", "123456");
        // Asks for the second seal, so a mix-up with SEAL_01_IMAGE fails the check.
        plugin.getEnterpriseSealImg(msspID, "SEAL-02", results::add);
        JSONObject image = finish();
        assertEquals(image.toJSONString(), OK, image.getString("errCode"));
        assertEquals(SEAL_02_IMAGE, image.getString("enterpriseImage"));
    }

    @Test
    public void searchEnterpriseSealTotalGivesEverySealWithItsImage() throws Exception {
        String msspID = register("ACT-0002", "123456");
        plugin.searchEnterpriseSealTotal(msspID, results::add);
        JSONObject total = finish();
        assertEquals(total.toJSONString(), OK, total.getString("errCode"));
        // The total answer nests its data under enterPriseResultInfo with the keys gongsiname and
        // value, unlike enterpriseName and list in the base answer.
        JSONObject info = total.getJSONObject("enterPriseResultInfo");
        assertEquals("Example Trading Co.", info.getString("gongsiname"));
        JSONArray seals = info.getJSONArray("value");
        assertEquals(2, seals.size());
        assertSeal(seals.getJSONObject(0), "SEAL-01", "Company seal");
        assertEquals(SEAL_01_IMAGE, seals.getJSONObject(0).getString("image"));
        assertSeal(seals.getJSONObject(1), "SEAL-02", "Contract seal");
        assertEquals(SEAL_02_IMAGE, seals.getJSONObject(1).getString("image"));
    }

    @Test
    public void getDocuInfoGivesTheDocumentAndRejectsAWrongPassword() throws Exception {
        // getDocuInfo takes a document id and password and needs no registered user.
        plugin.getDocuInfo("DOC-0001", "123456", results::add);
        JSONObject docu = finish();
        assertEquals(docu.toJSONString(), OK, docu.getString("errCode"));
        assertEquals("http://127.0.0.1/docs/DOC-0001.pdf", docu.getString("docuURL"));
        assertEquals("SIGNED", docu.getString("docuStatus"));
        assertEquals("Beijing", docu.getString("location"));
        assertEquals("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==",
                docu.getString("persionSignImage"));

        // The same document with another password must give an error code instead of the document.
        plugin.getDocuInfo("DOC-0001", "654321", results::add);
        assertEquals("0x80004004", finish().getString("errCode"));
    }

    @Test
    public void unknownSealAndUserWithoutEnterpriseGiveServerErrors() throws Exception {
        String enterprise = register("ACT-0002", "123456");
        // An unknown seal id on the enterprise account must give a server error code.
        plugin.getEnterpriseSealImg(enterprise, "SEAL-99", results::add);
        assertEquals("0x80004001", finish().getString("errCode"));

        // ACT-0001 has no enterprise, so both the base and the total seal queries must return the
        // same error code.
        String person = register("ACT-0001", "123456");
        plugin.searchEnterpriseSealBase(person, results::add);
        assertEquals("0x80004002", finish().getString("errCode"));
        plugin.searchEnterpriseSealTotal(person, results::add);
        assertEquals("0x80004002", finish().getString("errCode"));
    }
}
