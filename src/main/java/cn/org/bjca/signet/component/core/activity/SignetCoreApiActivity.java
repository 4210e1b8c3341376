/*
 * Runs one screen-bound job per launch: onCreate reads the request code and parameters from the
 * intent extras and branches to registration, find back, signing, QR handling, key state,
 * fingerprint, signature image, OCR, enterprise seal or document lookup. Most branches work
 * through callbacks that end in returnResult or returnError, which dismiss the shared progress
 * dialog, report through the static coreCallback and finish the screen, so coreCallback must be
 * set before this screen starts. Registration by camera leaves onCreate and resumes in
 * onRequestPermissionsResult and then onActivityResult, which decodes a QR code from the photo.
 * Enterprise seal images are fetched one by one in a chain of requests.
 */
package cn.org.bjca.signet.component.core.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.batchsign.AccessTokenRequester;
import cn.org.bjca.signet.component.core.batchsign.BatchSignHandler;
import cn.org.bjca.signet.component.core.batchsign.EnterpriseSealAction;
import cn.org.bjca.signet.component.core.batchsign.EnterpriseSealImageAction;
import cn.org.bjca.signet.component.core.batchsign.RegisterAction;
import cn.org.bjca.signet.component.core.batchsign.SignAction;
import cn.org.bjca.signet.component.core.batchsign.SignTask;
import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealResponse;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.QrGeneralType;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.listener.EnterPriseImageListener;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.listener.QrGeneralListener;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CertUtils;
import cn.org.bjca.signet.component.core.util.FingerprintHelper;
import cn.org.bjca.signet.component.core.util.HttpUtil;
import cn.org.bjca.signet.component.core.util.TimeUtil;
import cn.org.bjca.signet.component.ocr.activity.SimpleCustomUIIDCardActivity;
import cn.org.bjca.signet.component.ocr.callback.OcrBaseCallBack;
import cn.org.bjca.signet.component.ocr.consts.IDCardSide;
import cn.org.bjca.signet.component.seal.bean.SealResult;
import cn.org.bjca.signet.component.seal.callback.SetSealCallBack;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the job that SignetCoreApi hands over: the bundle's REQ_CODE picks it, and every job ends in
 * returnResult or returnError, which report to the callback and close this screen.
 */
public class SignetCoreApiActivity extends Activity {

    /**
     * Used both for the camera permission request and for the capture itself; onActivityResult
     * ignores replies carrying any other code.
     */
    private static final int REQ_CAMERA_QR = 100;

    /**
     * Set by SignetCoreApi.useCoreFunc just before this screen starts.
     */
    public static SignetBaseCallBack coreCallback;

