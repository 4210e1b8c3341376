/*
 * Shared mutable map from result code text to a Chinese message, filled with two entries.
 */
package cn.org.bjca.signet.component.ocr.consts;

import java.util.HashMap;
import java.util.Map;

public class OcrConsts {

    public static final Map<String, String> errInfoMap = new HashMap<>();

    static {
        errInfoMap.put("0x00000000", "成功");
        errInfoMap.put("0x11000001", "用户取消操作");
    }
}
