/*
 * Holds a UI colour: a partly transparent grey, written as an ARGB hex string.
 */
package cn.org.bjca.signet.component.core.consts;

import android.graphics.Color;

public interface UiConsts {
    interface PanelColor{
        int color = Color.parseColor("#997C7C7C");
    }

}
