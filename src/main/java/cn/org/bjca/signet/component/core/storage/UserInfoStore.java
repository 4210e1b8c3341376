/*
 * Reads and writes per-user fields in the userinfos table; each user row is picked by a user id
 * together with the app id saved in preferences under APP_ID. A reference count shares one
 * writable connection: each openDatabase must be paired with one closeDatabase, and only the last
 * close shuts it. Column names are checked against a fixed allow list. Random and PIN columns are
 * encrypted with CryptoUtil on write and decrypted on read. The cert policy saved for the app
 * decides which certificate columns a user needs to count as complete.
 */
package cn.org.bjca.signet.component.core.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class UserInfoStore {
    /**
     * The connection shared by all callers between the first openDatabase and the matching last
     * closeDatabase.
     */
    private SQLiteDatabase database;
    private final SignetDbHelper helper;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase. It changes only inside the
     * synchronized open and close methods.
     */
    private AtomicInteger openCounter = new AtomicInteger();
    /**
     * Columns kept encrypted. getField decrypts them and updateField encrypts them through
     * CryptoUtil.
     */
    private Set<String> encryptedKeys;
    /**
     * The column names getField and updateField accept. Any other name makes them return without
     * touching the database.
     */
    private Set<String> allowedKeys;
    private Set<String> certKeys;
    private Context appContext;
    private static UserInfoStore instance;

    /**
     * Fills each set only while it is null or empty, so a second call keeps the existing contents.
     */
    private void initKeySets() {
        if (encryptedKeys == null || encryptedKeys.size() == 0) {
            encryptedKeys = new HashSet<>();
            encryptedKeys.add("_RSA_SIGN_RANDOM");
            encryptedKeys.add("_RSA_AUTH_RANDOM");
            encryptedKeys.add("_SM2_SIGN_RANDOM");
            encryptedKeys.add("_SM2_AUTH_RANDOM");
            encryptedKeys.add("_RANDOM_PIN");
            encryptedKeys.add("_RSA_OFFLINE_SIGN_RANDOM");
            encryptedKeys.add("_RSA_OFFLINE_AUTH_RANDOM");
            encryptedKeys.add("_SM2_OFFLINE_SIGN_RANDOM");
            encryptedKeys.add("_SM2_OFFLINE_AUTH_RANDOM");

        }
        if (certKeys == null || certKeys.size() == 0) {
            certKeys = new HashSet<>();
            certKeys.add("_RSA_SIGN_CERT");
            certKeys.add("_RSA_AUTH_CERT");
            certKeys.add("_SM2_SIGN_CERT");
            certKeys.add("_SM2_AUTH_CERT");
        }


        if (allowedKeys == null || allowedKeys.size() == 0) {
            allowedKeys = new HashSet<>();
            allowedKeys.add("_APP_ID");
            allowedKeys.add("_MSSP_ID");
            allowedKeys.add("_TOKEN");
            allowedKeys.add("_RSA_SIGN_RANDOM");
            allowedKeys.add("_RSA_AUTH_RANDOM");
            allowedKeys.add("_SM2_SIGN_RANDOM");
            allowedKeys.add("_SM2_AUTH_RANDOM");
            allowedKeys.add("_RSA_OFFLINE_SIGN_RANDOM");
            allowedKeys.add("_RSA_OFFLINE_AUTH_RANDOM");
            allowedKeys.add("_SM2_OFFLINE_SIGN_RANDOM");
            allowedKeys.add("_SM2_OFFLINE_AUTH_RANDOM");
            allowedKeys.add("_RANDOM_PIN");


            allowedKeys.add("_RSA_SIGN_CERT");
            allowedKeys.add("_RSA_AUTH_CERT");
            allowedKeys.add("_SM2_SIGN_CERT");
            allowedKeys.add("_SM2_AUTH_CERT");

            allowedKeys.add("_RSA_OFFLINE_SIGN_CERT");
            allowedKeys.add("_RSA_OFFLINE_AUTH_CERT");
            allowedKeys.add("_SM2_OFFLINE_SIGN_CERT");
            allowedKeys.add("_SM2_OFFLINE_AUTH_CERT");

            allowedKeys.add("_HANDWRITE_IMG");

            allowedKeys.add("_USER_NAME");
            allowedKeys.add("_ID_CARD_NUM");
            allowedKeys.add("_USER_PHONE");
            allowedKeys.add("_FINGER_IV");
            allowedKeys.add("_FINGER_ENC_RESULT");

            allowedKeys.add("_PRIVACY_READ_STATUS");

        }
    }

    /**
     * Makes sure userinfos exists, because the helper runs onCreate only for a new file. The
     * connection used for this check is closed here, before the reference count is ever used.
     */
    private UserInfoStore(Context ctx) {
        helper = SignetDbHelper.getInstance(ctx);
        appContext = ctx;
        initKeySets();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type= 'table' AND name = 'userinfos'", null);
        if (cursor.getCount() <= 0) {
            //打开数据库后查看检测表是否存在
            helper.onCreate(db);
        }
        cursor.close();
        db.close();

    }

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    /**
     * Only the open that lifts the count from 0 to 1 asks the helper for a connection. Later calls
     * get the same one.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (openCounter.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Returns the column value for this user under the current app id. It returns the empty string
     * for an empty id, an unknown column or no matching row. Errors are wrapped and then swallowed
     * by the outer catch, so a failed decrypt leaves data holding the text read from the column.
     * The cursor and the connection are released after the try in every case.
     */
    @SuppressLint("Range")
    public String getField(String userId, String fieldName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(fieldName) || !allowedKeys.contains(fieldName))
            return "";
        String data = "";
        String appId = PrefsUtil.getString(appContext, "APP_ID");
        SQLiteDatabase sqLiteDatabase = openDatabase();
        Cursor cursor = sqLiteDatabase.query("userinfos", new String[]{fieldName}, "_APP_ID =? AND _MSSP_ID =? ", new String[]{appId, userId}, null, null, null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(cursor.getColumnIndex(fieldName));
                    // A NULL column gives null here rather than the empty string, and empty or
                    // null values skip decryption.
                    if (encryptedKeys.contains(fieldName) && !TextUtils.isEmpty(data))
                        data = CryptoUtil.decrypt(appContext, data);
                }
            } catch (Exception e) {
                throw new SignetException(e.getMessage());
            }
        } catch (Throwable e) {
            //读取或解密失败时不抛出，返回当前已取得的值
        }
        cursor.close();
        closeDatabase();
        return data;

    }

    /**
     * Removes only this user's row for the current app id. Rows for the same user id under other
     * app ids remain.
     */
    public synchronized void deleteUser(String userId) throws SignetException {
        if (TextUtils.isEmpty(userId)) return;
        try {
            String appId = PrefsUtil.getString(appContext, "APP_ID");
            SQLiteDatabase database = openDatabase();
            database.execSQL("DELETE FROM userinfos WHERE _MSSP_ID = ? AND _APP_ID = ?", new String[]{userId, appId});
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    public synchronized void updateField(String userId, String fieldName, String data) throws SignetException {
        //列名直接拼接进SQL，只允许已知列
        if (!allowedKeys.contains(fieldName)) return;
        try {
            // Opened first, so the finally block always releases an open that took place.
            SQLiteDatabase sqLiteDatabase = openDatabase();
            String result = data;
            // Empty data is stored as given, without encryption, so clearing a secret column
            // writes empty text.
            if (encryptedKeys.contains(fieldName) && !TextUtils.isEmpty(data))
                result = CryptoUtil.encrypt(appContext, data);


            // Changes only an existing row. If insertUser has not created one for this user and
            // app id, nothing is written.
            String sql = "UPDATE userinfos SET " + fieldName + " = ?  WHERE _MSSP_ID = ? AND _APP_ID = ? ";
            Object[] bindArgs = new Object[]{result, userId, PrefsUtil.getString(appContext, "APP_ID")};
            sqLiteDatabase.execSQL(sql, bindArgs);
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Maps each user id of the current app to its user name. Only users whose certificate columns,
     * as required by the saved app policy, are all non-empty are included. Preferences are read
     * through the given context.
     */
    public HashMap<String, String> getUserNames(Context context) {
        HashMap<String, String> result = new HashMap<>();
        String appId = PrefsUtil.getString(context, "APP_ID");
        SQLiteDatabase sqLiteDatabase = openDatabase();
        Cursor cursor = sqLiteDatabase.query("userinfos", new String[]{"_MSSP_ID"}, "_APP_ID =? ", new String[]{appId}, null, null, null);
        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor.getColumnIndex("_MSSP_ID"));

            // The policy saved under APP_POLICY_<appId>, the key SignetDbHelper migrates to, is
            // parsed again for every row.
            String policyStr = PrefsUtil.getString(context, "APP_POLICY_" + appId);
            AppPolicy appPolicy = JsonUtil.fromJson(policyStr, AppPolicy.class);
            List<CertPolicy> certPolicies = appPolicy.getCertPolicys();
            Set<String> requiredKeys = new LinkedHashSet<>();
            for (CertPolicy certPolicy : certPolicies) {
                String key;
                // SM2 is checked before RSA, and any sign type other than AUTH (compared ignoring
                // case) maps to the sign column. Example: policies (SM2, auth) and (RSA, SIGN)
                // give _SM2_AUTH_CERT and _RSA_SIGN_CERT. A policy naming neither algorithm adds
                // nothing.
                if (certPolicy.getAlgoPolicy().contains("SM2")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        key = "_SM2_AUTH_CERT";
                    } else {
                        key = "_SM2_SIGN_CERT";
                    }
                } else if (certPolicy.getAlgoPolicy().contains("RSA")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        key = "_RSA_AUTH_CERT";
                    } else {
                        key = "_RSA_SIGN_CERT";
                    }
                } else {
                    continue;
                }
                requiredKeys.add(key);
            }


            // With no required keys the loop never runs, so the user counts as complete.
            boolean complete = true;
            for (String key : requiredKeys) {
                // getField opens the database again and raises the count above one. Its close
                // therefore leaves open the connection this cursor still reads from.
                if (TextUtils.isEmpty(getField(userId, key))) {
                    complete = false;
                    break;
                }
            }
            if (complete)
                result.put(userId, getField(userId, "_USER_NAME"));
        }
        cursor.close();
        closeDatabase();
        return result;
    }

    /**
     * Must follow exactly one openDatabase call. The connection closes only when the last holder
     * releases it.
     */
    public synchronized void closeDatabase() {
        if (openCounter.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * Creates a row holding only the user id and the current app id, unless the id is empty or the
     * user already has a token. REPLACE on the key (_APP_ID, _MSSP_ID) swaps out any existing row
     * for that pair. So a row that has certificates but an empty token comes back with every other
     * column null.
     */
    public synchronized void insertUser(String userId) throws SignetException {
        if (TextUtils.isEmpty(userId) || !TextUtils.isEmpty(getField(userId, "_TOKEN"))) return;
        try {
            String appId = PrefsUtil.getString(appContext, "APP_ID");
            String sql = "REPLACE INTO userinfos ( _MSSP_ID,_APP_ID) values(?,?)";
            SQLiteDatabase database = openDatabase();
            database.execSQL(sql, new Object[]{userId, appId});
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Applies the same policy-to-column mapping as getUserNames to a single user. With no row for
     * this user and app id the loop never runs and the result is false. A row with no required
     * columns gives true.
     */
    public boolean isCertComplete(String userId) {
        if (TextUtils.isEmpty(userId)) return false;
        String appId = PrefsUtil.getString(appContext, "APP_ID");
        SQLiteDatabase sqLiteDatabase = openDatabase();
        // Because of the composite primary key, at most one row can match.
        Cursor cursor = sqLiteDatabase.query("userinfos", new String[]{"_MSSP_ID"}, "_APP_ID =? AND _MSSP_ID =? ", new String[]{appId, userId}, null, null, null, null);
        boolean complete = false;
        while (cursor.moveToNext()) {
            String policyStr = PrefsUtil.getString(appContext, "APP_POLICY_" + appId);
            AppPolicy appPolicy = JsonUtil.fromJson(policyStr, AppPolicy.class);
            List<CertPolicy> certPolicies = appPolicy.getCertPolicys();
            Set<String> requiredKeys = new LinkedHashSet<>();
            for (CertPolicy certPolicy : certPolicies) {
                String key;
                if (certPolicy.getAlgoPolicy().contains("SM2")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        key = "_SM2_AUTH_CERT";
                    } else {
                        key = "_SM2_SIGN_CERT";
                    }
                } else if (certPolicy.getAlgoPolicy().contains("RSA")) {
                    if (certPolicy.getSignType().equalsIgnoreCase("AUTH")) {
                        key = "_RSA_AUTH_CERT";
                    } else {
                        key = "_RSA_SIGN_CERT";
                    }
                } else {
                    continue;
                }
                requiredKeys.add(key);
            }


            complete = true;
            for (String key : requiredKeys) {
                if (TextUtils.isEmpty(getField(userId, key))) {
                    complete = false;
                    break;
                }
            }
        }
        cursor.close();
        closeDatabase();
        return complete;
    }


}
