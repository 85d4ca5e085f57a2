/*
 * Runs the sign-in screen: it pre-fills saved credentials, validates the phone number, posts a
 * LoginRequest and turns a successful JSON reply into stored preferences and a list of child maps.
 * login() wires the views and computes the daily appKey and timeSpan once, before any request, so
 * doLogin() always has them. A status of "0" saves the per-child fields under index-suffixed keys,
 * connects the RongIM client with the returned token, and then either shows LoginDialogFragment
 * (more than one child) or calls CardTest() directly. CardTest() reads the data and kids fields
 * that only a successful doLogin() fills, and two broadcast receivers re-enter this flow from
 * outside.
 */
package com.zalveno.ztkid.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalveno.ztkid.App;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.dialog.LoadingDialog;
import com.zalveno.ztkid.dialog.LoginDialogFragment;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.LoginRequest;
import com.zalveno.ztkid.util.DeviceUtils;
import com.zalveno.ztkid.util.DoubleClickUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.util.Validation;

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

public class LoginActivity extends CommonActivity {

    private final static String TAG = "LoginActivity";
    /**
     * Sent to the server as the last LoginRequest argument; doLogin() rewrites it from isDeviceid
     * on every attempt, so any earlier value is discarded.
     */
    private static String addDeviceid = "0";
    /**
     * Static and public, so it outlives one instance and can be set from elsewhere; true makes
     * doLogin() send "1" and false sends "0". onDestroy() puts it back to false.
     */
    public static boolean isDeviceid = false;
    private Button login_btn;
    private TextView tv_account;
    private EditText usernameEt, passwordEt;
    private LoadingDialog loadingDialog;
    /**
     * One map per child from the last successful login, handed to MainActivity.lanuch(); stays
     * null until a "0" status has been parsed.
     */
    private List<Map> kidsMap;
    private LoginDialogFragment dialogFragment;
    /**
     * kids and data hold the "data" object and its "kid" array from the last successful reply;
     * CardTest() reads both, so calling it earlier throws and is swallowed by its catch.
     */
    JSONArray kids;
    JSONObject data;
    private String appType;
    private String mobileType;
    private String mobileInfo;
    private String mobileSerialNum;
    /**
     * Today's date as yyyyMMdd (eight digits), used both as the hash salt for appKey and as a
     * request field, so the two always match.
     */
    private String timeSpan;
    private String version = "1.0";
    private boolean isvisible = false;
    private ImageView iv_visible;
    private ImageView iv_DeleteText1;
    private ImageView iv_DeleteText2;
    /**
     * Hex MD5 text written by getMD5Str(); it changes whenever timeSpan changes, that is once per
     * day.
     */
    private String appKey;
    /**
     * Last values typed when the login button was pressed; msgReceiver1 reuses them, so before the
     * first press they are null.
     */
    private String usernames;
    private String passwords;

    /**
     * Used only for postDelayed() timeouts in showLoadingDialog(); handleMessage() adds nothing to
     * the base behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * On "start.dialog.mainactivity" it closes the child chooser and continues with CardTest().
     * dialogFragment is only created when more than one child was returned, so this path assumes
     * that branch ran first.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialogFragment.dismiss();
            CardTest();
        }
    };

    /**
     * On "auto.class.loginactivity" it repeats doLogin() with the credentials from the last button
     * press; anything thrown is printed and the screen stays as it is.
     */
    private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                doLogin(usernames, passwords);
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login();
        // Both receivers are registered here and unregistered in onDestroy(), so the pair must
        // stay matched to avoid leaking them or unregistering an unknown receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("start.dialog.mainactivity");
        registerReceiver(msgReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("auto.class.loginactivity");
        registerReceiver(msgReceiver1, filter1);
    }

