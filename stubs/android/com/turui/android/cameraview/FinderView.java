// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
// The frame the card is aligned in: it keeps its settings and draws the tip image.
package com.turui.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FinderView extends View {

    private Bitmap tipBitmap;
    private int rectCenterXPercent = 50;
    private int rectCenterYPercent = 50;
    private int rectPortraitWidthPercent = 85;
    private int rectPortraitHeightPercentByWidth = 63;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipText(String tipText) {
    }

    public void setTipBitmapToRect(Bitmap tipBitmap) {
        this.tipBitmap = tipBitmap;
        invalidate();
    }

    public void setRectCenterXPercent(int percent) {
        rectCenterXPercent = percent;
    }

    public void setRectCenterYPercent(int percent) {
        rectCenterYPercent = percent;
    }

    public void setRectPortraitWidthPercent(int percent) {
        rectPortraitWidthPercent = percent;
    }

    public void setRectPortraitHeightPercentByWidth(int percent) {
        rectPortraitHeightPercentByWidth = percent;
    }

    public void setRectLandscapeWidthPercent(int percent) {
    }

    public void setRectLandscapeHeightPercentByWidth(int percent) {
    }

    public void setmIsShowAlignmentLine(boolean show) {
    }

    public void setmCornerColor(int color) {
    }

    public void setmAlignmentColor(int color) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tipBitmap == null) {
            return;
        }
        int width = getWidth() * rectPortraitWidthPercent / 100;
        int height = width * rectPortraitHeightPercentByWidth / 100;
        int left = getWidth() * rectCenterXPercent / 100 - width / 2;
        int top = getHeight() * rectCenterYPercent / 100 - height / 2;
        canvas.drawBitmap(Bitmap.createScaledBitmap(tipBitmap, Math.max(1, width), Math.max(1, height), true), left, top, null);
    }
}
