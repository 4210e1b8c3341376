/*
 * Holds one seal's imageID and name copied from the SDK seal; toJson returns them as a two-key
 * object for the list array that EnterpriseSealBaseInfoResultData builds.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;

import com.alibaba.fastjson.JSONObject;

public class EnterpriseSealData {

    private String imageID;

    private String name;

    public EnterpriseSealData(EnterpriseSeal enterpriseSeal) {
        this.imageID = enterpriseSeal.getImageID();
        this.name = enterpriseSeal.getName();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("imageID", imageID);
        data.put("name", name);
        return data;
    }



}
