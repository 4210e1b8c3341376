// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
// The camera preview: here only the frame that holds the FinderView.
package com.turui.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinderView getFinderView() {
        return (FinderView) getChildAt(0);
    }
}
