/*
 * Copies a seal's id, name and image from an EnterPriseImage when constructed. toJson writes them
 * as a JSON object with the keys imageID, name and image.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;

import com.alibaba.fastjson.JSONObject;

/**
 * One seal with its image, nested in EnterpriseResultInfoData.
 */
public class EnterPriseImageData {

    private String imageID;

    private String name;

    private String image;

    public EnterPriseImageData(EnterPriseImage enterPriseImage) {
        this.imageID = enterPriseImage.getImageID();
        this.name = enterPriseImage.getName();
        this.image = enterPriseImage.getImage();
    }

    /**
     * Values are taken at construction, so replacing them on the source object later doesn't
     * change this output.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("imageID", imageID);
        data.put("name", name);
        data.put("image", image);
        return data;
    }
}
