/*
 * Drives the ID-card OCR flow. ocr(type) starts a first screen, which in turn starts the
 * SimpleCustomUIIDCardActivity camera screen. Each test feeds that screen recognition results
 * built as InfoCollection objects, paired with small solid-colour bitmaps, then reads ocrResultMap
 * from the callback. REGISTER accepts only the front side, while REGISTER_BACKINFO needs a
 * complete front and then a back and reports both images. While a side is still missing, a toast
 * asks for it and nothing is sent; the close button and the back key each report a single cancel.
 */
package com.brivodor.uni.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import cn.org.bjca.signet.component.ocr.activity.SimpleCustomUIIDCardActivity;
import cn.org.bjca.signet.component.seal.utils.BitmapUtils;

import com.alibaba.fastjson.JSONObject;
import com.idcard.TFieldID;
import com.turui.android.cameraview.R;
import com.turui.engine.InfoCollection;
import com.turui.engine.InfoCollection.IDCardType;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OcrTest extends PluginTestSupport {

    /**
     * Two different colours make the front and back images encode to different Base64 strings,
     * which the REGISTER_BACKINFO test asserts.
     */
    private final Bitmap frontPicture = picture(Color.RED);
    private final Bitmap backPicture = picture(Color.BLUE);

    private static Bitmap picture(int color) {
        // Builds a 30x20 ARGB bitmap filled with one colour except pixel (0,0), which is set to
        // green.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setPixel(0, 0, Color.GREEN);
        return bitmap;
    }

    /** Starts the ocr job and the camera screen it opens. */
    private SimpleCustomUIIDCardActivity open(String type) throws Exception {
        plugin.ocr(type, results::add);
        launchNext();
        // The first launchNext starts the screen that ocr asked for; that screen starts the camera
        // screen, which the second launchNext builds and returns.
        return launchNext();
    }

    private static InfoCollection front() {
        // This front-side result fills every field the assertions read; NUM is the field the
        // incomplete-front case sets to null.
        return new InfoCollection(IDCardType.IDFRONT).setFieldString(TFieldID.NAME, "张三")
                .setFieldString(TFieldID.SEX, "男").setFieldString(TFieldID.FOLK, "汉")
                .setFieldString(TFieldID.BIRTHDAY, "19900101").setFieldString(TFieldID.ADDRESS, "北京市")
                .setFieldString(TFieldID.NUM, "110101199001011234");
    }

    private static InfoCollection back() {
        return new InfoCollection(IDCardType.IDBACK).setFieldString(TFieldID.ISSUE, "北京市公安局")
                .setFieldString(TFieldID.PERIOD, "2010.01.01-2030.01.01");
    }

    /**
     * result() waits for the callback and removes it from the list, so each call consumes exactly
     * one report.
     */
    private JSONObject ocrResult() {
        return result().getJSONObject("ocrResultMap");
    }

    private void assertFront(JSONObject map) {
        assertEquals("张三", map.getString("USER_NAME"));
        assertEquals("110101199001011234", map.getString("USER_ID_CARD_NUMBER"));
        assertEquals("北京市", map.getString("USER_ADDRESS"));
        // The info-side image must be the Base64 of the very bitmap passed with the front result.
        assertEquals(BitmapUtils.encodeBitmap(frontPicture), map.getString("USER_ID_CARD_INFOSIDE_IMGBASE64"));
    }

    @Test
    public void registerReadsTheInformationSideOnly() throws Exception {
        SimpleCustomUIIDCardActivity screen = open("REGISTER");
        // Under REGISTER, a back side is rejected with a toast asking for the front, and nothing
        // reaches the callback.
        screen.recognize(back(), backPicture);
        assertEquals("请拍摄身份证正面照片", ShadowToast.getTextOfLatestToast());
        assertTrue("the wrong side gives no result", results.isEmpty());

        screen.recognize(front(), frontPicture);
        JSONObject map = ocrResult();
        assertFront(map);
        assertEquals("0x00000000", map.getString("ERR_CODE"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerBackInfoReadsFrontThenBack() throws Exception {
        SimpleCustomUIIDCardActivity screen = open("REGISTER_BACKINFO");
        // A front without NUM counts as incomplete, so the back that follows is refused with the
        // front-side toast.
        screen.recognize(front().setFieldString(TFieldID.NUM, null), frontPicture);
        screen.recognize(back(), backPicture);
        assertEquals("an incomplete front is not kept", "请拍摄身份证正面照片", ShadowToast.getTextOfLatestToast());

        screen.recognize(front(), frontPicture);
        // Recognizing the front twice is accepted; the screen then asks for the back and still
        // reports nothing.
        screen.recognize(front(), frontPicture);
        assertEquals("请拍摄身份证背面照片", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing is reported before the back", results.isEmpty());

        screen.recognize(back(), backPicture);
        JSONObject map = ocrResult();
        assertFront(map);
        assertEquals("北京市公安局", map.getString("USER_ID_CARD_ISSUE"));
        assertEquals("2010.01.01-2030.01.01", map.getString("USER_ID_CARD_PERIOD"));
        assertEquals(BitmapUtils.encodeBitmap(backPicture), map.getString("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
        // Guards against both image fields being filled from the same bitmap.
        assertNotEquals(map.getString("USER_ID_CARD_INFOSIDE_IMGBASE64"), map.getString("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
        assertEquals("0x00000000", map.getString("ERR_CODE"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeButtonAndBackKeyCancel() throws Exception {
        SimpleCustomUIIDCardActivity screen = open("REGISTER_BACKINFO");
        // Both ways of leaving report 0x11000001, the second with the user-cancel message, and
        // finish the screen.
        screen.findViewById(R.id.close_button).performClick();
        assertEquals("0x11000001", ocrResult().getString("ERR_CODE"));
        assertTrue(screen.isFinishing());

        screen = open("REGISTER");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject map = ocrResult();
        assertEquals("0x11000001", map.getString("ERR_CODE"));
        assertEquals("用户取消操作", map.getString("ERR_MSG"));
        assertTrue(screen.isFinishing());
        // Two cancels and two result() calls leave the list empty, so neither close path reported
        // twice.
        assertTrue("one report only", results.isEmpty());
    }
}
