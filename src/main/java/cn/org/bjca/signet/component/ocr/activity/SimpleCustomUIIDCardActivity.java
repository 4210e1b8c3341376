/*
 * An Android camera screen reads a Chinese ID card through the recognition engine of its
 * CameraActivity base class and sends the text fields and images to a static callback as a string
 * map. initBaseView reads the requested side from the intent, with both sides as the default, and
 * sets which card type it expects first along with the outline image. decodeSuccess checks each
 * recognized card against that expected type and copies the front or back fields into resultMap.
 * For a two-sided capture it then switches to the back. Otherwise it reports the map and finishes.
 * The close button and the back key report a cancel code through the same callback.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import cn.org.bjca.signet.component.ocr.callback.OcrBaseCallBack;
import cn.org.bjca.signet.component.ocr.consts.IDCardSide;
import cn.org.bjca.signet.component.ocr.consts.OcrConsts;
import cn.org.bjca.signet.component.ocr.model.OcrResultParams;
import cn.org.bjca.signet.component.seal.utils.BitmapUtils;
import cn.org.bjca.signet.component.ocr.util.ParamValidator;
import cn.org.bjca.signet.component.ocr.util.ToastUtils;

import com.idcard.TFieldID;
import com.idcard.TengineID;
import com.turui.android.activity.CameraActivity;
import com.turui.android.cameraview.FinderView;
import com.turui.engine.EngineConfig;
import com.turui.engine.EngineConfig.EngingModeType;
import com.turui.engine.EngineConfig.TipBitmapType;
import com.turui.engine.InfoCollection;
import com.turui.engine.InfoCollection.IDCardType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SimpleCustomUIIDCardActivity extends CameraActivity {
		
	/**
	 * Shared by every instance and called with no check, so it must be assigned before the screen
	 * reports a result or a cancel.
	 */
	public static OcrBaseCallBack callback = null;
	/**
	 * In a two-sided capture the map fills up across two decodes: the front fields first, then the
	 * back fields added beside them, so the final report holds both sides.
	 */
	private Map<String, String> resultMap = new HashMap<String, String>();
    /**
     * The side the next decode must show: front at start, back from the outset for FLAG_SIDE, and
     * back after a front is accepted in a two-sided capture.
     */
    private IDCardType cardType = IDCardType.IDFRONT;
    /**
     * 0 means no side has been captured yet; the first value stored is the one reported.
     */
    private int imageProperty = 0;
    private IDCardSide cardSide;
    /**
     * Also stores takeBitmap as base64 and puts the success code together with its message from
     * OcrConsts.errInfoMap.
     */
    private void fillBackSideInfo(InfoCollection info) {
        resultMap.put("USER_ID_CARD_ISSUE",info.getFieldString(TFieldID.ISSUE));
        resultMap.put("USER_ID_CARD_PERIOD",info.getFieldString(TFieldID.PERIOD));
        resultMap.put("USER_ID_CARD_FLAGSIDE_IMGBASE64",BitmapUtils.encodeBitmap(takeBitmap));
        resultMap.put("ERR_CODE","0x00000000");
        resultMap.put("ERR_MSG",OcrConsts.errInfoMap.get("0x00000000"));

    }
    /**
     * Like the back-side fill, but it also stores the cropped head image from smallBitmap.
     */
    private void fillFrontSideInfo(InfoCollection info) {
        resultMap.put("USER_NAME",info.getFieldString(TFieldID.NAME));
        resultMap.put("USER_SEX",info.getFieldString(TFieldID.SEX));
        resultMap.put("USER_FOLK",info.getFieldString(TFieldID.FOLK));
        resultMap.put("USER_BIRTHDAY",info.getFieldString(TFieldID.BIRTHDAY));
        resultMap.put("USER_ADDRESS",info.getFieldString(TFieldID.ADDRESS));
        resultMap.put("USER_ID_CARD_NUMBER",info.getFieldString(TFieldID.NUM));
        resultMap.put("USER_ID_CARD_INFOSIDE_IMGBASE64",BitmapUtils.encodeBitmap(takeBitmap));
        resultMap.put("USER_ID_CARD_HEAD_IMGBASE64",BitmapUtils.encodeBitmap(smallBitmap));
        resultMap.put("ERR_CODE","0x00000000");
        resultMap.put("ERR_MSG",OcrConsts.errInfoMap.get("0x00000000"));
    }

	/**
	 * Engine exceptions are ignored here.
	 */
	protected void handleException(EngingModeType type, Exception e) {
	}

	@Override
	protected boolean decodeFail(EngingModeType type) {
        if(type == EngingModeType.TAKE){
            if(tipDialog != null && tipDialog.isShowing()){
                tipDialog.dismiss();
            }
        }
        if(type == EngingModeType.TAKE){
            finish();
            return true;
        }else
            return false;
	}

	@Override
	protected boolean decodeSuccess(EngingModeType type, InfoCollection info) {
        if(type == EngingModeType.TAKE){
            if(tipDialog != null && tipDialog.isShowing()){
            tipDialog.dismiss();
        }
        }

        if (info != null) {
            // 汇总识别字段，用于校验信息是否完整
            OcrResultParams params = buildParams(info);

            if (info.getIdCardType() == IDCardType.IDNONE) {
                ToastUtils.show(SimpleCustomUIIDCardActivity.this,"识别失败，请重试");
            } else {
                // The card was recognized but is the wrong side, for example the back shown while
                // the front is still expected.
                if (this.cardType != info.getIdCardType()) {
                    if (this.cardType == IDCardType.IDFRONT) {
                        ToastUtils.show(SimpleCustomUIIDCardActivity.this,"请拍摄身份证正面照片");
                    } else if (this.cardType == IDCardType.IDBACK) {
                        ToastUtils.show(SimpleCustomUIIDCardActivity.this,"请拍摄身份证背面照片");
                    }
                } else {
                    // First half of a both-side capture. The front is kept when no field of the
                    // information side is empty. The screen then expects the back and shows the
                    // emblem outline. Nothing is reported yet, and an incomplete front is silently
                    // retried.
                    if (info.getIdCardType() == IDCardType.IDFRONT && cardSide.equals(IDCardSide.BOTH_SIDE)) {
                        try {
                            // the information side carries no issue authority or validity period
                            if(!ParamValidator.hasEmptyField(params, "userIDCardIssue", "userIDCardPeriod")) {
                                fillFrontSideInfo(info);
                                // From here on, only the back is accepted, and the front's image
                                // property is kept for the final report.
                                this.cardType = IDCardType.IDBACK;
                                imageProperty = info.getImageProperty();
                                applyTipBitmap(cameraView.getFinderView(), EngineConfig.TipBitmapType.IDCARD_EMBLEM);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Reached for a single-side capture, or for the back of a two-sided one.
                        // With FRONT only, a front is reported at once with no completeness check.
                        // With BOTH_SIDE, the first complete front is stored and the second decode
                        // of the back reports both.
                        if (info.getIdCardType() == IDCardType.IDFRONT) {
                            fillFrontSideInfo(info);
                        } else {
                            fillBackSideInfo(info);
                        }
                        // Keeps the front's value in a two-sided capture and takes the current
                        // card's value otherwise.
                        if (imageProperty == 0) {
                            imageProperty = info.getImageProperty();
                        }
                        resultMap.put("USER_IMAGE_PROPERTY", String.valueOf(imageProperty));
                        // The launching intent is returned as the result, carrying the whole
                        // serialized InfoCollection under "info" and using the result code from
                        // engineConfig.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", info);
                        intent.putExtras(bundle);
                        setResult(engineConfig.getResultCode(), intent);
                        // The callback gets the map before the screen finishes.
                        callback.onOcrResult(resultMap);
                        finish();
                    }
                }
            }
        }
        // In scan mode, scanning restarts after one second after every decode, including toasts
        // and silent retries.
        if(type == EngingModeType.SCAN){
            restartDelayMS(1000L);
        }
        return true;
    }
	@Override
	protected int getCustomContentView() {
		return R.layout.activity_simple_customui_idcard;
	}
    @Override
    public Point getScreenResolution(Context context) {
        Point size = new Point();
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, metrics);
            size.x = metrics.widthPixels;
            size.y = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
	}

	@Override
	protected void initBaseView() {
		// The base setup runs first, and then the side-specific state is applied on top of it.
		super.initBaseView();
	    cardSide =(IDCardSide) getIntent().getSerializableExtra("IDCardSide");
        // When the caller gives no side, both sides are captured, front first.
        if (cardSide==null) {
            cardSide=IDCardSide.BOTH_SIDE;
        }

        if (IDCardSide.FLAG_SIDE.equals(cardSide)) {
            this.cardType = IDCardType.IDBACK;
        }
        // The outline is drawn only for the ID-card engine.
        this.applyTipBitmap(cameraView.getFinderView(), engineConfig.getTipBitmapType());


        // Closing sends the same cancel code as the back key and finishes the screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put("ERR_CODE","0x11000001");
                resultMap.put("ERR_MSG",OcrConsts.errInfoMap.get("0x11000001"));
                callback.onOcrResult(resultMap);
                SimpleCustomUIIDCardActivity.this.finish();
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the cancel code is reported before the key event is still passed on to the base
		// class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
            resultMap.put("ERR_CODE","0x11000001");
            resultMap.put("ERR_MSG",OcrConsts.errInfoMap.get("0x11000001"));
            callback.onOcrResult(resultMap);
			SimpleCustomUIIDCardActivity.this.finish();
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected FinderView setTipText(FinderView finderView) {
		if(tengineID == TengineID.TIDLPR){
			finderView.setTipText("将车牌放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDBANK){
			finderView.setTipText("将银行卡放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDCARD2){
			finderView.setTipText("将身份证放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDXSZCARD){
			finderView.setTipText("将行驶证放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDJSZCARD){
			finderView.setTipText("将驾驶证放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDTICKET){
			finderView.setTipText("将火车票放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDSSCCARD){
			finderView.setTipText("将社保卡放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDPASSPORT){
			finderView.setTipText("将护照放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDBIZLIC){
			finderView.setTipText("将营业执照放入框内，并对齐四周边框");
		}else if(tengineID == TengineID.TIDEEPHK){
			finderView.setTipText("将港澳通行证放入框内，并对齐四周边框");
		}
		return finderView;
	}

    @Override
    protected FinderView setWidthHeight(FinderView finderView) {
        Point screenPoint;
        int rectLandscapeWidthPercent = 66;
        // 横屏且屏幕长宽比大于1.78时缩小横屏边长
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenPoint=getScreenResolution(this);
            int screenMaxXY= Math.max(screenPoint.x, screenPoint.y);
            int screenMinXY= Math.min(screenPoint.x, screenPoint.y);
            float aspectRatio = (float) screenMaxXY / (float) screenMinXY;
            if (aspectRatio > 1.78f) {
                rectLandscapeWidthPercent = 60;
            }
        }
        if(tengineID == TengineID.TIDLPR){
            finderView.setmIsShowAlignmentLine(false);
            finderView.setRectCenterXPercent(50); // 设置识别框的显示位置（X轴）
            finderView.setRectCenterYPercent(60); // 设置识别框的显示位置（Y轴）
            finderView.setRectPortraitWidthPercent(60); // 设置识别框竖屏边长（占屏幕宽度的百分比）
            finderView.setRectPortraitHeightPercentByWidth(55); // 设置识别框竖屏下的真实高度（占竖屏宽度的百分比）
            finderView.setRectLandscapeWidthPercent(35); // 设置识别框横屏边长
            finderView.setRectLandscapeHeightPercentByWidth(55); // 设置识别框横屏下的真实高度（占横屏屏幕宽度的百分比）
        }else if(tengineID == TengineID.TIDJSZCARD){
            finderView.setRectPortraitWidthPercent(85); // 设置识别框竖屏边长（占屏幕宽度的百分比）
            finderView.setRectPortraitHeightPercentByWidth(67); // 设置识别框竖屏下的真实高度（占竖屏宽度的百分比）
            finderView.setRectLandscapeWidthPercent(rectLandscapeWidthPercent + 2); // 设置识别框横屏边长
            finderView.setRectLandscapeHeightPercentByWidth(67); // 设置识别框横屏下的真实高度（占横屏屏幕宽度的百分比）
        }else if(tengineID == TengineID.TIDXSZCARD){
            finderView.setRectPortraitWidthPercent(85); // 设置识别框竖屏边长（占屏幕宽度的百分比）
            finderView.setRectPortraitHeightPercentByWidth(67); // 设置识别框竖屏下的真实高度（占竖屏宽度的百分比）
            finderView.setRectLandscapeWidthPercent(rectLandscapeWidthPercent + 2); // 设置识别框横屏边长
            finderView.setRectLandscapeHeightPercentByWidth(67); // 设置识别框横屏下的真实高度（占横屏屏幕宽度的百分比）
        }else if(tengineID == TengineID.TIDBIZLIC){
            finderView.setRectCenterXPercent(50); // 设置识别框的显示位置（X轴）
            finderView.setRectCenterYPercent(50); // 设置识别框的显示位置（Y轴）
            finderView.setRectPortraitWidthPercent(85); // 设置识别框竖屏边长（占屏幕宽度的百分比）
            finderView.setRectPortraitHeightPercentByWidth(130); // 设置识别框竖屏下的真实高度（占竖屏宽度的百分比）
            finderView.setRectLandscapeWidthPercent(rectLandscapeWidthPercent + 2); // 设置识别框横屏边长
            finderView.setRectLandscapeHeightPercentByWidth(67); // 设置识别框横屏下的真实高度（占横屏屏幕宽度的百分比）
        }else{
            finderView.setRectCenterXPercent(50); // 设置识别框的显示位置（X轴）
            finderView.setRectCenterYPercent(45); // 设置识别框的显示位置（Y轴）
            finderView.setRectPortraitWidthPercent(85); // 设置识别框竖屏边长（占屏幕宽度的百分比）
            finderView.setRectPortraitHeightPercentByWidth(63); // 设置识别框竖屏下的真实高度（占竖屏宽度的百分比）
            finderView.setRectLandscapeWidthPercent(rectLandscapeWidthPercent); // 设置识别框横屏边长
            finderView.setRectLandscapeHeightPercentByWidth(63); // 设置识别框横屏下的真实高度（占横屏屏幕宽度的百分比）
            finderView.setmCornerColor(Color.rgb(16,117,223)); //设置识别框拐角颜色
            finderView.setmAlignmentColor(Color.rgb(16,117,223)); //设置识别框对齐线颜色
        }

        // Landscape re-centres every frame except the license-plate one.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && tengineID != TengineID.TIDLPR) {
            finderView.setRectCenterXPercent(50); // 设置识别框的显示位置（X轴）
            finderView.setRectCenterYPercent(50); // 设置识别框的显示位置（Y轴）

        }
        return finderView;
    }
    private OcrResultParams buildParams(InfoCollection info) {
        // All eight fields are read whatever the side, so the caller can choose which ones to
        // leave out of the emptiness check.
        OcrResultParams params = new OcrResultParams();
        params.setUserName(info.getFieldString(TFieldID.NAME));
        params.setUserSex(info.getFieldString(TFieldID.SEX));
        params.setUserFolk(info.getFieldString(TFieldID.FOLK));
        params.setUserBirthday(info.getFieldString(TFieldID.BIRTHDAY));
        params.setUserAddress(info.getFieldString(TFieldID.ADDRESS));
        params.setUserNum(info.getFieldString(TFieldID.NUM));
        params.setUserIDCardIssue(info.getFieldString(TFieldID.ISSUE));
        params.setUserIDCardPeriod(info.getFieldString(TFieldID.PERIOD));
        return params;
    }
    protected FinderView applyTipBitmap(FinderView finderView, TipBitmapType tipBitmapType){
        // The check looks at the type configured in engineConfig, not at the argument. When
        // engineConfig is null or its type is NONE, resId stays 0. A requested type other than
        // portrait or emblem returns the view unchanged. Decode errors are printed and the view is
        // returned.
        if(tengineID != TengineID.TIDCARD2){
            return finderView;
        }

        int resId = 0;
        if(engineConfig != null){
            if(engineConfig.getTipBitmapType() != TipBitmapType.NONE){
                if(tipBitmapType == TipBitmapType.IDCARD_PORTRAIT){
                    resId = com.turui.android.cameraview.R.drawable.tip_idcard_portrait;
                }else if(tipBitmapType == TipBitmapType.IDCARD_EMBLEM){
                    resId = com.turui.android.cameraview.R.drawable.tip_idcard_emblem;
                }else{
                    return finderView;
                }
            }
        }

        try {
            finderView.setTipBitmapToRect(BitmapFactory.decodeResource(getResources(), resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finderView;
    }

}