    /**
     * Created lazily by showProgress and reused for the rest of this screen's life;
     * dismissProgress checks for null, so it can run when no dialog was ever shown.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        int reqCode = bundle.getInt("REQ_CODE");
        // MSSP_ID, PIN and SIGN_JOB_ID are read once for all branches; Bundle.getString gives null
        // for any key the job did not put.
        String msspID = bundle.getString("MSSP_ID");
        String pin = bundle.getString("PIN");
        String jobId = bundle.getString("SIGN_JOB_ID");
        // Codes not listed here end at once with PARAM_EXCEPTION through the default branch.
        switch (reqCode) {
            case 1101:
                // Without an auth code in the extras, registration first needs one from a QR code
                // photographed by the camera, continued in onActivityResult; with one,
                // registration starts directly.
                if (TextUtils.isEmpty(bundle.getString("AUTH_CODE"))) {
                    requestCameraPermission();
                } else {
                    new RegisterAction(this, pin, registerListener()).register(bundle.getString("AUTH_CODE"));
                }
                break;
            case 1102:
                findBack(bundle, pin);
                break;
            case 1201:
            case 1204:
            case 1206:
                // These three codes share one SignTask, which receives the request code along with
                // the user, job id and PIN.
                new SignTask(this, reqCode, msspID, jobId, pin).start();
                break;
            case 1202:
                // Batch signing takes its job ids from the SIGN_JOB_LIST extra instead of the
                // single SIGN_JOB_ID.
                new BatchSignHandler(this, msspID, bundle.getStringArrayList("SIGN_JOB_LIST"), pin).startSign();
                break;
            case 1203:
            case 1205:
            case 1207:
                // For these codes the MSSP_ID extra is treated as the QR text itself, not as a
                // user id: readQr parses it, and the listener below picks what to do from the QR
                // type.
                readQr(msspID, new QrGeneralListener() {
                    @Override
                    public void onQrGeneralResult(QrGeneralType qrGeneralType, String content) {
                        // content is the same text readQr already parsed successfully, so this
                        // second parse sees valid JSON.
                        JSONObject qr = JSON.parseObject(content);
                        // A REGISTER code is honoured only for request code 1207; for 1203 and
                        // 1205 it falls to the QR_GENERAL_EXCEPTION branch below. The
                        // RegisterResult is wrapped in a QrGeneralResult before it is returned.
                        if (qrGeneralType == QrGeneralType.REGISTER && reqCode == 1207) {
                            new RegisterAction(SignetCoreApiActivity.this, pin, new ResultListener<RegisterResult>() {
                                @Override
                                public void onResult(RegisterResult result) {
                                    QrGeneralResult qrGeneralResult = new QrGeneralResult();
                                    qrGeneralResult.setRegisterResult(result);
                                    returnResult(qrGeneralResult);
                                }

                                @Override
                                public void onError(String errCode, String errMsg) {
                                    returnError(errCode, errMsg);
                                }
                            }).register(qr.getString("authCode"));
                        } else if (qrGeneralType != QrGeneralType.SIGN) {
                            // Calls this listener's own onError, which ends the job through
                            // returnError.
                            onError(ErrCodeConsts.QR_GENERAL_EXCEPTION, ErrCodeConsts.QR_GENERAL_EXCEPTION_MSG);
                        } else if (!CertUtils.hasCert(SignetCoreApiActivity.this, qr.getString("msspID"))) {
                            onError(ErrCodeConsts.NO_CERT, ErrCodeConsts.NO_CERT_MSG);
                        } else {
                            // User and job id come from the QR content, not from the extras.
                            new SignTask(SignetCoreApiActivity.this, reqCode, qr.getString("msspID"), qr.getString("signDataJobID"), pin).start();
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        returnError(errCode, errMsg);
                    }
                });
                break;
            case 1208:
                new SignAction(this, reqCode, msspID, pin).execute();
                break;
            case 1302:
                try {
                    // checkSupport reports an unusable fingerprint by throwing SignetException,
                    // caught below, so SignAction runs only when the check passes.
                    FingerprintHelper.checkSupport(this);
                    new SignAction(this, reqCode, msspID, pin).execute();
                } catch (SignetException e) {
                    returnError(e.getErrCode(), e.getMessage());
                }
                break;
            case 1301:
                checkState(msspID);
                break;
            case 1303:
                try {
                    // Clears the user's two stored fingerprint values by writing empty strings;
                    // any store failure becomes ERR_CODE_EXCEPTION with the exception's message.
                    UserInfoStore.getInstance(this).updateField(msspID, "_FINGER_IV", "");
                    UserInfoStore.getInstance(this).updateField(msspID, "_FINGER_ENC_RESULT", "");
                    returnResult(new SignetBaseResult());
                } catch (Exception e) {
                    returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, e.getMessage());
                }
                break;
            case 1401:
                // An absent SIGN_IMG_TYPE gives null, which setSignImage handles like any type
                // other than PICTURE_HANDWRITING.
                setSignImage(msspID, (SetSignImgType) bundle.getSerializable("SIGN_IMG_TYPE"));
                break;
            case 1501:
                // the OCR screen reports straight to the callback
                SimpleCustomUIIDCardActivity.callback = (OcrBaseCallBack) coreCallback;
                // busy is cleared here because the job is handed to the OCR screen and this screen
                // closes right away without going through returnResult or returnError.
                ComponentState.busy = false;
                Intent intent = new Intent(this, SimpleCustomUIIDCardActivity.class);
                // REGISTER_BACKINFO asks for both sides of the card; any other OCR_OPER_TYPE, or
                // none, scans only the info side.
                intent.putExtra("IDCardSide", bundle.getSerializable("OCR_OPER_TYPE") == OcrOperType.REGISTER_BACKINFO
                        ? IDCardSide.BOTH_SIDE : IDCardSide.INFO_SIDE);
                startActivity(intent);
                finish();
                break;
            case 1601:
                new EnterpriseSealAction(this, msspID).start();
                break;
            case 1602:
                new EnterpriseSealImageAction(this, msspID, bundle.getString("IMAGE_ID")).start();
                break;
            case 1603:
                searchEnterpriseSealTotal(msspID);
                break;
            case 1701:
                // The extras are sent as docuID and docuPwd; a reply whose errCode is not "0" is
                // reported as an error carrying the server's code and message.
                JSONObject docuRequest = new JSONObject();
                docuRequest.put("docuID", bundle.getString("DOCU_ID"));
                docuRequest.put("docuPwd", bundle.getString("DOCU_PWD"));
                // The dialog stays up until returnResult or returnError dismisses it.
                showProgress();
                HttpUtil.request(this, "m2/getdocuinfo", docuRequest, DocuInfoResult.class, new ResultListener<DocuInfoResult>() {
                    @Override
                    public void onResult(DocuInfoResult result) {
                        if ("0".equals(result.getErrCode())) {
                            returnResult(result);
                        } else {
                            returnError(result.getErrCode(), result.getErrMsg());
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        returnError(errCode, errMsg);
                    }
                });
                break;
            default:
                returnError(ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.PARAM_EXCEPTION_MSG);
                break;
        }
    }

    /**
     * Relays a RegisterAction's outcome straight to the caller, for jobs whose result is the
     * RegisterResult itself.
     */
    private ResultListener<RegisterResult> registerListener() {
        return new ResultListener<RegisterResult>() {
            @Override
            public void onResult(RegisterResult result) {
                returnResult(result);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                returnError(errCode, errMsg);
            }
        };
    }

