/*
 * Shows one payment bill, picked by the launching intent's "id" extra, and starts an Alipay
 * payment for it. onCreate registers a broadcast receiver, reads the user, kid and school ids and
 * the request values from shared preferences, binds the views, then calls getData, which fills the
 * views and the family list from the server reply. Any broadcast of
 * "onclick.add.purchasenotesdetailactivity" runs getData again to refresh the bill, and onDestroy
 * unregisters that receiver. Tapping the pay row shows a loading dialog and calls getPayData. When
 * the server allows payment, PayTask runs on a background thread and posts its result to mHandler,
 * which turns the status code into a tip and, for success or failure, a result screen.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalveno.alipay.AuthResult;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.PurchaseNotesDetailAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.LoadingDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetPurchaseNotesDetailRequest;
import com.zalveno.ztkid.net.request.GetPurchaseNotesPayRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 缴费单详情
 */
public class PurchaseNotesDetailActivity extends CommonActivity {
    /**
     * Display fields, filled only by a successful getData reply.
     */
    private TextView tvPayee, tvAmount, tvStatus, tvPayType, tvPayAccount, tvPaySchool, tvPayClass,
            tvPayKidName, tvPayPackage, tvPayCoupon, tvPayCouponNum, tvPayTime, tvDueNum;
    private LinearLayout llGoPay, llAddFamily;
    private ParentListView lvRechargeAccount;
    /**
     * Request parameters are read once in initData and shared by both requests; ids is the bill id
     * taken from the intent.
     */
    private String appType, appKey, timeSpan, mobileSerialNum, userid, kidid, schoolid, ids;
    /**
     * Replaced by the server's list on each successful refresh, and a new adapter is built around
     * it.
     */
    private List<Map> familyList = new ArrayList<Map>();
    private PurchaseNotesDetailAdapter myAdapter;
    private LoadingDialog loadingDialog;
    /**
     * The "0.00" pattern always gives two decimals, e.g. a price of "12.5" is shown as ￥12.50元.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Signed order string from the pay reply, read later by the payment thread.
     */
    private String orderInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_notes_detail);
        // The receiver is registered before the first request so that refresh broadcasts are
        // caught while the screen is open.
        initReceiver();
        // Must run before getData, because the request is built from the fields set here.
        initData();
        initActivity();
        getData();
    }

    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("onclick.add.purchasenotesdetailactivity");
        registerReceiver(msgReceiver, filter);
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        // The kid index comes from VAULE_KID, falling back to VALUE_TAG, which falls back to 0. It
        // is appended to each key, so index 2 reads VAULE_FAMILYID + 2 and so on, picking that
        // kid's ids.
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        // getStringExtra returns null when the extra is absent, and that null then goes into both
        // requests and the add-family screen.
        ids = getIntent().getStringExtra("id");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(mContext.getResources().getString(R.string.home_NotesDetails));
        tvPayee = (TextView) findViewById(R.id.tv_payee);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPayType = (TextView) findViewById(R.id.tv_pay_type);
        tvPayAccount = (TextView) findViewById(R.id.tv_pay_account);
        tvPaySchool = (TextView) findViewById(R.id.tv_pay_school);
        tvPayClass = (TextView) findViewById(R.id.tv_pay_class);
        tvPayKidName = (TextView) findViewById(R.id.tv_pay_kidname);
        tvPayPackage = (TextView) findViewById(R.id.tv_pay_package);
        tvPayCoupon = (TextView) findViewById(R.id.tv_pay_coupon);
        tvPayCouponNum = (TextView) findViewById(R.id.tv_pay_coupon_num);
        lvRechargeAccount = (ParentListView) findViewById(R.id.lv_recharge_account);
        // Stops the nested list from taking focus.
        lvRechargeAccount.setFocusable(false);
        llAddFamily = (LinearLayout) findViewById(R.id.ll_pay_add_family);
        llAddFamily.setOnClickListener(this);
        llGoPay = (LinearLayout) findViewById(R.id.ll_go_pay);
        llGoPay.setOnClickListener(this);
        tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        tvDueNum = (TextView) findViewById(R.id.tv_pay_order_num);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.ll_pay_add_family:
                UIManger.startPurchaseAddFamily(mContext, ids);
                break;
            case R.id.ll_go_pay:
                // The dialog is shown before the request starts. It is closed either when payment
                // is allowed or by the 5-second timer in showLoadingDialog.
                showLoadingDialog();
                getPayData();
                break;
            default:
                break;
        }
    }


    /**
     * 获取后台返回
     */

    private void getData() {
        // Three outcomes: a success reply fills the screen, status "-11" opens the sign dialog,
        // and anything else shows a failure tip. An exception partway through is only printed, so
        // the views set before it keep their new values.
        new HttpRequestMethod(mContext, new GetPurchaseNotesDetailRequest(userid,
                kidid, schoolid, appType, ids, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                tvPayee.setText(MapUtil.getValueStr(data, "nickname"));
                                String priceStr = MapUtil.getValueStr(data, "price");
                                // An empty price leaves the amount text unchanged. A non-numeric
                                // price throws NumberFormatException, which the catch below
                                // swallows, so none of the later fields are filled.
                                if (!StringUtil.isEmpty(priceStr)) {
                                    Double price = Double.parseDouble(priceStr);
                                    tvAmount.setText("￥" + df.format(price) + "元");
                                }
                                String payment = MapUtil.getValueStr(data, "payment");
                                // Only payment "0" shows the pay row. No branch here hides it, so
                                // after a refresh that returns "1" or "2" it stays visible if it
                                // was shown before. Other codes leave the status text unchanged.
                                if ("0".equals(payment)) {
                                    tvStatus.setText(mContext.getResources().getString(R.string.kid_online_purchase_notes_no_pay));
                                    llGoPay.setVisibility(View.VISIBLE);
                                } else if ("1".equals(payment)) {
                                    tvStatus.setText(mContext.getResources().getString(R.string.kid_online_purchase_notes_pay));
                                } else if ("2".equals(payment)) {
                                    tvStatus.setText(mContext.getResources().getString(R.string.kid_online_purchase_notes_over_pay));
                                }
                                String account_type = MapUtil.getValueStr(data, "account_type");
                                // "0" and "1" pick the two payment type labels; any other value
                                // leaves the text as it was.
                                if ("0".equals(account_type)) {
                                    tvPayType.setText(mContext.getResources().getString(R.string.kid_online_purchase_zhifubao));
                                } else if ("1".equals(account_type)) {
                                    tvPayType.setText(mContext.getResources().getString(R.string.kid_online_purchase_wechat));
                                }
                                tvPayAccount.setText(MapUtil.getValueStr(data, "mobile"));
                                tvPaySchool.setText(MapUtil.getValueStr(data, "SchoolName"));
                                tvPayClass.setText(MapUtil.getValueStr(data, "ClassName"));
                                tvPayKidName.setText(MapUtil.getValueStr(data, "kid_name"));
                                tvPayPackage.setText(MapUtil.getValueStr(data, "combo_name"));
                                // The coupon fields always show the no-data text, whatever the
                                // reply holds.
                                tvPayCoupon.setText(mContext.getResources().getString(R.string.no_data));
                                tvPayCouponNum.setText(mContext.getResources().getString(R.string.no_data));
                                familyList = MapUtil.getSafeMapWhenInteger((List) data.get("familyList"));
                                myAdapter = new PurchaseNotesDetailAdapter(mContext, familyList);
                                lvRechargeAccount.setAdapter(myAdapter);
                                // 显示或隐藏添加充值账号
                                String add_family_flag = MapUtil.getValueStr(data, "add_family_flag");
                                // Only "0" hides the add-account row; any other value, including a
                                // missing key, shows it.
                                if ("0".equals(add_family_flag)) {
                                    llAddFamily.setVisibility(View.GONE);
                                } else {
                                    llAddFamily.setVisibility(View.VISIBLE);
                                }

                                tvPayTime.setText(MapUtil.getValueStr(data, "create_time"));
                                tvDueNum.setText(MapUtil.getValueStr(data, "bill_id"));
                            } else if ("-11".equals(status)) {
                                UIManger.signDialog(mContext, resultMap);
                            } else {
                                Tip.tipshort(mContext, mContext.getResources().getString(R.string.notes_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true).start();
    }

    /**
     * 获取支付数据
     */
    private void getPayData() {
        // Unlike getData, this request is built without the trailing true argument.
        new HttpRequestMethod(mContext, new GetPurchaseNotesPayRequest(userid, kidid, schoolid,
                appType, ids, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                                String doPayFlag = MapUtil.getValueStr(data, "doPayFlag");
                                // 0.订单不能支付
                                if ("0".equals(doPayFlag)) {
                                    String payment = MapUtil.getValueStr(data, "payment");
                                    if ("1".equals(payment)) {
                                        Tip.tipshort(mContext, "该订单已支付");
                                    } else if ("2".equals(payment)) {
                                        Tip.tipshort(mContext, "该订单已失效");
                                    }
                                } else if ("1".equals(doPayFlag)) {
                                    orderInfo = MapUtil.getValueStr(data, "json");
                                    // onClick always calls showLoadingDialog before getPayData, so
                                    // loadingDialog is set on this path and payment starts.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();

                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // 构造PayTask 对象
                                                PayTask alipay = new PayTask(PurchaseNotesDetailActivity.this);
                                                // 调用支付接口，获取支付结果
                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                // The result map is handed back to the UI thread
                                                // through mHandler; the what value is not checked
                                                // there.
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        // 必须异步调用
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    }
                                }
                            } else {
                                Tip.tipshort(mContext, "获取支付参数失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread, where tips and finish are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
            // Status "9000" and "4000" close this screen and open the result screen with 1 or 0.
            // "8000" and "5000" only show a tip and stay here. "6001" and "6002" do nothing, and
            // any other code shows a generic error tip.
            String resultStatus = authResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                Tip.tipshort(mContext, "支付成功");
                finish();
                UIManger.startPayRssult(mContext, 1, ids,false);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Tip.tipshort(mContext, "正在处理中");
            } else if (TextUtils.equals(resultStatus, "4000")) {
                Tip.tipshort(mContext, "支付失败");
                finish();
                UIManger.startPayRssult(mContext, 0, ids,false);
            } else if (TextUtils.equals(resultStatus, "5000")) {
                Tip.tipshort(mContext, "重复请求");
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 用户中途取消，不提示
            } else if (TextUtils.equals(resultStatus, "6002")) {
                // 网络连接出错，不提示
            } else {
                Tip.tipshort(mContext, "支付错误");
            }
        }
    };

    /**
     * Each broadcast re-fetches the whole bill. Exceptions thrown while starting the request are
     * printed.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            try {
                getData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver; without it the receiver would outlive the
        // activity.
        unregisterReceiver(msgReceiver);
        // Closes a dialog that is still showing so its window is not left attached to a destroyed
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 加载中动画
     */
    public void showLoadingDialog() {
        // Not cancelable, so the user cannot close it and tap pay again while the request runs.
        LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext).setMessage("正在获取支付参数").setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
        // Fallback: closes the dialog after 5000 ms even if no reply has come, for example when
        // payment is refused or the request fails.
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
     * Used only to post the dismiss timer; its handleMessage adds nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
