// Stand-in for the ID card OCR engine and camera (not part of this plug-in). There is no camera here:
// a run plays the camera's part through recognize(), handing the screen one recognised card.
package com.turui.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.idcard.TengineID;
import com.turui.android.cameraview.CameraView;
import com.turui.android.cameraview.FinderView;
import com.turui.android.cameraview.R;
import com.turui.engine.EngineConfig;
import com.turui.engine.EngineConfig.EngingModeType;
import com.turui.engine.InfoCollection;

public abstract class CameraActivity extends Activity {

    protected Bitmap takeBitmap;
    protected Bitmap smallBitmap;
    protected Dialog tipDialog;
    protected CameraView cameraView;
    protected EngineConfig engineConfig;
    protected TengineID tengineID;
    protected View closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engineConfig = (EngineConfig) getIntent().getSerializableExtra("EngineConfig");
        if (engineConfig == null) {
            engineConfig = new EngineConfig(TengineID.TIDCARD2, EngingModeType.TAKE, EngineConfig.TipBitmapType.IDCARD_PORTRAIT);
        }
        tengineID = engineConfig.getTengineID();
        setContentView(getCustomContentView());
        initBaseView();
    }

    protected void initBaseView() {
        cameraView = findViewById(R.id.camera_view);
        closeButton = findViewById(R.id.close_button);
        setTipText(cameraView.getFinderView());
        setWidthHeight(cameraView.getFinderView());
    }

    protected abstract int getCustomContentView();

    protected abstract boolean decodeSuccess(EngingModeType type, InfoCollection info);

    protected abstract boolean decodeFail(EngingModeType type);

    protected FinderView setTipText(FinderView finderView) {
        return finderView;
    }

    protected FinderView setWidthHeight(FinderView finderView) {
        return finderView;
    }

    public Point getScreenResolution(Context context) {
        return new Point(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
    }

    /** In scan mode the engine looks at the preview again after the delay; here there is no preview. */
    protected void restartDelayMS(long delay) {
    }

    /**
     * The camera's part: one recognised card (null when nothing was recognised) and the picture it
     * was read from; the head image is the picture's left third.
     */
    public boolean recognize(InfoCollection info, Bitmap picture) {
        takeBitmap = picture;
        smallBitmap = Bitmap.createBitmap(picture, 0, 0, Math.max(1, picture.getWidth() / 3), picture.getHeight());
        EngingModeType mode = engineConfig.getEngingModeType();
        return info == null ? decodeFail(mode) : decodeSuccess(mode, info);
    }
}