    private void findBack(Bundle bundle, String pin) {
        // Find back reuses RegisterAction, but the caller receives only the recovered msspID, in a
        // FindBackUserResult.
        RegisterAction action = new RegisterAction(this, pin, new ResultListener<RegisterResult>() {
            @Override
            public void onResult(RegisterResult result) {
                FindBackUserResult findBackUserResult = new FindBackUserResult();
                findBackUserResult.setMsspID(result.getMsspID());
                returnResult(findBackUserResult);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                returnError(errCode, errMsg);
            }
        });
        // With FIND_BACK_TYPE set, identity is asked for through askIdentity and the identity
        // extras are ignored; otherwise it is built from whichever of the six extras are present.
        FindBackType findBackType = (FindBackType) bundle.getSerializable("FIND_BACK_TYPE");
        if (findBackType != null) {
            action.askIdentity(findBackType);
            return;
        }
        JSONObject identity = new JSONObject();
        // Keys whose value is null are left out, so the JSON holds only what the caller gave; with
        // just USER_NAME and ID_CARD_NUM present, the object has those two entries.
        for (String key : new String[]{"USER_NAME", "ID_CARD_NUM", "ID_CARD_TYPE", "ORG_NAME", "LICENSE_NO", "CREATE_USER_NAME"}) {
            if (bundle.getString(key) != null) {
                identity.put(key, bundle.getString(key));
            }
        }
        action.findBack(identity);
    }

    /**
     * A QR code is a JSON object whose type is SIGN or REGISTER; anything else is QR_GENERAL_EXCEPTION.
     */
    private static void readQr(String qr, QrGeneralListener listener) {
        // type stays null when the text is not JSON, has no type field (Enum.valueOf throws on a
        // null name) or names no QrGeneralType constant; each of these becomes
        // QR_GENERAL_EXCEPTION below.
        QrGeneralType type = null;
        try {
            type = QrGeneralType.valueOf(JSON.parseObject(qr).getString("type"));
        } catch (Exception e) {
            // not a QR code of this SDK
        }
        if (type == null) {
            listener.onError(ErrCodeConsts.QR_GENERAL_EXCEPTION, ErrCodeConsts.QR_GENERAL_EXCEPTION_MSG);
        } else {
            // The raw text is passed on, not the parsed object, so listeners parse it again.
            listener.onQrGeneralResult(type, qr);
        }
    }

    /**
     * Runs next with the user's access token; a token failure ends the job.
     */
    private void withAccessToken(String msspID, TokenListener next) {
        // The dialog goes up before the token request and stays through the follow-up request made
        // in onMessage; returnResult or returnError takes it down.
        showProgress();
        new AccessTokenRequester(this, msspID, next).request();
    }

    /**
     * Only onFailure is shared: a token failure ends the job with the requester's code and
     * message, while each use supplies onMessage to continue with the token.
     */
    private abstract class TokenListener implements MessageListener {
        @Override
        public void onFailure(String code, String msg) {
            returnError(code, msg);
        }
    }

