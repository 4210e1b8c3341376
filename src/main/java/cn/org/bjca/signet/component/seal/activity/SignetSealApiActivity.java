/*
 * Shows a full-screen handwritten signature pad, or hands off to CaptureSignActivity, and reports
 * the outcome as a SealResult through the static sealCallback, which BaseSealCallBack sets before
 * starting this activity. The BUNDLE_REQ_CODE extra picks the mode in onCreate. Mode 1 asks for
 * camera permission and then starts capture. Mode 2 loads a stored image string and lays it over
 * the pad. Mode 4 keeps the distinguish text, and any other code shows the pad alone. Each exit
 * path (confirm, cancel, back key, capture result, permission denial, missing asset) builds a
 * SealResult, calls sealCallback.onSignetResult and finishes, so sealCallback must be set before
 * launch.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.org.bjca.anysign.component.signatureview.AnySignSignatureView;
import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.callback.BaseSealCallBack;
import cn.org.bjca.signet.component.seal.consts.SetSignImgConst;
import cn.org.bjca.signet.component.seal.utils.BitmapUtils;
import cn.org.bjca.signet.component.seal.utils.DensityUtils;
import cn.org.bjca.signet.component.seal.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class SignetSealApiActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, SetSignImgConst {

    private Bundle bundle;
    /**
     * Mode read from BUNDLE_REQ_CODE. The switch in onCreate handles 1, 2 and 4, and any other
     * value leaves only the drawing screen built by buildView.
     */
    private int requestCode;
    private RelativeLayout signatureContainer;
    /**
     * Filled only in mode 4, from the BUNDLE_DISTINGUISH_CONTENET extra.
     */
    private String distinguishContent;
    /**
     * Static slot written by BaseSealCallBack.getIntent just before launch. Every finishWith
     * method and the confirm handler call it without a null check, so it must be set before this
     * activity starts.
     */
    public static BaseSealCallBack sealCallback;
    /**
     * Created only in mode 2 with a non-empty stored image. The clear listener touches it only
     * while signImageSrc is non-empty.
     */
    private ImageView signImageView;
    /**
     * Holds either the preset image string or the encoded drawing. While it is null or empty,
     * confirm encodes the drawn strokes instead.
     */
    private String signImageSrc;

    /**
     * Builds a vertical layout of a header (cancel, title, confirm), a signature area that takes
     * the remaining height, and a footer with a clear icon, then sets it as the content view.
     * onCreate calls it before reading extras, so signatureContainer already exists when mode 2
     * posts its image view onto it.
     */
    private void buildView() {

        final AnySignSignatureView signatureView = new AnySignSignatureView(this);
        signatureView.setBackgroundColor(Color.WHITE);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout headerView = new RelativeLayout(this);
        headerView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerView.setBackgroundColor(Color.parseColor("#F5F5F5"));


        TextView cancelBtn = new TextView(this);
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelBtn.setLayoutParams(cancelLayoutParams);
        cancelBtn.setText("取消");
        cancelBtn.setTextSize(18);
        cancelBtn.setPadding(DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 15));
        cancelBtn.setTextColor(Color.parseColor("#FF5454"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });


        TextView centerTitle = new TextView(this);
        RelativeLayout.LayoutParams centerTitleLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerTitleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerTitle.setLayoutParams(centerTitleLayoutParams);
        centerTitle.setText("手写签名");
        centerTitle.setTextSize(18);
        centerTitle.setTextColor(Color.BLACK);


        TextView confirmBtn = new TextView(this);
        RelativeLayout.LayoutParams confirmLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        confirmBtn.setLayoutParams(confirmLayoutParams);
        confirmBtn.setText("确认");
        confirmBtn.setTextSize(18);
        confirmBtn.setPadding(0, DensityUtils.dp2px(this, 15), DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 15));
        confirmBtn.setTextColor(Color.parseColor("#008CE6"));


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no preset image the pad must hold at least 20 points. For example, 19
                // points shows the toast and keeps the screen open, while 20 or more are encoded
                // through BitmapUtils.encodeBitmap.
                if (TextUtils.isEmpty(signImageSrc)) {
                    if (signatureView.getPoints().size() < 20) {
                        Toast.makeText(SignetSealApiActivity.this, "请规范签名", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    Bitmap bitmap = signatureView.getDrawing();
                    signImageSrc = BitmapUtils.encodeBitmap(bitmap);
                }
                SealResult sealResult = new SealResult();
                sealResult.setSignImageSrc(signImageSrc);
                sealResult.setErrCode("0x00000000");
                sealResult.setErrMsg("成功");
                // finish() only schedules the close, so the callback below still runs in this
                // click with the success code.
                finish();
                sealCallback.onSignetResult(sealResult);
            }
        });


        headerView.addView(cancelBtn);
        headerView.addView(centerTitle);
        headerView.addView(confirmBtn);


        signatureContainer = new RelativeLayout(this);
        // A height of 0 with weight 1 makes the container fill whatever space the header and
        // footer leave.
        signatureContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));


        // Size the signature view once the container has been laid out
        signatureContainer.post(new Runnable() {
            @Override
            public void run() {
                // The size is read inside the posted task so that it is the laid-out size. In mode
                // 2 the image view is posted later, so it is added after this view and is drawn on
                // top of it.
                signatureView.setHeight(signatureContainer.getHeight());
                signatureView.setWidth(signatureContainer.getWidth());
                signatureView.setPenSize(8);
                signatureContainer.addView(signatureView);
            }
        });


        RelativeLayout footerView = new RelativeLayout(this);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerView.setBackgroundColor(Color.parseColor("#F5F5F5"));


        ImageView clearIcon = new ImageView(this);

        RelativeLayout.LayoutParams clearIconLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this, 70), DensityUtils.dp2px(this, 70));
        clearIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        clearIcon.setLayoutParams(clearIconLayoutParams);
        clearIcon.setPadding(0, DensityUtils.dp2px(this, 5), DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 5));
        // Clears the strokes and, if a preset image is showing, drops it so that the next confirm
        // uses the drawing.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signatureView.clearDrawing();
                if (!TextUtils.isEmpty(signImageSrc)) {
                    signImageSrc = null;
                    signImageView.setVisibility(View.GONE);
                }
            }
        });
        try {
            // If the clear icon is missing from assets, the activity reports an error through
            // finishWithError and closes.
            InputStream inputStream = getAssets().open("SealImg/image/bjca_seal_icon_clear.png");
            clearIcon.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            finishWithError("assets下缺少必要文件");
        }


        footerView.addView(clearIcon);


        linearLayout.addView(headerView);
        linearLayout.addView(signatureContainer);
        linearLayout.addView(footerView);
        setContentView(linearLayout);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildView();
        // Assumes extras are present, which BaseSealCallBack.getIntent always provides through
        // getBundle.
        this.bundle = getIntent().getExtras();
        this.requestCode = this.bundle.getInt("BUNDLE_REQ_CODE");
        switch (this.requestCode) {
            case 1:
                requestCameraPermission();
                break;
            case 2:
                // Reads seal/seal_picture.txt under the app's external files directory, the folder
                // and name SetSealCallBack passes to FileUtils.saveFile. The file is deleted right
                // after reading, so a later launch does not pick it up again.
                String path = getExternalFilesDir(null) + "/seal/seal_picture.txt";
                signImageSrc = FileUtils.readFile(path);
                FileUtils.deleteFile(path);
                if (!TextUtils.isEmpty(signImageSrc)) {
                    signImageView = new ImageView(this);
                    signImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    signImageView.setImageBitmap(BitmapUtils.decodeBitmap(signImageSrc));
                    // The first touch-down hides the preset image and clears signImageSrc.
                    // Returning false leaves the event unconsumed, so the signature view beneath
                    // can receive the stroke.
                    signImageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                signImageSrc = null;
                                signImageView.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });

                    signatureContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            signatureContainer.addView(signImageView);
                        }
                    });
                }
                break;
            case 4:
                this.distinguishContent = this.bundle.getString("BUNDLE_DISTINGUISH_CONTENET");
                break;
        }

    }


    /**
     * Reports success with the image string returned by CaptureSignActivity, then closes.
     */
    private void finishWithSignImage(String signImageSrc) {
        SealResult sealResult = new SealResult();
        sealResult.setSignImageSrc(signImageSrc);
        sealResult.setErrCode("0x00000000");
        sealResult.setErrMsg("成功");
        sealCallback.onSignetResult(sealResult);
        finish();
    }

    /**
     * Reports the camera-permission error code and message, then closes.
     */
    private void finishWithPermissionDenied(String msg) {
        SealResult sealResult = new SealResult();
        sealResult.setErrCode("0x12200000");
        sealResult.setErrMsg("为正确使用功能,请开启相机权限");
        sealCallback.onSignetResult(sealResult);
        finish();
    }

    /**
     * Reports a user cancel with an empty image string.
     */
    private void finishWithCancel() {
        SealResult sealResult = new SealResult();
        sealResult.setSignImageSrc("");
        sealResult.setErrCode("0x11000001");
        sealResult.setErrMsg("用户取消操作");
        sealCallback.onSignetResult(sealResult);
        finish();
    }

    /**
     * Reports a general error code with the given message prefixed, then closes.
     */
    private void finishWithError(String errMsg) {
        SealResult sealResult = new SealResult();
        sealResult.setSignImageSrc("");
        sealResult.setErrCode("0x12200000");
        sealResult.setErrMsg("异常 : " + errMsg);
        sealCallback.onSignetResult(sealResult);
        finish();
    }


    /**
     * Below API 23, permissions are granted at install time, so capture starts directly. Otherwise
     * a request with code 256 is answered in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(SignetSealApiActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(SignetSealApiActivity.this, new String[]{Manifest.permission.CAMERA},
                        256);

            } else {
                startCaptureActivity();
            }

        } else {
            startCaptureActivity();
        }
    }

    private void startCaptureActivity() {
        Intent intent = new Intent();
        intent.setClass(SignetSealApiActivity.this, CaptureSignActivity.class);
        // Request code 17 is the one onActivityResult matches for capture results.
        startActivityForResult(intent, 17);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with code 256 re-checks the camera permission and either starts capture or
        // reports the denial.
        if (requestCode == 256) {
            if (ContextCompat.checkSelfPermission(SignetSealApiActivity.this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivity();
            } else {
                finishWithPermissionDenied("no camera permission");
            }
        }
        // RESULT_SIGN_IMAGE and RESULT_CANCEL come from SetSignImgConst, and 20 is reported as a
        // permission denial. Any other code reports an error only when data is present, so with
        // null data no callback is made here.
        if (requestCode == 17) {
            switch (resultCode) {
                case RESULT_SIGN_IMAGE:
                    finishWithSignImage(data.getStringExtra(BUNDLE_KEY_SIGN_IMAGE));
                    break;
                case RESULT_CANCEL:
                    finishWithCancel();
                    break;
                case 20:
                    finishWithPermissionDenied("no camera permission");
                    break;
                default:
                    if (data != null) {
                        finishWithError(data.getStringExtra(BUNDLE_KEY_EXCEPTION_MSG));
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press reports a cancel first, and super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 256) {
            // An empty grantResults, as when the request is interrupted, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivity();
            } else {
                finishWithPermissionDenied("no camera permission");
            }
        }
    }
}