    /**
     * Sets up the whole screen: binds views and listeners, restores saved credentials, computes
     * the request fields that do not change per attempt and shows any pending forced-logout
     * notice.
     */
    private void login() {
        login_btn = (Button) findViewById(R.id.login_btn);
        usernameEt = (EditText) findViewById(R.id.zhanghao);
        passwordEt = (EditText) findViewById(R.id.mima);
        tv_account = (TextView) findViewById(R.id.tv_noAccount);
        iv_visible = (ImageView) findViewById(R.id.iv_visible);
        iv_DeleteText1 = (ImageView) findViewById(R.id.iv_DeleteText1);
        iv_DeleteText2 = (ImageView) findViewById(R.id.iv_DeleteText2);

        iv_visible.setOnClickListener(this);
        tv_account.setOnClickListener(this);
        iv_DeleteText1.setOnClickListener(this);
        iv_DeleteText2.setOnClickListener(this);

        findViewById(R.id.forget_password).setOnClickListener(this);

        //获取用户名密码
        String username = sp.readString(Constants.USERNAME, "");
        String password = sp.readString(Constants.PASSWORD, "");
        //判断用户名和密码
        if (!StringUtil.isEmpty(username)) {
            // Empty stored values are skipped, so the fields keep their layout defaults on a first
            // launch.
            System.out.println("username" + username);
            usernameEt.setText(username);
        }
        if (!StringUtil.isEmpty(password)) {
            passwordEt.setText(password);
        }

        // timeSpan and appKey are fixed when the screen is created; a login made after midnight on
        // a screen opened the day before still sends the earlier date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        timeSpan = dateFormat.format(new Date());
        // Called only for its side effect of setting appKey; the returned string is not used here.
        getMD5Str("APP_SECRET_PLACEHOLDER", timeSpan, 1);
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        mobileType = dataRequest.getMobileType();

        // Each watcher shows its clear button only while the field holds text, e.g. typing one
        // digit shows iv_DeleteText1 and deleting it hides the button again.
        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    iv_DeleteText1.setVisibility(View.GONE);
                } else {
                    iv_DeleteText1.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    iv_DeleteText2.setVisibility(View.GONE);
                } else {
                    iv_DeleteText2.setVisibility(View.VISIBLE);
                }
            }
        });

        //被迫下线或异地登录的提示
        String isDisconnected = sp.readString(Constants.DISCONNECTED, "");
        // The forced-offline notice appears whenever this stored flag equals "DISCONNECTED";
        // nothing in this class resets it.
        if ("DISCONNECTED".equals(isDisconnected)) {
            showDialog();
        }

        // Unlike the flag above, this one is cleared by the dialog's button and by every
        // successful login, so the notice is shown until acknowledged.
        String isSinglePointLogin = sp.readString(Constants.SINGLEPOINTLOGIN, "");
        if ("SINGLEPOINTLOGIN".equals(isSinglePointLogin)) {
            showDialogs();
        }

        // Brand and unique id are read once and saved so other screens can read them from
        // preferences; doLogin() sends the same values in the request.
        mobileInfo = DeviceUtils.getDeviceBrand();
        mobileSerialNum = DeviceUtils.getUniqueId(mContext);
        sp.saveString(Constants.MOBILEINFO, mobileInfo);
        sp.saveString(Constants.MOBILESERIALNUMBER, mobileSerialNum);

        // NoDoubleClickListener filters rapid repeat taps so one press starts one request; the
        // fields are read at tap time so later edits apply to the next attempt.
        login_btn.setOnClickListener(
                new DoubleClickUtil.NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        usernames = usernameEt.getEditableText().toString();
                        passwords = passwordEt.getEditableText().toString();
                        // Without a connected network no request is made; the user gets a tip and
                        // the settings dialog instead.
                        if (isNetworkAvailable()) {
                            doLogin(usernames, passwords);
                        } else {
                            Tip.tipshort(mContext, getResources().getString(R.string.login_noNetwork));
                            setNetwork();
                        }
                    }
                });
    }

    /**
     * Plain notice with an acknowledge button that only closes the dialog.
     */
    public void showDialog() {
        new AlertDialog(mContext).builder()
                .setTitle("提示").setMsg("当前账号已经在其他设备登录，您已经被迫下线!")
                .setNegativeButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    /**
     * The message is built from the login time and device type stored in preferences, so it shows
     * whatever those keys last held, or empty text if they were never written.
     */
    public void showDialogs() {
        new AlertDialog(mContext).builder()
                .setTitle("提示")
                .setMsgLeft("您的贝关怀账号于" + sp.readString(Constants.LOGINTIME, "") +
                        "在" + sp.readString(Constants.MOBILETYPE, "") +
                        "设备上登录。如果这不是您的操作，您的贝关怀账号和密码已经泄漏。" +
                        "请尽快登录贝关怀修改密码。或致电4000000000冻结账号")
                .setNegativeButton(getResources().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the flag is what stops login() from showing this dialog on the
                        // next launch.
                        sp.saveString(Constants.SINGLEPOINTLOGIN, "");
                    }
                }).show();
    }

    /**
     * Md5Hash treats the first argument as the source and the second as the salt, hashing
     * iterations times; the hex string is also stored in appKey.
     */
    public String getMD5Str(String username, String timestamp, int iterations) {
        Md5Hash md5 = new Md5Hash(username, timestamp, iterations);
        appKey = md5.toString();
        return appKey;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick() runs first so clicks the base activity handles still reach it before the
        // ids below are matched.
        switch (v.getId()) {
            case R.id.iv_DeleteText1:
                usernameEt.setText("");
                break;
            case R.id.iv_DeleteText2:
                passwordEt.setText("");
                break;
            case R.id.iv_visible:
                // isvisible tracks the current mode; each tap flips it and swaps both the eye icon
                // and the input type between visible text and masked password.
                if (!isvisible) {
                    isvisible = true;
                    iv_visible.setImageResource(R.mipmap.btn_visible);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    isvisible = false;
                    iv_visible.setImageResource(R.mipmap.btn_invisible);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.forget_password:
                UIManger.startForgetPassword(mContext);
                break;
            // No registration flow exists on this screen; the dialog only tells the user to get an
            // account from the school.
            case R.id.tv_noAccount:
                new AlertDialog(mContext).builder()
                        .setMsg("当前还没有开通在线注册服务，请联系园所获取账号！")
                        .setNegativeButton("知道了", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    /**
     * 登录
     */
    private void doLogin(String username, String password) {

        // The loading dialog is shown before validation so every exit below can dismiss it;
        // branches that do not dismiss it rely on the 5-second timer.
        showLoadingDialog();
        // Only a mobile-number username passes; otherwise the form shakes and no request is sent,
        // and the password is not checked here.
        if (!Validation.isMobile(username)) {
            Tip.tipshort(mContext, getResources().getString(R.string.login_number));
            showAnmintion();
            loadingDialog.dismiss();
            return;
        }
        // Mirrors the static flag into the string field the request expects: false gives "0", true
        // gives "1".
        if (!isDeviceid) {
            addDeviceid = "0";
        } else {
            addDeviceid = "1";
        }
        // Combines the typed credentials with values fixed in login() (appType, appKey, timeSpan,
        // mobileInfo, mobileSerialNum) and the constant version "1.0".
        LoginRequest loginRequest = new LoginRequest(username, password, appType, appKey,
                timeSpan, version, mobileInfo, mobileSerialNum, addDeviceid);
        // The reply arrives in isdone() as raw text; status selects the outcome, and any missing
        // key or malformed JSON jumps to the catch block.
        new HttpRequestMethod(getApplicationContext(), loginRequest, new HttpRequest.onSuccesseListener<String>() {
            private String alias;
            @Override
            public void isdone(String obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    final String status = jsonObject.getString("status");

                    // Status codes handled here: "0" success, "-2" unknown account, "-7" hands off
                    // to UIManger.startEquipment, "-6", "-8", "-9" and "-10" show the same risk
                    // notice, and any other value counts as a wrong password.
                    switch (status) {
                        case "-2":
                            //账号信息不存在
                            Tip.tipshort(mContext, "账号信息不存在！");
                            loadingDialog.dismiss();
                            break;
                        case "0":

                            loadingDialog.dismiss();
                            // A successful login clears the single-point-login notice flag before
                            // anything else is saved.
                            sp.saveString(Constants.SINGLEPOINTLOGIN, "");
                            // getInt and getString throw JSONException when a key is missing, so a
                            // partial reply stops here and lands in the catch, keeping whatever
                            // was already saved.
                            Integer service_code = jsonObject.getInt("latest_versioncode");
                            Integer updateQiangzhi = jsonObject.getInt("updateqiangzhi");
                            String dlUrl = jsonObject.getString("dl_url");
                            String token = jsonObject.getString("token");
                            String updateMsg = jsonObject.getString("updateMsg");
                            String showclassCover = jsonObject.getString("showclassCover");
                            sp.saveInt(Constants.SERVICECODE, service_code);
                            sp.saveInt(Constants.UPDATEQIANGZHI, updateQiangzhi);
                            sp.saveString(Constants.DLURL, dlUrl);
                            sp.saveString(Constants.TOKEN, token);
                            sp.saveString(Constants.UPDATEMSG, updateMsg);
                            sp.saveString(Constants.VALUE_CLASS_CIRLCE_BG, showclassCover);
                            // The RongIM connection is started with the new token while parsing
                            // continues; its callback runs later and stores the chat user id.
                            conNect(token);


                            // Each systemSetting entry is copied into a map; the stored preference
                            // is written on every pass.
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
                                sp.saveString(Constants.VALUE_SYSTEM_SETTING, SystemSettingValue);
                                systemMap.add(map);
                            }

                            // Credentials are saved only after the kid array has been read, so a
                            // reply without data.kid leaves the typed password unsaved.
                            kidsMap = new ArrayList<>();
                            data = jsonObject.getJSONObject("data");
                            kids = data.getJSONArray("kid");
                            // The raw kid array is kept as JSON text under "kids_array", alongside
                            // the per-field keys written below.
                            sp.saveString("kids_array", String.valueOf(kids));
                            sp.saveString(Constants.USERNAME, username);
                            sp.saveString(Constants.PASSWORD, password);
                            for (int i = 0; i < kids.length(); i++) {
                                Map map = new HashMap();
                                JSONObject kid = kids.getJSONObject(i);
                                String showmyCover = kid.getString("showmyCover");
                                String nickName = kid.getString("NickName");
                                String familyId = kid.getString("FamilyID");
                                String familyName = kid.getString("familyName");
                                String familyPhotoUrl = kid.getString("familyPhotoUrl");
                                String schoolName = kid.getString("schoolName");
                                String IsMainContact = kid.getString("IsMainContact");
                                String userId = kid.getString("UserID");
                                String national = kid.getString("National");
                                String isHalalFood = kid.getString("IsHalalFood");
                                String schoolId = kid.getString("SchoolID");
                                String classId = kid.getString("ClassID");
                                String name = kid.getString("Name");
                                String isGraduation = kid.getString("IsGraduation");
                                String relationship = kid.getString("Relationship");
                                String photoUrl = kid.getString("PhotoUrl");
                                // org.json returns the text "null" for a JSON null, so a missing
                                // photo becomes an empty string instead of the word null.
                                if (!"null".equals(photoUrl)) {
                                    photoUrl = kid.getString("PhotoUrl");
                                } else {
                                    photoUrl = "";
                                }
                                String className = kid.getString("ClassName");
                                String brithday = kid.getString("Brithday");
                                String graduationTime = kid.getString("GraduationTime");
                                String sex = "";
                                // Only "0" maps to the female label; every other value, including
                                // unexpected ones, maps to the male label.
                                if (kid.getString("Sex").equals("0")) {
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
                                map.put("IsMainContact", IsMainContact);
                                map.put("userId", userId);
                                map.put("national", national);
                                map.put("isHalalFood", isHalalFood);
                                map.put("schoolId", schoolId);
                                map.put("classId", classId);
                                map.put("name", name);
                                map.put("isGraduation", isGraduation);
                                map.put("relationship", relationship);
                                map.put("photoUrl", photoUrl);
                                map.put("className", className);
                                map.put("brithday", brithday);
                                map.put("sex", sex);
                                kidsMap.add(map);

                                // Every per-child key gets the loop index appended, e.g. the
                                // second child's name is saved under Constants.VAULE_NAME + 1; the
                                // auto-login flag is set once per child.
                                sp.saveString(Constants.SP_AUTOLOGIN, "1");
                                sp.saveString(Constants.VALUE_GROWTH_BG + i, showmyCover);
                                sp.saveString(Constants.VALUE_ISMAINCONTACT + i, IsMainContact);
                                sp.saveString(Constants.VALUE_NICKNAME + i, nickName);
                                sp.saveString(Constants.VAULE_FAMILYID + i, familyId);
                                sp.saveString(Constants.VALUE_FAMILYNAME + i, familyName);
                                sp.saveString(Constants.VALUE_FAMILYPHOTOURL + i, familyPhotoUrl);
                                sp.saveString(Constants.VAULE_KIDID + i, userId);
                                sp.saveString(Constants.VAULE_NAME + i, name);
                                sp.saveString(Constants.VALUE_SCHOOLID + i, schoolId);
                                sp.saveString(Constants.VALUE_SCHOOLNAME + i, schoolName);
                                sp.saveString(Constants.VALUE_CLASSID + i, classId);
                                sp.saveString(Constants.VAULE_BIRTHDAY + i, brithday);
                                sp.saveString(Constants.VAULE_SEX + i, sex);
                                sp.saveString(Constants.VAULE_HEADICON + i, photoUrl);
                                sp.saveString(Constants.VAULE_ISGRADUATION + i, isGraduation);
                                sp.saveString(Constants.VAULE_GRADUATIONTIME + i, graduationTime);
                            }
                            // Resets the selected-child index to the first entry; conNect() falls
                            // back to this value when choosing which chat-id key to write.
                            sp.saveInt(Constants.VALUE_TAG, 0);

                            // With several children the chooser fragment is shown and CardTest()
                            // is deferred until msgReceiver fires; with zero or one child
                            // CardTest() runs now.
                            if (kids.length() > 1) {
                                sp.saveString(Constants.SINGLEPOINTLOGIN, "");
                                dialogFragment = new LoginDialogFragment();
                                dialogFragment.show(getFragmentManager(), "LoginDialogFragment");
                            } else {
                                sp.saveString(Constants.SINGLEPOINTLOGIN, "");
                                CardTest();
                            }
                            break;
                        // Like "-8", "-9" and "-10", this shows the risk notice and leaves the
                        // loading dialog to its timeout.
                        case "-6":
                            Tip.tipshort(mContext, "您的账号存在风险，已停止使用，请尽快联系园所！");
                            break;
                        // Passes the username on and leaves the loading dialog to its timeout.
                        case "-7":
                            UIManger.startEquipment(mContext, username);
                            break;
                        case "-8":
                            Tip.tipshort(mContext, "您的账号存在风险，已停止使用，请尽快联系园所！");
                            break;
                        case "-9":
                            Tip.tipshort(mContext, "您的账号存在风险，已停止使用，请尽快联系园所！");
                            break;
                        case "-10":
                            Tip.tipshort(mContext, "您的账号存在风险，已停止使用，请尽快联系园所！");
                            break;
                        // Any unlisted status is treated as bad credentials: tip, shake, and the
                        // loading dialog closed at once.
                        default:
                            Tip.tipshort(mContext, getResources().getString(R.string.login_wrong));
                            showAnmintion();
                            loadingDialog.dismiss();
                            break;
                    }
                } catch (JSONException e) {
                    // On a parse failure the username is kept and the saved password is erased, so
                    // the next launch pre-fills only the account field.
                    e.printStackTrace();
                    sp.saveString(Constants.USERNAME, username);
                    sp.saveString(Constants.PASSWORD, "");
                    Tip.tipshort(mContext, getResources().getString(R.string.login_loginfailed));
                }
            }
        }).start();
    }

    /**
     * Connects the chat client with the login token; onSuccess stores the chat user id under a key
     * suffixed with the current child index, e.g. index 1 writes Constants.VALUE_CHATUSERID + 1.
     */
    private void conNect(String mToken) {
        RongIM.connect(mToken, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String userid) {
                // VAULE_KID is preferred; if it was never saved, VALUE_TAG (default 0) is used as
                // the index instead.
                int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                sp.saveString(Constants.VALUE_CHATUSERID + tag, userid);
                App.setRmConnected(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; a missing service or an empty or
     * null list gives false.
     */
    public boolean isNetworkAvailable() {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        bisConnFlag = true;
                        break;
                    }
                }
            }
        }
        return bisConnFlag;
    }

    /**
     * Offers a shortcut to network settings; pressing OK opens them and finishes this activity, so
     * the user returns to a fresh screen.
     */
    private void setNetwork() {
        MyDialog dia = new MyDialog(mContext);
        dia.setTitle(getResources().getString(R.string.noNetwork));
        dia.dialog.show();
        dia.ok.setText(getResources().getString(R.string.set));
        dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
            @Override
            public void ok() {
                Intent intent;
                // API levels above 10 use the public Wi-Fi settings action; older ones target the
                // system WirelessSettings component by name.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 提示抖动
     */
    public void showAnmintion() {
        // Shakes the login container for 700 ms to mark invalid input or rejected credentials.
        YoYo.with(Techniques.Shake)
                .duration(700)
                .playOn(findViewById(R.id.deng_lu));
    }

    /**
     * Each call creates a new non-cancelable dialog and overwrites loadingDialog, so later
     * dismiss() calls only reach the newest one.
     */
    public void showLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                .setMessage(getResources().getString(R.string.login_loggingIn))
                .setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();

        // Safety timeout: the dialog is dismissed after 5000 ms even if no response branch closed
        // it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * Also resets the visibility flag and the static device-id flag, so the next instance starts
     * masked and sends "0".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isvisible = false;
        isDeviceid = false;
        unregisterReceiver(msgReceiver);
        unregisterReceiver(msgReceiver1);
    }

    /**
     * Final step after login: decides from data.CardNum whether to prompt before entering
     * MainActivity, and needs data, kids and kidsMap from a successful doLogin().
     */
    public void CardTest() {
        Integer CardNum;
        try {
            // CardNum 0 shows the prompt; any other value goes straight on when at least one child
            // exists.
            CardNum = data.getInt("CardNum");
            if (CardNum == 0) {
                new AlertDialog(mContext).builder().setTitle("提示")
                        .setMsg(getResources().getString(R.string.login_timecard))
                        .setPositiveButton(getResources().getString(R.string.login_go), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The positive button opens SignCardActivity without finishing, so
                                // backing out returns to this login screen.
                                SignCardActivity.lanuch(mContext, SignCardActivity.class);
                            }
                        }).setNegativeButton(getResources().getString(R.string.login_later), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.lanuch(mContext, kidsMap);
                        finish();
                    }
                }).show();
            } else {
                // An empty kid array shows a tip and keeps the user here instead of opening
                // MainActivity with no children.
                if (kids.length() > 0) {
                    MainActivity.lanuch(mContext, kidsMap);
                    finish();
                } else {
                    Tip.tipshort(mContext, getResources().getString(R.string.login_nobaby));
                }
            }
        } catch (Exception e) {
            // A null data or a missing CardNum key ends here; nothing is shown and the screen
            // stays on the login form.
            e.printStackTrace();
        }
    }
}