    private void checkState(String msspID) {
        withAccessToken(msspID, new TokenListener() {
            @Override
            public void onMessage(String accessToken) {
                GetKeyStateRequest request = new GetKeyStateRequest();
                request.setAccessToken(accessToken);
                HttpUtil.request(SignetCoreApiActivity.this, "m2/getuserkeystate", request, GetKeyStateResponse.class, new ResultListener<GetKeyStateResponse>() {
                    @Override
                    public void onResult(GetKeyStateResponse response) {
                        // Server errors are checked first; a PIN_LOCKED state, in any letter case,
                        // then becomes an error whose message holds the formatted lock time, so a
                        // locked key never reaches the caller as a success. Any other state is
                        // returned as the user state code.
                        if (!"0".equals(response.getErrCode())) {
                            returnError(response.getErrCode(), response.getErrMsg());
                        } else if ("PIN_LOCKED".equalsIgnoreCase(response.getState())) {
                            returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, "密钥已冻结,请 " + TimeUtil.formatLockTime(response.getLockTime()) + "后重试");
                        } else {
                            UserStateResult result = new UserStateResult();
                            result.setUserStateCode(response.getState());
                            returnResult(result);
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        returnError(errCode, errMsg);
                    }
                });
            }
        });
    }

    /**
     * Handwriting opens the signature screen with the stored image; a picture goes through the camera.
     */
    private void setSignImage(String msspID, SetSignImgType type) {
        // Read for every type but passed to the seal screen only in the non-picture branch.
        String storedImage = UserInfoStore.getInstance(this).getField(msspID, "_HANDWRITE_IMG");
        SetSealCallBack sealCallBack;
        if (type == SetSignImgType.PICTURE_HANDWRITING) {
            sealCallBack = new SetSealCallBack(this) {
                @Override
                public void onSetSignImageResult(SealResult sealResult) {
                    // Both branches funnel into onSealResult, so storing and reporting work the
                    // same way for either type.
                    onSealResult(msspID, sealResult);
                }
            };
        } else {
            sealCallBack = new SetSealCallBack(this, storedImage) {
                @Override
                public void onSetSignImageResult(SealResult sealResult) {
                    onSealResult(msspID, sealResult);
                }
            };
        }
        sealCallBack.jump();
    }

