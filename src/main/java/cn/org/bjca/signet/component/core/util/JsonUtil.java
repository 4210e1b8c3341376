package cn.org.bjca.signet.component.core.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * An empty or null text gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
