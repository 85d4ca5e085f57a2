/*
 * Runs the service purchase screen for the current kid. getData loads the kid, the purchase type,
 * packages, the price table, family members and pay accounts from the server, then fills the
 * header, the family grid and the visible pay rows. The type and package popups store the chosen
 * pay-method id, package id and the denominator/molecular pair, and both confirm buttons call
 * countAmount. countAmount prices the order from priceArray or, for type 2, from a day-based
 * formula. Family grid picks are accepted only after a package is confirmed, and each pick
 * rebuilds userList. Confirming payment sends these fields in the pay request; when the server
 * price equals the shown amount, the Alipay SDK runs on a worker thread and mHandler acts on its
 * result status.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalveno.alipay.AuthResult;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.GridPurchaseAdapter;
import com.zalveno.ztkid.adapter.PurchasePackageAdapter;
import com.zalveno.ztkid.adapter.PurchaseTypeAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.dialog.LoadingDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetPurchaseServicePayRequest;
import com.zalveno.ztkid.net.request.GetPurchaseServiceRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseServiceActivity extends CommonActivity {
    private static final String TAG = "PurchaseServiceActivity";
    private TextView tvKidName;
    private TextView tvClassName;
    private TextView tvSchoolName;
    private RelativeLayout rlPurchaseType;
    private TextView tvPurchaseType;
    private RelativeLayout rlPurchasePackage;
    private TextView tvPurchasePackage;
    private ParentGridView familyGridView;
    private GridPurchaseAdapter gridPurchaseAdapter;
    private RelativeLayout rlPurchaseZhifubao;
    private ImageView ivPurchaseZhifubao;
    private RelativeLayout rlPurchaseWechat;
    private ImageView ivPurchaseWechat;
    private RelativeLayout rlPurchaseCoupon;
    private TextView tvPurchaseAlloyAmount;
    private TextView tvPurchaseActualAmount;
    private LinearLayout llPurchaseConfirmPay;
    private String kidid;
    private String userid;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private int purchaseType = 0;  // 开通类型 1~4
    private String serviceEndTime;
    private String preceptID;
    /**
     * Base price and discount from the server, used only by the type 2 formula in countAmount;
     * both keep their last value when the server sends them empty.
     */
    private double price;
    private double discount;
    /**
     * priceAlloyAmount is the computed order total, and it is compared with the server price
     * before paying; priceActualAmount is the second shown amount, equal to it except after a
     * coupon tap.
     */
    private double priceAlloyAmount;
    private double priceActualAmount;
    /**
     * Entries are indexed by grid position; listSelected and connotBuyList hold those positions,
     * and countAmount and the grid listener read members back through them.
     */
    private List<Map> familyList = new ArrayList<>();
    private List<Map> payMethod = new ArrayList<>();
    private List<Map> schoolCombo = new ArrayList<>();
    private List<Map> priceArray = new ArrayList<>();
    /**
     * Day counts parsed in getData; beforeBuyTime holds the buy_day_num of the member being
     * checked, and selectPackageTime enters the type 4 limit test.
     */
    private int toStopNum = 0;
    private int exceedTime = 0;
    private int beforeBuyTime = 0;
    private int selectPackageTime = 0;
    /**
     * Id of the account entry chosen when the Alipay row is tapped; it is sent with the pay
     * request.
     */
    private String accountPayID;
    private List<Map> accountNumList = new ArrayList<>();

    /**
     * Grid positions of family members picked for this purchase, capped at denominator;
     * connotBuyList holds positions that may not be picked. Both lists are handed to
     * GridPurchaseAdapter and changed in place before each notifyDataSetChanged.
     */
    private ArrayList<Integer> listSelected = new ArrayList<>();
    private ArrayList<Integer> connotBuyList = new ArrayList<>();

    /**
     * Set by the package popup's confirm button; until then, grid taps only show a hint.
     */
    private boolean isSelectPackage = false;

    private int denominator = -1; //分母
    private int molecular = -1; //分子
    /**
     * Positions chosen in the type and package popups, with -1 meaning none; they are passed back
     * to the adapters so a reopened popup shows the earlier choice. packageHasSelected -1 also
     * marks the personal package on confirm.
     */
    private int typeHasSelected = -1;
    private int packageHasSelected = -1;
    /**
     * Taken off the total when the coupon row is tapped.
     */
    private double priceCouponAmount = 0;

    private String packageName;
    /**
     * UserID values of the selected members, without duplicates, rebuilt on every grid tap and
     * sent in the pay request.
     */
    private ArrayList<String> userList = new ArrayList<>();
    /**
     * Order string from the pay response, passed unchanged to the Alipay SDK.
     */
    private String orderInfo = "";
    private String ids; // 账单id
    /**
     * Becomes true only on the Alipay row tap; the confirm button refuses to pay while it is
     * false.
     */
    private boolean isSelectPayType = false;

    /**
     * selectPackageID is the chosen schoolCombo id, or "0" for the personal package; dayNum_34 and
     * selectTypeID come from the payMethod item picked in the type popup for types 3 and 4.
     */
    private String selectPackageID;
    private String dayNum_34;
    private String selectTypeID;
    /**
     * Created by showLoadingDialog before the pay request; the pay callback starts the SDK only
     * while it is non-null.
     */
    private LoadingDialog loadingDialog;

    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Tip.tipshort(mContext, "支付成功");
                        finish();
                        boolean showList = true;
                        UIManger.startPayRssult(mContext,1, ids, showList);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表正在处理中
                        Tip.tipshort(mContext, "正在处理中");
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        // “4000”代表支付失败
                        Tip.tipshort(mContext, "支付失败");
                        finish();
                        boolean showList = true;
                        UIManger.startPayRssult(mContext,0, ids, showList);
                    } else if (TextUtils.equals(resultStatus, "5000")) {
                        // “5000”代表重复请求
                        Tip.tipshort(mContext, "重复请求");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // “6001”不提示
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // “6002”不提示
                    } else {
                        // 其他状态码提示支付错误
                        Tip.tipshort(mContext, "支付错误");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Fires on the broadcast action registered in initReceiver. The selections, blocked positions
     * and user ids are cleared before reloading because getData appends blocked positions and the
     * positions must refer to the reloaded family list.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                listSelected.clear();
                connotBuyList.clear();
                userList.clear();
                getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData fills the ids and request keys, and initActivity binds the views that getData's
        // callback writes to, so both must come before the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_service);
        initReceiver();
        initData();
        initActivity();
        getData();
    }

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("onclick.invateparents.purchaseserviceactivity");
        registerReceiver(msgReceiver, filter);
    }

    @Override
    public void initData() {
        super.initData();
        // The kid index comes from VAULE_KID, falling back to VALUE_TAG, and is appended to each
        // key so the family, kid and school ids belong to the selected kid; for example, index 2
        // reads Constants.VAULE_FAMILYID followed by 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");
        // App type, key and time span are read once here and reused by both requests.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        // Only the rows and the confirm bar get click handlers here; the grid gets its item
        // listener in getData once data arrives.
        setBackTitleBarNoRight(getResources().getString(R.string.home_PurchaseService));
        tvKidName = (TextView) findViewById(R.id.tv_purchase_kidname);
        tvClassName = (TextView) findViewById(R.id.tv_purchase_classname);
        tvSchoolName = (TextView) findViewById(R.id.tv_purchase_schoolname);
        rlPurchaseType = (RelativeLayout) findViewById(R.id.rl_purchase_type);
        rlPurchaseType.setOnClickListener(this);
        tvPurchaseType = (TextView) findViewById(R.id.tv_purchase_type);
        rlPurchasePackage = (RelativeLayout) findViewById(R.id.rl_purchase_package);
        rlPurchasePackage.setOnClickListener(this);
        tvPurchasePackage = (TextView) findViewById(R.id.tv_purchase_package);
        familyGridView = (ParentGridView) findViewById(R.id.family_gridview);
        familyGridView.setFocusable(false);
        rlPurchaseZhifubao = (RelativeLayout) findViewById(R.id.rl_purchase_zhifubao);
        rlPurchaseZhifubao.setOnClickListener(this);
        ivPurchaseZhifubao = (ImageView) findViewById(R.id.iv_tuition_zhifubao);
        rlPurchaseWechat = (RelativeLayout) findViewById(R.id.rl_purchase_wechat);
        rlPurchaseWechat.setOnClickListener(this);
        ivPurchaseWechat = (ImageView) findViewById(R.id.iv_tuition_wechat);
        rlPurchaseCoupon = (RelativeLayout) findViewById(R.id.rl_purchase_coupon);
        rlPurchaseCoupon.setOnClickListener(this);
        tvPurchaseAlloyAmount = (TextView) findViewById(R.id.tv_purchase_alloy_amount);
        tvPurchaseActualAmount = (TextView) findViewById(R.id.tv_purchase_actual_amount);
        llPurchaseConfirmPay = (LinearLayout) findViewById(R.id.rl_purchase_confirm_pay);
        llPurchaseConfirmPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back asks for confirmation; only the positive button closes the screen, and the
            // negative button's handler does nothing.
            case R.id.title_bar_back:
                new AlertDialog(mContext).builder()
                        .setTitle("提示")
                        .setMsg(" 确定放弃购买？ ")
                        .setPositiveButton("放弃", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setNegativeButton("再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
            case R.id.rl_purchase_type:
                // The popup shows itself in its constructor, so the instance is not kept; it
                // receives the purchaseType that getData last set.
                PurchaseTypePopwindow purchaseTypePopwindow = new PurchaseTypePopwindow(mContext, rlPurchaseType, purchaseType);
                break;
            case R.id.rl_purchase_package:
                // Shows itself on construction; its confirm button is what enables member
                // selection.
                PurchasePackagePopwindow purchasePackagePopwindow = new PurchasePackagePopwindow(mContext, rlPurchasePackage);
                break;

            case R.id.rl_purchase_zhifubao:
                // The guard makes only the first tap act. It takes the first account entry with
                // account_type "0" as accountPayID; if there is none, accountPayID keeps its old
                // value.
                if (!isSelectPayType) {
                    isSelectPayType = true;
                    ivPurchaseZhifubao.setImageResource(R.mipmap.btn_press);
                    ivPurchaseWechat.setImageResource(R.mipmap.btn_default);
                    for (int i = 0; i < accountNumList.size(); i++) {
                        String accountType = MapUtil.getValueStr(accountNumList.get(i), "account_type");
                        if ("0".equals(accountType)) {
                            accountPayID = MapUtil.getValueStr(accountNumList.get(i), "id");
                            break;
                        }

                    }
                }
                break;
            case R.id.rl_purchase_wechat:
                ivPurchaseZhifubao.setImageResource(R.mipmap.btn_default);
                ivPurchaseWechat.setImageResource(R.mipmap.btn_press);
                break;
            case R.id.rl_purchase_coupon:
                // Takes the coupon amount off the computed total and redraws both amounts.
                priceActualAmount = priceAlloyAmount - priceCouponAmount;
                showAmount();
                break;
            case R.id.rl_purchase_confirm_pay:
                // Checks run in order: a pay type, then at least one selected member, then the
                // request.
                if (!isSelectPayType) {
                    Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_select_pay_type));
                } else if (userList.size() == 0) {
                    Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_select_family));
                } else {
                    // The dialog is shown before the request so getPayData finds it non-null.
                    // Types 1 and 2 pay for the server's precept_id, and types 3 and 4 pay for the
                    // method picked in the type popup. With purchaseType still 0, the dialog shows
                    // but no request is sent, and the dialog closes itself after five seconds.
                    showLoadingDialog();
                    if (purchaseType == 1 || purchaseType == 2) {
                        getPayData(preceptID);
                    } else if (purchaseType == 3 || purchaseType == 4) {
                        getPayData(selectTypeID);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the purchase data and rebuilds the screen state from it in the success callback.
     * Numeric fields that arrive empty keep their previous values; text that does not parse
     * throws, and the catch below skips the rest of the update.
     */
    private void getData() {
        HttpRequestMethod httpRequestMethod = new HttpRequestMethod(mContext,
                new GetPurchaseServiceRequest(userid, schoolid, kidid, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                Map kidBean = MapUtil.getSafeMapWhenInteger((Map) data.get("kidBean"));
                                tvKidName.setText(MapUtil.getValueStr(kidBean, "name"));
                                tvClassName.setText(MapUtil.getValueStr(kidBean, "className"));
                                tvSchoolName.setText(MapUtil.getValueStr(kidBean, "schoolName"));

                                // precept_type picks which of the four flows the screen uses:
                                // types 1 and 2 show the service end time, while types 3 and 4
                                // take their choices from pay_method.
                                String purchaseTypeStr = MapUtil.getValueStr(data, "precept_type");
                                if (!StringUtil.isEmpty(purchaseTypeStr)) {
                                    purchaseType = Integer.parseInt(purchaseTypeStr);
                                }
                                serviceEndTime = MapUtil.getValueStr(data, "service_end_time");
                                if (purchaseType == 1 || purchaseType == 2) {
                                    tvPurchaseType.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_12) + "：" + serviceEndTime);
                                } else if (purchaseType == 3 || purchaseType == 4) {
                                    payMethod = MapUtil.getSafeMapWhenInteger((List) data.get("pay_method"));
                                }

                                // Family packages for the package popup; an empty list leaves only
                                // the personal package.
                                schoolCombo = MapUtil.getSafeMapWhenInteger((List) data.get("schoolCombo"));

                                preceptID = MapUtil.getValueStr(data, "precept_id");
                                String priceStr = MapUtil.getValueStr(data, "price");
                                if (!StringUtil.isEmpty(priceStr)) {
                                    price = Double.parseDouble(priceStr);
                                }
                                String discountStr = MapUtil.getValueStr(data, "discount");
                                if (!StringUtil.isEmpty(discountStr)) {
                                    discount = Double.parseDouble(discountStr);
                                }
                                // Price rows that countAmount searches by combo_id, and also by
                                // precept_id for types 3 and 4.
                                priceArray = MapUtil.getSafeMapWhenInteger((List) data.get("priceArray"));

                                String toStopNumStr = MapUtil.getValueStr(data, "to_stop_num");
                                if (!StringUtil.isEmpty(toStopNumStr)) {
                                    toStopNum = Integer.parseInt(toStopNumStr);
                                }

                                String exceedTimeStr = MapUtil.getValueStr(data, "frecept_four_exceed_time");
                                if (!StringUtil.isEmpty(exceedTimeStr)) {
                                    exceedTime = Integer.parseInt(exceedTimeStr);
                                }

                                // A new adapter is built on each load and given the shared
                                // listSelected and connotBuyList, which this class changes before
                                // each notifyDataSetChanged.
                                familyList = MapUtil.getSafeMapWhenInteger((List) data.get("familyList"));
                                gridPurchaseAdapter = new GridPurchaseAdapter(mContext, familyList, connotBuyList, listSelected, userid);
                                familyGridView.setAdapter(gridPurchaseAdapter);
                                familyGridView.setOnItemClickListener(new OnItemSelectedClickListener());

                                // Only accounts with open_flag "1" show a pay row: account_type
                                // "0" shows the Alipay row, and any other type shows the WeChat
                                // row.
                                accountNumList = MapUtil.getSafeMapWhenInteger((List) data.get("accountNumList"));
                                for (int i = 0; i < accountNumList.size(); i++) {
                                    String openFlag = MapUtil.getValueStr(accountNumList.get(i), "open_flag");
                                    if ("1".equals(openFlag)) {
                                        String accountType = MapUtil.getValueStr(accountNumList.get(i), "account_type");
                                        if ("0".equals(accountType)) {
                                            rlPurchaseZhifubao.setVisibility(View.VISIBLE);
                                        } else {
                                            rlPurchaseWechat.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                //是否可开通
                                String subscriptionFlag = "";
                                String preceptType = "";

                                // Marks family positions that cannot be picked. Only members with
                                // subscription_flag "0" are checked: their own precept_type 1 or 2
                                // blocks them, and for 3 or 4 their buy_day_num is compared with
                                // the screen's day counts.
                                if (purchaseType == 1 || purchaseType == 2 || purchaseType == 3) {
                                    for (int i = 0; i < familyList.size(); i++) {
                                        subscriptionFlag = MapUtil.getValueStr(familyList.get(i), "subscription_flag");
                                        preceptType = MapUtil.getValueStr(familyList.get(i), "precept_type");
                                        //没有开通
                                        if ("0".equals(subscriptionFlag)) {
                                            if ("1".equals(preceptType) || "2".equals(preceptType)) {
                                                connotBuyList.add(i);
                                            } else if ("3".equals(preceptType) || "4".equals(preceptType)) {
                                                // beforeBuyTime keeps the last parsed value, so a
                                                // member with an empty buy_day_num is tested with
                                                // the previous member's days. Example: with
                                                // toStopNum 30, buy_day_num 30 gives 30 <= 30 and
                                                // the member is blocked, while buy_day_num 20 leaves
                                                // the member selectable.
                                                String beforeBuyTimeStr = MapUtil.getValueStr(familyList.get(i), "buy_day_num");
                                                if (!StringUtil.isEmpty(beforeBuyTimeStr)) {
                                                    beforeBuyTime = Integer.parseInt(beforeBuyTimeStr);
                                                }
                                                if (toStopNum <= beforeBuyTime) {
                                                    connotBuyList.add(i);
                                                }
                                            }
                                        }
                                    }
                                } else if (purchaseType == 4) {
                                    // Type 4 uses a different limit: a member is blocked when
                                    // buy_day_num plus selectPackageTime minus toStopNum is
                                    // greater than the server's exceed time.
                                    for (int i = 0; i < familyList.size(); i++) {
                                        subscriptionFlag = MapUtil.getValueStr(familyList.get(i), "subscription_flag");
                                        preceptType = MapUtil.getValueStr(familyList.get(i), "precept_type");
                                        //没有开通
                                        if ("0".equals(subscriptionFlag)) {
                                            if ("1".equals(preceptType) || "2".equals(preceptType)) {
                                                connotBuyList.add(i);
                                            } else if ("3".equals(preceptType) || "4".equals(preceptType)) {
                                                String beforeBuyTimeStr = MapUtil.getValueStr(familyList.get(i), "buy_day_num");
                                                if (!StringUtil.isEmpty(beforeBuyTimeStr)) {
                                                    beforeBuyTime = Integer.parseInt(beforeBuyTimeStr);
                                                }
                                                // Example: buy_day_num 40, selectPackageTime 0,
                                                // toStopNum 30 and exceedTime 5 give 10 > 5, so the
                                                // member is blocked; buy_day_num 34 gives 4 and the
                                                // member stays selectable.
                                                if ((beforeBuyTime + selectPackageTime - toStopNum) > exceedTime) {
                                                    connotBuyList.add(i);
                                                }
                                            }
                                        }
                                    }
                                }
                                gridPurchaseAdapter.notifyDataSetChanged();
                            } else {
                                // Status "-11" hands the response to the sign-in dialog; any other
                                // failure shows a generic load error.
                                if ("-11".equals(status)) {
                                    // 登录失效
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_error));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
        httpRequestMethod.start();
    }

    /**
     * Requests the bill and order string for the chosen type, package, account and members; the
     * parameter shadows the field of the same name. If price is empty or does not match, nothing
     * further happens here and the loading dialog is closed by its five-second timer.
     */
    private void getPayData(String preceptID) {
        HttpRequestMethod httpRequestMethod = new HttpRequestMethod(mContext,
                new GetPurchaseServicePayRequest(userid, kidid, schoolid, appType, purchaseType, preceptID, selectPackageID, accountPayID, userList, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                if (!StringUtil.isEmpty(MapUtil.getValueStr(data, "price"))) {
                                    double priceServer = Double.parseDouble(MapUtil.getValueStr(data, "price"));
                                    // This is an exact double comparison with the total from
                                    // countAmount: 42.0 against 42.0 goes on to pay, but 41.99
                                    // against 42.0 stops here.
                                    if (priceServer == priceAlloyAmount) {
                                        orderInfo = MapUtil.getValueStr(data, "json");
                                        // The bill id is kept in ids so mHandler can pass it to
                                        // the pay result screen.
                                        ids = MapUtil.getValueStr(data, "billID");
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            // payV2 must not run on the main thread, so it runs on
                                            // its own thread and posts the result map to mHandler,
                                            // which does the UI work.
                                            Runnable payRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(PurchaseServiceActivity.this);
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);
                                                }
                                            };
                                            // 必须异步调用
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                        }
                                    }
                                }

                            } else {
                                if ("-11".equals(status)) {
                                    // 登录失效
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    Tip.tipshort(mContext, "获取支付参数失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        httpRequestMethod.start();
    }

    /**
     * Dims the whole activity window while a popup is open: 0.5 when a popup shows, and 1 restored
     * when it is dismissed by touch or confirm.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(params);
    }

    /**
     * Package picker that slides in from the bottom as soon as it is constructed. It writes
     * packageName, denominator, molecular, packageHasSelected and selectPackageID on the activity;
     * its confirm button turns on member selection and recomputes the amount.
     */
    public class PurchasePackagePopwindow extends PopupWindow {

        public PurchasePackagePopwindow(final Context mContext, final View parent) {
            View view = View.inflate(mContext, R.layout.purchase_package_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            backgroundAlpha((Activity) mContext, 0.5f);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // A touch on the popup's root view dismisses it and restores the window brightness;
            // returning false leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    backgroundAlpha((Activity) mContext, 1f);
                    return false;
                }
            });
            // 刷新状态
            if (Build.VERSION.SDK_INT != 24) {
                this.update();
            }

            final Button btnPurchasePackagePersonal = (Button) view.findViewById(R.id.btn_purchase_package_personal);
            LinearLayout llPurchasePackageFamily = (LinearLayout) view.findViewById(R.id.ll_purchase_package_family);
            final ListView lvPurchasePackageFamily = (ListView) view.findViewById(R.id.lv_purchase_package_family);
            LinearLayout rlPurchasePackageConfirm = (LinearLayout) view.findViewById(R.id.ll_purchase_package_confirm);

            // When family packages exist, the list is shown, and the personal button is drawn as
            // unselected if a family package was chosen before. When there are none, the personal
            // package is applied at once.
            if (schoolCombo.size() > 0) {
                llPurchasePackageFamily.setVisibility(View.VISIBLE);
                if (packageHasSelected != -1) {
                    btnPurchasePackagePersonal.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_border_circle));
                    btnPurchasePackagePersonal.setTextColor(mContext.getResources().getColor(R.color.main_color));
                }
                final PurchasePackageAdapter purchasePackageAdapter = new PurchasePackageAdapter(mContext, schoolCombo, packageHasSelected);
                lvPurchasePackageFamily.setAdapter(purchasePackageAdapter);
                lvPurchasePackageFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // denominator is people_num and molecular is people_num minus not_pay_num;
                        // for example, 3 and 1 give denominator 3 and molecular 2, used as the
                        // member cap and in the type 2 formula. If people_num is empty, both keep
                        // their old values.
                        packageName = MapUtil.getValueStr(schoolCombo.get(position), "name");
                        String denominatorStr = MapUtil.getValueStr(schoolCombo.get(position), "people_num");
                        if (!StringUtil.isEmpty(denominatorStr)) {
                            denominator = Integer.parseInt(denominatorStr);
                            String freeStr = MapUtil.getValueStr(schoolCombo.get(position), "not_pay_num");
                            if (!StringUtil.isEmpty(freeStr)) {
                                int free = Integer.parseInt(freeStr);
                                molecular = denominator - free;
                            }
                        }
                        packageHasSelected = position;
                        purchasePackageAdapter.setSelectedPosition(position);
                        purchasePackageAdapter.notifyDataSetChanged();
                        btnPurchasePackagePersonal.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_border_circle));
                        btnPurchasePackagePersonal.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        // The grid is redrawn because the member cap may have changed; existing
                        // picks are kept as they are.
                        gridPurchaseAdapter.notifyDataSetChanged();
                        selectPackageID = MapUtil.getValueStr(schoolCombo.get(position), "id");
                    }
                });
                // 个人尊享包
                btnPurchasePackagePersonal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        packageName = "个人尊享包";
                        denominator = 1;
                        molecular = 1;
                        packageHasSelected = -1;
                        purchasePackageAdapter.setSelectedPosition(-1);
                        purchasePackageAdapter.notifyDataSetChanged();
                        btnPurchasePackagePersonal.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_circle));
                        btnPurchasePackagePersonal.setTextColor(mContext.getResources().getColor(R.color.white));
                        gridPurchaseAdapter.notifyDataSetChanged();
                        selectPackageID = "0";
                    }
                });
            } else {
                llPurchasePackageFamily.setVisibility(View.GONE);
                packageName = "个人尊享包";
                denominator = 1;
                molecular = 1;
                selectPackageID = "0";
                gridPurchaseAdapter.notifyDataSetChanged();
            }

            //确定
            rlPurchasePackageConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    backgroundAlpha((Activity) mContext, 1f);
                    if (packageHasSelected == -1) {
                        packageName = "个人尊享包";
                        denominator = 1;
                        molecular = 1;
                        selectPackageID = "0";
                        listSelected.clear();
                        userList.clear();
                        gridPurchaseAdapter.notifyDataSetChanged();
                    }
                    isSelectPackage = true;
                    tvPurchasePackage.setText(packageName);
                    countAmount();
                }
            });
        }
    }

    /**
     * Type picker shown on construction. For types 1 and 2 it only shows the service end date; for
     * types 3 and 4 it offers a grid of payMethod items. The purchaseType parameter is the field's
     * value at the moment the row was tapped.
     */
    public class PurchaseTypePopwindow extends PopupWindow {

        public PurchaseTypePopwindow(final Context mContext, final View parent, final int purchaseType) {
            View view = View.inflate(mContext, R.layout.purchase_type_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            backgroundAlpha((Activity) mContext, 0.5f);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    backgroundAlpha((Activity) mContext, 1f);
                    return false;
                }
            });
            // 刷新状态
            if (Build.VERSION.SDK_INT != 24) {
                this.update();
            }

            TextView tvPurchaseTypeTitle = (TextView) view.findViewById(R.id.tv_purchase_type_title);
            Button btnPurchaseType = (Button) view.findViewById(R.id.btn_purchase_type);
            GridView gridViewPurchaseType = (GridView) view.findViewById(R.id.purchase_type_gridview);
            TextView tvPurchaseTypeMind = (TextView) view.findViewById(R.id.tv_purchase_type_mind);
            LinearLayout rlPurchaseTypeConfirm = (LinearLayout) view.findViewById(R.id.ll_purchase_type_confirm);

            if (purchaseType == 1) {
                tvPurchaseTypeTitle.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_12));
                tvPurchaseTypeMind.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_content_1));
                btnPurchaseType.setVisibility(View.VISIBLE);
                gridViewPurchaseType.setVisibility(View.GONE);
                btnPurchaseType.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_end_time) + serviceEndTime);
            } else if (purchaseType == 2) {
                tvPurchaseTypeTitle.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_12));
                tvPurchaseTypeMind.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_content_2));
                btnPurchaseType.setVisibility(View.VISIBLE);
                gridViewPurchaseType.setVisibility(View.GONE);
                btnPurchaseType.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_end_time) + serviceEndTime);
            } else if (purchaseType == 3) {
                tvPurchaseTypeTitle.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_34));
                tvPurchaseTypeMind.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_content_3_1) + serviceEndTime + mContext.getResources().getString(R.string.kid_online_purchase_type_content_3_2));
                btnPurchaseType.setVisibility(View.GONE);
                gridViewPurchaseType.setVisibility(View.VISIBLE);
                // The adapter starts on typeHasSelected so a reopened popup keeps the last pick; a
                // pick stores the item's day_num and id in dayNum_34 and selectTypeID.
                final PurchaseTypeAdapter purchaseTypeAdapter = new PurchaseTypeAdapter(mContext, payMethod, typeHasSelected);
                gridViewPurchaseType.setAdapter(purchaseTypeAdapter);
                gridViewPurchaseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        typeHasSelected = position;
                        purchaseTypeAdapter.setSelectedPosition(position);
                        purchaseTypeAdapter.notifyDataSetChanged();
                        dayNum_34 = MapUtil.getValueStr(payMethod.get(position), "day_num");
                        selectTypeID = MapUtil.getValueStr(payMethod.get(position), "id");
                    }
                });
            } else if (purchaseType == 4) {
                tvPurchaseTypeTitle.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_34));
                tvPurchaseTypeMind.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_content_4));
                btnPurchaseType.setVisibility(View.GONE);
                gridViewPurchaseType.setVisibility(View.VISIBLE);
                final PurchaseTypeAdapter purchaseTypeAdapter = new PurchaseTypeAdapter(mContext, payMethod, typeHasSelected);
                gridViewPurchaseType.setAdapter(purchaseTypeAdapter);
                gridViewPurchaseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        typeHasSelected = position;
                        purchaseTypeAdapter.setSelectedPosition(position);
                        purchaseTypeAdapter.notifyDataSetChanged();
                        dayNum_34 = MapUtil.getValueStr(payMethod.get(position), "day_num");
                        selectTypeID = MapUtil.getValueStr(payMethod.get(position), "id");
                    }
                });
            }

            //确定
            rlPurchaseTypeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                    backgroundAlpha((Activity) mContext, 1f);
                    // Types 3 and 4 show the picked day count in the row, then the amount is
                    // recomputed for the new pick.
                    if (purchaseType == 3 || purchaseType == 4) {
                        tvPurchaseType.setText(mContext.getResources().getString(R.string.kid_online_purchase_type_title_34) + "：" + dayNum_34 + mContext.getResources().getString(R.string.day));
                    }
                    countAmount();
                }
            });
        }
    }

    //计算支付金额
    private void countAmount() {
        // Types 1, 3 and 4 look up a fixed price in priceArray: type 1 by combo_id equal to
        // selectPackageID, and types 3 and 4 by combo_id and precept_id equal to the chosen
        // package and pay method. The first matching row wins; with no match, the amounts and
        // display stay as before.
        if (purchaseType == 1) {
            for (int i = 0; i < priceArray.size(); i++) {
                String combo_id = MapUtil.getValueStr(priceArray.get(i), "combo_id");
                if (combo_id.equals(selectPackageID)) {
                    if (!StringUtil.isEmpty(MapUtil.getValueStr(priceArray.get(i), "price"))) {
                        priceAlloyAmount = Double.parseDouble(MapUtil.getValueStr(priceArray.get(i), "price"));
                        priceActualAmount = priceAlloyAmount;
                    }
                    showAmount();
                    return;
                }
            }
        } else if (purchaseType == 2) {
            // Type 2 prices by days. Each selected member adds toStopNum minus the days already
            // bought (0 when subscription_flag is 1 or 2, buy_day_num when end_flag is 2).
            // Unpicked seats in the package each count a full toStopNum, and the day total is
            // divided by denominator, then scaled by molecular, price and discount.
            int canDay = 0;
            if (listSelected.size() > 0) {
                for (int j = 0; j < listSelected.size(); j++) {
                    String subscription_flag = MapUtil.getValueStr(familyList.get(listSelected.get(j)), "subscription_flag");
                    int time = 0;
                    if ("1".equals(subscription_flag) || "2".equals(subscription_flag)) {
                        time = 0;
                    } else {
                        String end_flag = MapUtil.getValueStr(familyList.get(listSelected.get(j)), "end_flag");
                        if ("2".equals(end_flag)) {
                            time = Integer.parseInt(familyList.get(listSelected.get(j)).get("buy_day_num") + "");
                        }
                    }
                    canDay += toStopNum - time;
                    // Recomputed after every member, so only the last pass counts; the day ratio
                    // is computed in float. Example: toStopNum 30, denominator 3, molecular 2 and
                    // two members with 0 and 10 days bought give canDay 50. Then (30 × 1 + 50) / 3
                    // ≈ 26.67, × 2 ≈ 53.33, and with price 1 and discount 0.8 the total is about
                    // 42.67.
                    priceAlloyAmount = ((float) (toStopNum * (denominator - listSelected.size()) + canDay) / (float) denominator) * molecular * (double) price * discount;
                    priceActualAmount = priceAlloyAmount;
                    showAmount();
                }
            } else {
                // With no members picked, both labels read zero, but the amount fields keep their
                // old values.
                tvPurchaseAlloyAmount.setText("￥0.00");
                tvPurchaseActualAmount.setText("￥0.00");
            }
        } else if (purchaseType == 3 || purchaseType == 4) {
            for (int i = 0; i < priceArray.size(); i++) {
                String precept_id = MapUtil.getValueStr(priceArray.get(i), "precept_id");
                String combo_id = MapUtil.getValueStr(priceArray.get(i), "combo_id");
                if (combo_id.equals(selectPackageID) && precept_id.equals(selectTypeID)) {
                    if (!StringUtil.isEmpty(MapUtil.getValueStr(priceArray.get(i), "price"))) {
                        priceAlloyAmount = Double.parseDouble(MapUtil.getValueStr(priceArray.get(i), "price"));
                        priceActualAmount = priceAlloyAmount;
                    }
                    showAmount();
                    return;
                }
            }
        }
    }

    /**
     * Formats both amounts to two decimals, e.g. 42.666 shows as ￥42.67.
     */
    private void showAmount() {
        DecimalFormat df = new DecimalFormat("#0.00");
        tvPurchaseAlloyAmount.setText("￥" + df.format(priceAlloyAmount));
        tvPurchaseActualAmount.setText("￥" + df.format(priceActualAmount));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initReceiver and closes any loading dialog still
        // showing; purchaseType is reset to 0.
        super.onDestroy();
        unregisterReceiver(msgReceiver);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        purchaseType = 0;
    }

    /**
     * Toggles a family member in the grid, but only after a package is confirmed and only for
     * positions not in connotBuyList. Adding stops at denominator members, e.g. a 3-person package
     * refuses a fourth pick with a tip.
     */
    class OnItemSelectedClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (isSelectPackage) {
                if (!connotBuyList.contains(arg2)) {
                    if (listSelected.contains(arg2)) {
                        for (int i = 0; i < listSelected.size(); i++) {
                            if (arg2 == listSelected.get(i)) {
                                // remove(int) removes by index here, dropping the tapped position
                                // from the list.
                                listSelected.remove(i);
                            }
                        }
                    } else {
                        if (listSelected.size() < denominator) {
                            listSelected.add(arg2);
                        } else {
                            Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_package_overstep));
                        }
                    }
                }

                // Only type 2 depends on the member count, so other types keep their price.
                // userList is then rebuilt from the picks' UserID values, skipping empty and
                // repeated ones.
                if (purchaseType == 2) {
                    countAmount();
                }
                userList.clear();
                for (int i = 0; i < listSelected.size(); i++) {
                    String ids = MapUtil.getValueStr(familyList.get(listSelected.get(i)), "UserID");
                    if (!StringUtil.isEmpty(ids)) {
                        if (!userList.contains(ids)) {
                            userList.add(ids);
                        }
                    }
                }
                gridPurchaseAdapter.notifyDataSetChanged();
            } else {
                Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_package_select));
            }
        }
    }

    /**
     * Main-thread handler used only to post the loading dialog's timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Shows a non-cancelable loading dialog and closes it after 5000 ms whether or not the pay
     * request has answered; getPayData dismisses it earlier when it starts the SDK.
     */
    public void showLoadingDialog() {
        LoadingDialog.Builder lBuilder = new LoadingDialog.Builder(mContext).setMessage("").setCancelable(false);
        loadingDialog = lBuilder.create();
        loadingDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }, 5000);
    }
}