    private void onSealResult(String msspID, SealResult sealResult) {
        // Any seal code other than SUCCESS_CODE ends the job with that code and message, and
        // nothing is stored.
        if (!ErrCodeConsts.SUCCESS_CODE.equals(sealResult.getErrCode())) {
            returnError(sealResult.getErrCode(), sealResult.getErrMsg());
            return;
        }
        try {
            // The new image is stored for the user before reporting, so getSignImage and a later
            // handwriting edit see it; a store failure reports ERR_CODE_EXCEPTION instead of
            // success.
            UserInfoStore.getInstance(this).updateField(msspID, "_HANDWRITE_IMG", sealResult.getSignImageSrc());
            SignImageResult result = new SignImageResult();
            result.setSignImageSrc(sealResult.getSignImageSrc());
            returnResult(result);
        } catch (Exception e) {
            returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, e.getMessage());
        }
    }

    /**
     * The seal list first, then each seal's image; the result carries the company name and every seal.
     */
    private void searchEnterpriseSealTotal(String msspID) {
        withAccessToken(msspID, new TokenListener() {
            @Override
            public void onMessage(String accessToken) {
                EnterPriseSealRequest request = new EnterPriseSealRequest();
                request.setAccessToken(accessToken);
                HttpUtil.request(SignetCoreApiActivity.this, "m2/getenterpriseseal", request, EnterPriseSealResponse.class, new ResultListener<EnterPriseSealResponse>() {
                    @Override
                    public void onResult(EnterPriseSealResponse response) {
                        if (!"0".equals(response.getErrCode())) {
                            returnError(response.getErrCode(), response.getErrMsg());
                            return;
                        }
                        // The chain starts from an empty list; response stays captured so the
                        // company name can be added once the last image arrives.
                        loadSealImages(accessToken, response.getEnterpriseSeal(), new ArrayList<>(), new EnterPriseImageListener() {
                            @Override
                            public void onError(String errCode, String errMsg) {
                                returnError(errCode, errMsg);
                            }

                            @Override
                            public void onImagesLoaded(List<EnterPriseImage> list) {
                                EnterpriseResultInfo resultInfo = new EnterpriseResultInfo();
                                resultInfo.setGongsiname(response.getName());
                                resultInfo.setValue(list);
                                EnterpriseSealTotalInfo totalInfo = new EnterpriseSealTotalInfo();
                                totalInfo.setEnterPriseResultInfo(resultInfo);
                                returnResult(totalInfo);
                            }
                        });
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        returnError(errCode, errMsg);
                    }
                });
            }
        });
    }

    /**
     * loaded.size() is both the count done and the index of the next seal, so each successful
     * reply appends one image and recurses until the sizes match. For three seals the calls fetch
     * indices 0, 1 and 2, then the fourth call sees 3 == 3 and reports. A null or empty seal list
     * reports an empty list at once; the first failing image stops the chain and the images
     * already loaded are not reported.
     */
    private void loadSealImages(String accessToken, List<EnterpriseSeal> seals, List<EnterPriseImage> loaded, EnterPriseImageListener listener) {
        if (seals == null || loaded.size() == seals.size()) {
            listener.onImagesLoaded(loaded);
            return;
        }
        EnterpriseSeal seal = seals.get(loaded.size());
        EnterPriseSealImageRequest request = new EnterPriseSealImageRequest();
        request.setAccessToken(accessToken);
        request.setImageID(seal.getImageID());
        HttpUtil.request(this, "m2/getenterprisesealimage", request, EnterPriseSealImageResponse.class, new ResultListener<EnterPriseSealImageResponse>() {
            @Override
            public void onResult(EnterPriseSealImageResponse response) {
                if (!"0".equals(response.getErrCode())) {
                    listener.onError(response.getErrCode(), response.getErrMsg());
                    return;
                }
                EnterPriseImage image = new EnterPriseImage();
                image.setImageID(seal.getImageID());
                image.setName(seal.getName());
                image.setImage(response.getImage());
                loaded.add(image);
                loadSealImages(accessToken, seals, loaded, listener);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Before API 23, permissions are granted at install, so the camera starts at once.
     */
    private void requestCameraPermission() {
        // On API 23 and up with the camera already granted, capture starts without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_QR);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA_QR);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, as this screen asks for one permission only; an empty grant
        // array, which Android gives when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA_QR);
        } else {
            returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, "为正确使用功能,请开启相机权限");
        }
    }

    /**
     * The camera app's picture holds a REGISTER QR code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CAMERA_QR) {
            return;
        }
        // A cancelled capture, or one returning no extras, is reported as USER_CANCEL.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            returnError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
            return;
        }
        String qr = "";
        try {
            // The capture intent sets no output URI, so the camera app returns only its small
            // thumbnail bitmap under "data", and the QR code must be readable at that size.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // The ARGB pixels are copied row by row (stride equals width) into one array, which
            // RGBLuminanceSource turns into luminance and HybridBinarizer thresholds for
            // QRCodeReader; a 160×120 thumbnail gives a 19,200-entry array.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // no QR code in the picture
        }
        readQr(qr, new QrGeneralListener() {
            @Override
            public void onQrGeneralResult(QrGeneralType qrGeneralType, String content) {
                // Only REGISTER codes are accepted from a photo, and RegisterAction gets a null
                // PIN here rather than the PIN extra.
                if (qrGeneralType == QrGeneralType.REGISTER) {
                    new RegisterAction(SignetCoreApiActivity.this, null, registerListener()).register(JSON.parseObject(content).getString("authCode"));
                } else {
                    onError(ErrCodeConsts.QR_GENERAL_EXCEPTION, ErrCodeConsts.QR_GENERAL_EXCEPTION_MSG);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                returnError(errCode, errMsg);
            }
        });
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a request is in flight.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Overwrites any code and message the result held with success values, reports, then closes;
     * the dialog is dismissed first so it does not outlive the finishing screen.
     */
    public void returnResult(SignetBaseResult result) {
        dismissProgress();
        result.setErrCode(ErrCodeConsts.SUCCESS_CODE);
        result.setErrMsg(ErrCodeConsts.SUCCESS_MSG);
        coreCallback.onSuccessResult(result);
        finish();
    }

    public void returnError(String errCode, String errMsg) {
        dismissProgress();
        // Errors go back as a bare SignetBaseResult holding only code and message.
        SignetBaseResult result = new SignetBaseResult();
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        coreCallback.onFailureResult(result);
        finish();
    }
}
