/*
 * Opens and upgrades the local SQLite file signet.db, which keeps one userinfos row per pair of
 * app id and user id. onCreate builds the table from createTableSql. onUpgrade brings older files
 * to version 3: it adds the privacy column where needed, then rebuilds the table using the app id
 * read from the bundled signet_config.json. The migration also moves two preference values to keys
 * suffixed with that app id, which is where UserInfoStore reads them. getInstance hands out one
 * shared instance.
 */
package cn.org.bjca.signet.component.core.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.params.CoreApiConfigBean;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SignetDbHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call. The context passed then is the one kept for later
     * asset and preference reads.
     */
    private static SignetDbHelper instance;
    private Context context;
    //本地数据库表
    private String createTableSql = "CREATE TABLE  IF NOT EXISTS userinfos(" +
            "_APP_ID VARCHAR(128)," +
            "_MSSP_ID VARCHAR(128)," +
            "_TOKEN VARCHAR(256)," +
            "_RSA_SIGN_RANDOM VARCHAR(256)," +
            "_RSA_AUTH_RANDOM VARCHAR(256)," +
            "_SM2_SIGN_RANDOM VARCHAR(256)," +
            "_SM2_AUTH_RANDOM VARCHAR(256)," +
            "_RANDOM_PIN VARCHAR(256)," +
            "_RSA_SIGN_CERT TEXT," +
            "_RSA_AUTH_CERT TEXT," +
            "_SM2_SIGN_CERT TEXT," +
            "_SM2_AUTH_CERT TEXT," +
            "_HANDWRITE_IMG TEXT," +
            "_USER_NAME VARCHAR(32)," +
            "_ID_CARD_NUM VARCHAR(32)," +
            "_USER_PHONE VARCHAR(16)," +
            "_FINGER_IV VARCHAR(128)," +
            "_FINGER_ENC_RESULT VARCHAR(128)," +

            "_RSA_OFFLINE_SIGN_RANDOM VARCHAR(256)," +
            "_RSA_OFFLINE_AUTH_RANDOM VARCHAR(256)," +
            "_SM2_OFFLINE_SIGN_RANDOM VARCHAR(256)," +
            "_SM2_OFFLINE_AUTH_RANDOM VARCHAR(256)," +
            "_RSA_OFFLINE_SIGN_CERT TEXT," +
            "_RSA_OFFLINE_AUTH_CERT TEXT," +
            "_SM2_OFFLINE_SIGN_CERT TEXT," +
            "_SM2_OFFLINE_AUTH_CERT TEXT," +
            "_PRIVACY_READ_STATUS VARCHAR(32)," +
            "PRIMARY KEY (_APP_ID,_MSSP_ID)" +
            ")";

    private SignetDbHelper(Context context) {
        // Version 3 makes SQLiteOpenHelper call onUpgrade for files written at version 1 or 2.
        super(context, "signet.db", null, 3);
        this.context = context;

    }

    public static synchronized SignetDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SignetDbHelper(context);
        }
        return instance;
    }


    /**
     * Joins every line of the config asset into one string, parses it as JSON and returns its app
     * id. An IOException is only printed, so parsing then runs on whatever text was read before
     * the failure.
     */
    private String readAppIdFromConfig() {
        String result = "";
        try {
            AssetManager assets = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assets.open("signet_config.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                result += line;
            }
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        CoreApiConfigBean coreApiConfigBean = JsonUtil.fromJson(result, CoreApiConfigBean.class);
        return coreApiConfigBean.getAppId();
    }

    private void addPrivacyColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE userinfos ADD _PRIVACY_READ_STATUS VARCHAR(32)");
    }

    /**
     * Rebuilds userinfos so that every existing row gets the configured app id as _APP_ID under
     * the composite key (_APP_ID, _MSSP_ID). Every column named in the copy must already exist in
     * the old table.
     */
    private void migrateTable(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE userinfos RENAME TO temp_userinfos");
        db.execSQL(createTableSql);
        String appId = readAppIdFromConfig();
        // The select list begins with the app id as a quoted literal, so every copied row gets the
        // same _APP_ID. The remaining columns are copied by name, in the same order as the insert
        // list.
        String insert = "'" + appId + "'," + "_MSSP_ID,_TOKEN,_RSA_SIGN_RANDOM,_RSA_AUTH_RANDOM,_SM2_SIGN_RANDOM,_SM2_AUTH_RANDOM,_RANDOM_PIN,_RSA_SIGN_CERT,_RSA_AUTH_CERT,_SM2_SIGN_CERT,_SM2_AUTH_CERT,_HANDWRITE_IMG,_USER_NAME,_ID_CARD_NUM,_USER_PHONE,_FINGER_IV,_FINGER_ENC_RESULT,_RSA_OFFLINE_SIGN_RANDOM,_RSA_OFFLINE_AUTH_RANDOM,_SM2_OFFLINE_SIGN_RANDOM,_SM2_OFFLINE_AUTH_RANDOM,_RSA_OFFLINE_SIGN_CERT,_RSA_OFFLINE_AUTH_CERT,_SM2_OFFLINE_SIGN_CERT,_SM2_OFFLINE_AUTH_CERT,_PRIVACY_READ_STATUS";
        db.execSQL("INSERT INTO userinfos (_APP_ID,_MSSP_ID,_TOKEN,_RSA_SIGN_RANDOM,_RSA_AUTH_RANDOM,_SM2_SIGN_RANDOM,_SM2_AUTH_RANDOM,_RANDOM_PIN,_RSA_SIGN_CERT,_RSA_AUTH_CERT,_SM2_SIGN_CERT,_SM2_AUTH_CERT,_HANDWRITE_IMG,_USER_NAME,_ID_CARD_NUM,_USER_PHONE,_FINGER_IV,_FINGER_ENC_RESULT,_RSA_OFFLINE_SIGN_RANDOM,_RSA_OFFLINE_AUTH_RANDOM,_SM2_OFFLINE_SIGN_RANDOM,_SM2_OFFLINE_AUTH_RANDOM,_RSA_OFFLINE_SIGN_CERT,_RSA_OFFLINE_AUTH_CERT,_SM2_OFFLINE_SIGN_CERT,_SM2_OFFLINE_AUTH_CERT,_PRIVACY_READ_STATUS) " +
                "SELECT " + insert + " FROM temp_userinfos");
        // The old table is dropped only after the copy, so the old rows stay in temp_userinfos
        // until they exist in the new table.
        db.execSQL("DROP TABLE temp_userinfos");

        // Moves the unsuffixed preference to APP_POLICY_<appId>, the key UserInfoStore reads.
        // Nothing is moved when the value is empty or absent.
        String policyStr = PrefsUtil.getString(context, "APP_POLICY");
        if (!TextUtils.isEmpty(policyStr)) {
            PrefsUtil.putString(context, "APP_POLICY_" + appId, policyStr);
            PrefsUtil.remove(context, "APP_POLICY");
        }
        String showPrivacyMode = PrefsUtil.getString(context, "SHOW_PRIVACY_MODE");
        if (!TextUtils.isEmpty(showPrivacyMode)) {
            PrefsUtil.putString(context, "SHOW_PRIVACY_MODE_" + appId, showPrivacyMode);
            PrefsUtil.remove(context, "SHOW_PRIVACY_MODE");

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        //版本1需先加列，再与版本2一起迁移
        switch (oldV) {
            // The missing breaks create the fall-through. An oldV of 3 or more, or 0, reaches
            // default and changes nothing.
            case 1:
                addPrivacyColumn(db);
            case 2:
                migrateTable(db);
            default:
                break;
        }
    }
}
