/*
 * Shows a splash screen with the installed version name, then after two seconds either signs the
 * user in automatically or opens LoginActivity. onCreate prepares the request fields (date stamp,
 * MD5 app key, app type, device brand and id) and posts a delayed message. The handler then checks
 * connectivity and either calls go() or shows a network-settings dialog. go() sends a login
 * request only when a username, a password and the auto-login flag "1" are stored. A successful
 * reply is spread over many preference keys, with one numbered set per child, and starts the chat
 * connection before MainActivity opens.
 */
package com.zalveno.ztkid.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalveno.ztkid.App;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.LoginRequest;
import com.zalveno.ztkid.util.DeviceUtils;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.crypto.hash.Md5Hash;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends CommonActivity {

    private static final String TAG = "WelcomeActivity";

    // 延迟2秒
    private static final long SPLASH_DELAY_MILLIS = 2000;
    private static final int sleepTime = 2000;
    public static String ALIASNUM = "ALIASNUM";
    private static final int GO_LOGIN = 1001;
    /**
     * Filled in onCreate from DataRequestManager and passed unchanged into LoginRequest.
     */
    private String appType;
    /**
     * Sent as the version argument of the login request. onCreate reads versionName into a local
     * of the same name, which only reaches the on-screen label, so this field stays "1.0".
     */
    private String version = "1.0";
    /**
     * Today's date as eight digits in yyyyMMdd form. It is sent with the request and is also the
     * salt for appKey, so both always carry the same day.
     */
    private String timeSpan;
    private String appKey;
    private String mobileType;
    private String mobileInfo;
    private String mobileSerialNum;
    private TextView verContentTv;
    /**
     * Sent as the last login argument. go() reassigns it on every call: "1" when
     * LoginActivity.isDeviceid is true, otherwise "0".
     */
    public static String addDeviceid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_welcome);
        // 延迟2秒
        mHandler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
        verContentTv = (TextView) findViewById(R.id.top_version_content);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        // The label is "v", a space, then the package versionName; for example, versionName 2.3
        // shows as "v 2.3".
        verContentTv.setText("v" + " " + version);

        // timeSpan
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        timeSpan = sDateFormat.format(new java.util.Date());
        // 计算appKey：十六进制MD5字符串
        getMD5Str("APP_SECRET_PLACEHOLDER", timeSpan, 1);
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        mobileInfo = DeviceUtils.getDeviceBrand();
        mobileSerialNum = DeviceUtils.getUniqueId(mContext);
        // Stored so other screens can read the brand and the device id from preferences.
        sp.saveString(Constants.MOBILEINFO, mobileInfo);
        sp.saveString(Constants.MOBILESERIALNUMBER, mobileSerialNum);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending GO_LOGIN, so go() cannot start a request or a new activity after this
        // screen is destroyed.
        mHandler.removeMessages(GO_LOGIN);
        super.onDestroy();
    }

    /**
     * Created on the main thread with the default constructor, so messages are handled on the main
     * looper, where the UI and activity calls in go() and setNetwork() may run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_LOGIN:
                    // 有网络就登录，没有则提示设置网络
                    if (isNetworkAvailable()) {
                        go();
                    } else {
                        Tip.tipshort(mContext, getResources().getString(R.string.login_noNetwork));
                        // Nothing else is scheduled after this; what happens next depends on the
                        // dialog.
                        setNetwork();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Wraps Shiro's Md5Hash(source, salt, iterations), whose toString gives the hex digest. As a
     * side effect it writes appKey, which go() later sends.
     */
    public String getMD5Str(String key, String alias, int times) {
        Md5Hash md5Hash = new Md5Hash(key, alias, times);
        appKey = md5Hash.toString();
        return appKey;
    }

    /**
     * Reads the stored credentials and the auto-login flag, resets two session markers and sets
     * addDeviceid. It then either sends LoginRequest asynchronously or goes to the login screen.
     */
    private void go() {
        final String username = sp.readString(Constants.USERNAME, "");
        final String password = sp.readString(Constants.PASSWORD, "");
        // 已保存账号密码且开启自动登录时直接登录，否则进入登录界面
        String tag = sp.readString(Constants.SP_AUTOLOGIN, "0");
        // Both markers are reset to empty on every call, whichever branch follows.
        sp.saveString(Constants.DISCONNECTED, "");
        sp.saveString(Constants.SINGLEPOINTLOGIN, "");
        if (!LoginActivity.isDeviceid) {
            addDeviceid = "0";
        } else {
            addDeviceid = "1";
        }
        // Example: a saved user and password with flag "0", the default when nothing is stored, go
        // straight to goLogin with no request.
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)
                && tag.equals("1")) {
            // The request receives the fields prepared in onCreate; start() runs it, and isdone
            // gets the raw response string.
            new HttpRequestMethod(getApplicationContext(), new LoginRequest(
                    username, password, appType, appKey, timeSpan, version,
                    mobileInfo, mobileSerialNum, addDeviceid),
                    new HttpRequest.onSuccesseListener<String>() {

                        @Override
                        public void isdone(String result) {
                            JSONObject jsonObject;
                            try {
                                // A missing key or wrong type anywhere in the reply throws
                                // JSONException, which the catch below turns into goLogin.
                                // Preferences written before the failing key stay written.
                                jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                // Only status "0" counts as success; any other value opens
                                // LoginActivity with no message.
                                if (status.equals("0")) {
                                    Integer serviceCode = jsonObject.getInt("latest_versioncode");
                                    Integer updateQiangzhi = jsonObject.getInt("updateqiangzhi");
                                    String dlUrl = jsonObject.getString("dl_url");
                                    String token = jsonObject.getString("token");
                                    String updateMsg = jsonObject.getString("updateMsg");
                                    // 取出班级圈背景
                                    String showclassCover = jsonObject.getString("showclassCover");
                                    // The update details (latest version code, forced-update flag,
                                    // download URL, message) and the token are stored before the
                                    // children are parsed.
                                    sp.saveInt(Constants.SERVICECODE, serviceCode);
                                    sp.saveInt(Constants.UPDATEQIANGZHI, updateQiangzhi);
                                    sp.saveString(Constants.DLURL, dlUrl);
                                    sp.saveString(Constants.TOKEN, token);
                                    sp.saveString(Constants.UPDATEMSG, updateMsg);
                                    sp.saveString(Constants.VALUE_CLASS_CIRLCE_BG, showclassCover);
                                    // 连接融云token
                                    conNect(token);
                                    List<Map> systemMap = new ArrayList<>();
                                    JSONArray systemSetting = jsonObject.getJSONArray("systemSetting");
                                    for (int i = 0; i < systemSetting.length(); i++) {
                                        Map map = new HashMap();
                                        JSONObject systemsetting = systemSetting.getJSONObject(i);
                                        String SystemSettingCode = systemsetting.getString("SystemSettingCode");
                                        String SystemSettingName = systemsetting.getString("SystemSettingName");
                                        String SystemSettingValue = systemsetting.getString("SystemSettingValue");
                                        map.put("SystemSettingCode", SystemSettingCode);
                                        map.put("SystemSettingName", SystemSettingName);
                                        map.put("SystemSettingValue", SystemSettingValue);
                                        // The same key is written on every pass, so afterwards it
                                        // holds the value of the last systemSetting entry.
                                        sp.saveString(Constants.VALUE_SYSTEM_SETTING, SystemSettingValue);
                                        systemMap.add(map);
                                    }
                                    
                                    List<Map> kidsMap = new ArrayList<>();
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray kids = data.getJSONArray("kid");
                                    // The whole kid array is also kept as JSON text under
                                    // "kids_array".
                                    sp.saveString("kids_array", String.valueOf(kids));
                                    // Credentials are written back only after a successful status,
                                    // re-saving the same values read at the start of go().
                                    sp.saveString(Constants.USERNAME, username);
                                    sp.saveString(Constants.PASSWORD, password);
                                    // Each child gets a map for MainActivity and its own
                                    // preference keys suffixed with its index. For example, the
                                    // first child's nickname goes under VALUE_NICKNAME + 0 and the
                                    // second's under VALUE_NICKNAME + 1.
                                    for (int i = 0; i < kids.length(); i++) {
                                        Map map = new HashMap();
                                        JSONObject kid = kids.getJSONObject(i);
                                        // (显示成长历程的背景)
                                        String showmyCover = kid.getString("showmyCover");
                                        String nickName = kid.getString("NickName");// 昵称
                                        String familyId = kid.getString("FamilyID");// 家庭ID
                                        String familyName = kid.getString("familyName");// 家庭名称
                                        String familyPhotoUrl = kid.getString("familyPhotoUrl");//家庭头像
                                        String schoolName = kid.getString("schoolName");// 宝宝所在学校的名称
                                        String usercode = kid.getString("IsMainContact");// 是否主联系人
                                        String userId = kid.getString("UserID");
                                        String national = kid.getString("National");// 民族
                                        String isHalalFood = kid.getString("IsHalalFood");// 是否是清真
                                        String schoolId = kid.getString("SchoolID");// 学校ID
                                        String classId = kid.getString("ClassID");// 班级ID
                                        String Name = kid.getString("Name");
                                        String isGraduation = kid.getString("IsGraduation");
                                        String Relationship = kid.getString("Relationship");
                                        String photoUrl = "";
                                        // When the server sends the literal text "null", photoUrl
                                        // stays an empty string, so that text is not stored as an
                                        // avatar URL.
                                        if (!"null".equals(kid.getString("PhotoUrl"))) {
                                            photoUrl = kid.getString("PhotoUrl");// 头像
                                        }
                                        String className = kid.getString("ClassName");// 班级名字
                                        String brithday = kid.getString("Brithday");// 生日
                                        String graduationTime = kid.getString("GraduationTime");
                                        String sex = kid.getString("Sex");// 性别
                                        // Sex "0" becomes 女 (female); every other value, including
                                        // an empty one, becomes 男 (male).
                                        if (sex.equals("0")) {
                                            sex = "女";
                                        } else {
                                            sex = "男";
                                        }
                                        map.put("showmyCover", showmyCover);
                                        map.put("nickName", nickName);
                                        map.put("familyId", familyId);
                                        map.put("familyName", familyName);
                                        map.put("familyPhotoUrl", familyPhotoUrl);
                                        map.put("schoolName", schoolName);
                                        map.put("IsMainContact", usercode);
                                        map.put("userId", userId);
                                        map.put("national", national);
                                        map.put("isHalalFood", isHalalFood);
                                        map.put("schoolId", schoolId);
                                        map.put("classId", classId);
                                        map.put("name", Name);
                                        map.put("isGraduation", isGraduation);
                                        map.put("relationship", Relationship);
                                        map.put("photoUrl", photoUrl);
                                        map.put("className", className);
                                        map.put("brithday", brithday);
                                        map.put("sex", sex);
                                        kidsMap.add(map);
                                        //存取个人成长背景 自定义后的背景
                                        sp.saveString(Constants.VALUE_GROWTH_BG + i, showmyCover);
                                        sp.saveString(Constants.VALUE_ISMAINCONTACT + i, usercode);
                                        sp.saveString(Constants.VALUE_NICKNAME + i, nickName);
                                        sp.saveString(Constants.VAULE_FAMILYID + i, familyId);
                                        sp.saveString(Constants.VALUE_FAMILYNAME + i, familyName);
										sp.saveString(Constants.VALUE_FAMILYPHOTOURL + i, familyPhotoUrl);
                                        sp.saveString(Constants.VAULE_KIDID + i, userId);
                                        sp.saveString(Constants.VAULE_NAME + i, Name);
                                        sp.saveString(Constants.VALUE_SCHOOLID + i, schoolId);
                                        sp.saveString(Constants.VALUE_SCHOOLNAME + i, schoolName);
                                        sp.saveString(Constants.VALUE_CLASSID + i, classId);
                                        sp.saveString(Constants.VAULE_BIRTHDAY + i, brithday);
                                        sp.saveString(Constants.VAULE_SEX + i, sex);
                                        sp.saveString(Constants.VAULE_HEADICON + i, photoUrl);
                                        sp.saveString(Constants.VAULE_HEADICON + i, photoUrl);
                                        sp.saveString(Constants.VAULE_ISGRADUATION + i, isGraduation);
                                        sp.saveString(Constants.VAULE_GRADUATIONTIME + i, graduationTime);
                                    }
                                    // With at least one child, MainActivity receives the full list
                                    // and this screen closes. With none, the user sees a tip and
                                    // is sent to the login screen.
                                    if (kids.length() > 0) {
                                        MainActivity.lanuch(mContext, kidsMap);
                                        finish();
                                    } else {
                                        Tip.tipshort(getApplicationContext(),
                                                getResources().getString(R.string.login_nobaby));
                                        goLogin();
                                    }
                                } else {
                                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                goLogin();
                            }
                        }
                    }).start();
        } else {
            goLogin();
        }
    }

    /**
     * Connects RongIM with the server token. On success, the returned chat user id is saved under
     * VALUE_CHATUSERID plus the current child index, and App is marked as connected.
     */
    private void conNect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userid) {
                int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                // The index comes from VAULE_KID, falling back to VALUE_TAG and then to 0. For
                // example, with neither stored, the id lands under VALUE_CHATUSERID + 0.
                int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                sp.saveString(Constants.VALUE_CHATUSERID + tag, userid);
                App.setRmConnected(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    // 跳转来登陆模块
    private void goLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    // 判断网络
    public boolean isNetworkAvailable() {
        // Returns true as soon as any network reports CONNECTED. It returns false when the service
        // or the list is missing, or when no network is connected.
        boolean b = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] Info = connectivityManager.getAllNetworkInfo();
            if (Info != null && Info.length > 0) {
                for (int i = 0; i < Info.length; i++) {
                    if (Info[i].getState() == NetworkInfo.State.CONNECTED) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    private void setNetwork() {
        // The dialog is shown first; the OK label and the click handler are attached right after.
        final MyDialog dia = new MyDialog(mContext);
        dia.setTitle(getResources().getString(R.string.noNetwork));
        dia.dialog.show();
        dia.ok.setText(getResources().getString(R.string.set));
        dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

            @Override
            public void ok() {
                Intent intent;
                // API levels above 10 use the standard Wi-Fi settings action. Older levels open
                // the settings app's WirelessSettings component directly with a VIEW action.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
                // This screen is finished once settings open, so leaving settings does not return
                // to this splash.
                finish();
            }
        });
    }

}
