/*
 * Chooses the activity mode by constructor: 1 with only a context, 2 with an image, 4 with an
 * image plus distinguish content. It also routes onSignetResult to onSetSignImageResult.
 * getBundle, run during jump, writes a non-empty image to seal/seal_picture.txt before the
 * activity reads it in mode 2.
 */
package cn.org.bjca.signet.component.seal.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.consts.SetSignImgConst;
import cn.org.bjca.signet.component.seal.utils.FileUtils;

public abstract class SetSealCallBack extends BaseSealCallBack implements SetSignImgConst {

    private final int requestCode;
    /**
     * Set only by the image constructors. In mode 1 it stays null, but imgSrc stays empty there,
     * so saveFile is not reached.
     */
    private Context context;
    /**
     * Stays "" when the argument is null or empty, and then no file is written in getBundle.
     */
    private String imgSrc = "";
    private String distinguishContent;

    public SetSealCallBack(Context context) {
        super(context);
        this.requestCode = 1;
    }

    public SetSealCallBack(Context context, String imgSrc) {
        super(context);
        this.requestCode = 2;
        this.context = context;
        if (!TextUtils.isEmpty(imgSrc)) {
            this.imgSrc = imgSrc;
        }
    }

    public SetSealCallBack(Context context, String imgSrc, String distinguishContent) {
        super(context);
        this.requestCode = 4;
        this.context = context;
        this.distinguishContent = distinguishContent;
        if (!TextUtils.isEmpty(imgSrc)) {
            this.imgSrc = imgSrc;
        }
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_REQ_CODE", requestCode);
        // Null outside mode 4, and the activity reads this key only in mode 4.
        bundle.putString("BUNDLE_DISTINGUISH_CONTENET", distinguishContent);
        if (!TextUtils.isEmpty(imgSrc)) {
            FileUtils.saveFile(context, imgSrc.getBytes(), null, "seal", "seal_picture.txt");
        }
        return bundle;
    }

    public abstract void onSetSignImageResult(SealResult sealResult);

    @Override
    public final void onSignetResult(SealResult sealResult) {
        onSetSignImageResult(sealResult);
    }


}
