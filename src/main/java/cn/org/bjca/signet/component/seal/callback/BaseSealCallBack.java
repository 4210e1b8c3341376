/*
 * Base for callers that open SignetSealApiActivity: a subclass supplies the extras through
 * getBundle and receives the outcome in onSignetResult. jump builds the intent, registers this
 * instance as the activity's static callback, and starts it from the stored context.
 */
package cn.org.bjca.signet.component.seal.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.org.bjca.signet.component.seal.activity.SignetSealApiActivity;
import cn.org.bjca.signet.component.seal.bean.SealResult;

public abstract class BaseSealCallBack {

    private Context context = null;

    private BaseSealCallBack() {

    }

    public BaseSealCallBack(Context context) {
        this.context = context;
    }

    private Intent getIntent() {
        Intent intent = new Intent();
        intent.setClass(context, SignetSealApiActivity.class);
        Bundle bundle = getBundle();
        // Set before the activity starts so that it can deliver its result. With one static slot,
        // the most recent jump's callback receives it.
        SignetSealApiActivity.sealCallback = this;
        intent.putExtras(bundle);
        return intent;
    }

    public abstract void onSignetResult(SealResult sealResult);

    public abstract Bundle getBundle();

    /**
     * Nothing is started when context is null, and false is returned.
     */
    public final boolean jump() {

        if (context != null) {
            Intent intent = getIntent();
            context.startActivity(intent);

            return true;
        }

        return false;
    }


}
