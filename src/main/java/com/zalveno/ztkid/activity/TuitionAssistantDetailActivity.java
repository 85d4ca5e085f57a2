/*
 * Shows one school bill for a child and lets the parent pay it online through Alipay or WeChat
 * Pay. lanuch packs three things into the intent: the bill map, a status tag and the allowed pay
 * types. initData reads them back, and initActivity uses the tag to choose which header and
 * sections to show. Tapping a pay-type row stores paytype and calls getData, which asks the server
 * for payment parameters and caches them in fields; the submit button later hands those cached
 * fields to the matching SDK. Alipay's answer comes back through mHandler, and WeChat's comes back
 * through the shared Constants.PAYRESULT, which onResume reads.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveno.alipay.AuthResult;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.IPManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetChargeplancisdayreportRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 在线缴费-账单详情
 */
public class TuitionAssistantDetailActivity extends CommonActivity {
	// 标题
	private ImageButton iv_back;
	private TextView tvBillKidName, tvBillId, tvBillSchool, tvBillClass,
			tvBillName, tvBillType;
	/**
	 * Parameters sent by getData. chargeType starts at "0" and may be replaced by the status tag.
	 * paytype stays null until a pay row is tapped, and the submit branch treats null as no method
	 * chosen.
	 */
	private String userid, kidid, schoolid, appType, contentid, IP, paytype,
			appKey, timeSpan, mobileType, chargeType,mobileSerialNum;
	private ParentListView lvTuitionAssistant;
	private TuitionAssistantAdapter myAdapter;
	private LinearLayout llZhifubao, llWeixin, llTuitionTypeOne,
			llTuitionTypeTwo;
	private ImageView ivZhifubao, ivWeinxin;
	private Button btnSubmit;
	private static final String TAG = "TuitionAssistantDetailActivity";

	/**
	 * Charge item maps taken from the bill's ChargeProjectList; they feed the list adapter, one
	 * row per map.
	 */
	private List<Map> chargeProjectList;
	private List<Map> paytypeList;

	private TextView tvBillAccount, tvBillTime, tvTuitionType, tvDoneType,
			tvDoneTypeTip, tvDoneTime, tvDoneTimeTip;
	private Map dataMap;
	private String from;
	private IWXAPI msgApi;
	/**
	 * Alipay order string, filled by getData when paytype is "1" and passed unchanged to payV2; it
	 * stays empty until a reply arrives.
	 */
	private String orderInfo = "";
	/**
	 * WeChat PayReq values, overwritten by getData only when the server's return_msg is "OK".
	 * Otherwise they keep whatever an earlier reply left, or null.
	 */
	private String appId, partnerId, prepayId, packageValue, nonceStr,
			timeStamp, sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuition_assistant_detail);
		// Default before initActivity runs. That method sets "1" for the unpaid tag and "2" for
		// the unrefunded tag; the paid and refunded tags leave it at "0".
		chargeType = "0";
		initData();
		initActivity();

		// Created and registered once per activity instance; the WeChat branch of onClick sends
		// its PayReq through this object.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void initData() {
		super.initData();
		// Picks the current child index. VAULE_KID falls back to VALUE_TAG, which falls back to 0.
		// The index is appended to each key, so with tag 1 the kid id is read from VAULE_KIDID +
		// 1.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		mobileType = dataRequest.getMobileType();

		// The public IP lookup runs off the main thread because it uses the network. The field is
		// written whenever the lookup ends, and getData sends whatever IP holds at the moment it
		// runs.
		new Thread() {
			@Override
			public void run() {
				IP = IPManager.GetNetIp();
			}
		}.start();

		// Both the bill map and paytypeList are read straight from the extras that lanuch sets.
		// dataMap.get and, later, paytypeList.size() are called on them directly, so both extras
		// must be present.
		dataMap = (Map) getIntent().getSerializableExtra("data");
		from = getIntent().getStringExtra("from");
		contentid = MapUtil.getValueStr(dataMap, "ID");
		chargeProjectList = (List<Map>) dataMap.get("ChargeProjectList");
		paytypeList = (List<Map>) getIntent().getSerializableExtra("paytypeList");
	}

	/**
	 * from is expected to be one of the four tags tested in initActivity. map and paytypeList are
	 * cast to Serializable, so the objects passed must implement it.
	 */
	public static void lanuch(Context context, Map map, String from,List<Map> paytypeList) {
		Intent intent = new Intent(context,
				TuitionAssistantDetailActivity.class);
		intent.putExtra("data", (Serializable) map);
		intent.putExtra("from", from);
		intent.putExtra("paytypeList", (Serializable) paytypeList);
		context.startActivity(intent);
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(
				R.string.home_BillingDetails));
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvBillName = (TextView) findViewById(R.id.bill_name);
		tvBillType = (TextView) findViewById(R.id.bill_type);
		tvBillId = (TextView) findViewById(R.id.bill_id);
		tvBillSchool = (TextView) findViewById(R.id.bill_school);
		tvBillClass = (TextView) findViewById(R.id.bill_class);
		tvBillKidName = (TextView) findViewById(R.id.bill_kid_name);
		lvTuitionAssistant = (ParentListView) findViewById(R.id.lv_tuition_assistant);
		myAdapter = new TuitionAssistantAdapter(mContext);
		myAdapter.setData(chargeProjectList);
		lvTuitionAssistant.setAdapter(myAdapter);
		tvBillAccount = (TextView) findViewById(R.id.tv_tuiton_account);
		tvBillTime = (TextView) findViewById(R.id.tv_tuiton_time);
		llTuitionTypeOne = (LinearLayout) findViewById(R.id.ll_tuition_type_one);
		llTuitionTypeTwo = (LinearLayout) findViewById(R.id.ll_tuition_type_two);
		tvTuitionType = (TextView) findViewById(R.id.tv_tuition_type);
		tvDoneTypeTip = (TextView) findViewById(R.id.tv_done_type_tip);
		tvDoneType = (TextView) findViewById(R.id.tv_done_type);
		tvDoneTimeTip = (TextView) findViewById(R.id.tv_done_time_tip);
		tvDoneTime = (TextView) findViewById(R.id.tv_done_time);
		llZhifubao = (LinearLayout) findViewById(R.id.ll_tuition_zhifubao);
		llZhifubao.setOnClickListener(this);
		ivZhifubao = (ImageView) findViewById(R.id.iv_tuition_zhifubao);
		llWeixin = (LinearLayout) findViewById(R.id.ll_tuition_weixin);
		llWeixin.setOnClickListener(this);
		ivWeinxin = (ImageView) findViewById(R.id.iv_tuition_weixin);
		btnSubmit = (Button) findViewById(R.id.btn_tuition_submit);

		tvBillName.setText(MapUtil.getValueStr(dataMap, "KidName") + "账单明细");
		// The tag chooses the header text, which sections are visible and chargeType. Only the
		// unpaid branch attaches the submit listener, so the other tags never start a payment. An
		// unrecognised tag leaves the layout defaults and chargeType "0".
		if ("weijiaofei".equals(from)) {// 未缴费
			tvBillType.setText("在线交费");
			llTuitionTypeOne.setVisibility(View.VISIBLE);
			btnSubmit.setOnClickListener(this);
			chargeType = "1";
		} else if ("weituifei".equals(from)) {// 未退费
			tvBillType.setText("未退费");
			tvTuitionType.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
			chargeType = "2";
		} else if ("yijiaofei".equals(from)) {// 已交费
			tvBillType.setText("已交费");
			tvBillTime.setText("(收费生效时间：" + MapUtil.getValueStr(dataMap, "BeginTime")
					+ "至" + MapUtil.getValueStr(dataMap, "EndTime") + ")");
			tvBillTime.setVisibility(View.VISIBLE);
			tvTuitionType.setVisibility(View.GONE);
			llTuitionTypeTwo.setVisibility(View.VISIBLE);
			// The Paystate code goes through StringUtil.hasPoint before it is compared with "1" to
			// "5". Any other value leaves tvDoneType with its layout text.
			String payState = MapUtil.getValueStr(dataMap, "Paystate");
			payState = StringUtil.hasPoint(payState);
			if ("1".equals(payState)) {
				tvDoneType.setText("现金");
			} else if ("2".equals(payState)) {
				tvDoneType.setText("POS机");
			} else if ("3".equals(payState)) {
				tvDoneType.setText("银行卡");
			} else if ("4".equals(payState)) {
				tvDoneType.setText("微信");
			} else if ("5".equals(payState)) {
				tvDoneType.setText("支付宝");
			}

			tvDoneTime.setText(MapUtil.getValueStr(dataMap, "AddTime"));
			btnSubmit.setVisibility(View.GONE);
		} else if ("yituifei".equals(from)) {// 已退费
			tvBillType.setText("已退费");
			tvBillTime.setText("(退费生效时间：" + MapUtil.getValueStr(dataMap, "BeginTime")
					+ "至" + MapUtil.getValueStr(dataMap, "EndTime") + ")");
			tvBillTime.setVisibility(View.GONE);
			tvTuitionType.setText("退费方式");
			tvTuitionType.setVisibility(View.GONE);
			llTuitionTypeTwo.setVisibility(View.VISIBLE);

			// Here the raw PayState value is mapped, and an unknown code is shown as it is; for
			// example "7" gives "退费方式：7".
			String payState = MapUtil.getValueStr(dataMap, "PayState");
			if ("1".equals(payState)) {
				payState = "现金";
			} else if ("2".equals(payState)) {
				payState = "POS机";
			} else if ("3".equals(payState)) {
				payState = "银行";
			} else if ("4".equals(payState)) {
				payState = "微信";
			} else if ("5".equals(payState)) {
				payState = "支付宝";
			}
			tvDoneTypeTip.setText("退费方式：" + payState);
			tvDoneTypeTip.setVisibility(View.GONE);
			tvDoneTimeTip
					.setText("退费时间：" + MapUtil.getValueStr(dataMap, "AddTime"));
			btnSubmit.setVisibility(View.GONE);
		}

		tvBillId.setText(MapUtil.getValueStr(dataMap, "ChargeCode"));
		tvBillSchool.setText(MapUtil.getValueStr(dataMap, "SchoolName"));
		tvBillClass.setText(MapUtil.getValueStr(dataMap, "ClassName"));
		tvBillKidName.setText(MapUtil.getValueStr(dataMap, "KidName"));
		
		String account = MapUtil.getValueStr(dataMap, "Charge");
		tvBillAccount.setText("￥" + account + "元");
		
		// An entry whose accountType is "1" reveals the Alipay row, and one whose accountType is
		// "2" reveals the WeChat row; other values are ignored. With an empty list both rows keep
		// their layout visibility.
		if(paytypeList.size() > 0) {
			for(int i = 0; i < paytypeList.size(); i++) {
				String accountType = MapUtil.getValueStr(paytypeList.get(i), "accountType");
				if("1".equals(accountType)) {
					llZhifubao.setVisibility(View.VISIBLE);
				} else if("2".equals(accountType)) {
					llWeixin.setVisibility(View.VISIBLE);
				}
			}
		}
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat answer is read once and reset, so it does not reach the next bill.
		if(Constants.PAYRESULT == 0) {
			finish();
		} else if(Constants.PAYRESULT == -1) {
			Tip.tipshort(mContext, "支付签名错误或appID未注册");
		} else if(Constants.PAYRESULT == -2) {
			Tip.tipshort(mContext, "已取消支付");
		}
		Constants.PAYRESULT = 1;
	}

	/**
	 * Sends the cached fields as one request. The reply branches on paytype as it stands when the
	 * reply arrives, not when the request was sent. Status "-11" opens the sign dialog, and any
	 * other failure shows a tip. Exceptions thrown while parsing are only printed.
	 */
	private void getData() {
		GetChargeplancisdayreportRequest request = new GetChargeplancisdayreportRequest(
				userid, kidid, schoolid, appType, contentid, IP, paytype,
				appKey, timeSpan, mobileType, chargeType,mobileSerialNum);

		new HttpRequestMethod(mContext, request,
				new HttpRequest.onSuccesseListener<String>() {

					@SuppressLint("LongLogTag")
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								// The data object is passed through getSafeMapWhenInteger before
								// any field is read from it.
								Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
								if("1".equals(paytype)) {
									orderInfo = MapUtil.getValueStr(data, "orderString");
								} else if ("2".equals(paytype)){
									String msg = MapUtil.getValueStr(data, "return_msg");
									if("OK".equals(msg)) {
										appId = MapUtil.getValueStr(data, "appId");
										partnerId = MapUtil.getValueStr(data, "partnerId");
										prepayId = MapUtil.getValueStr(data, "prepayId");
										packageValue = MapUtil.getValueStr(data, "packageValue");
										nonceStr = MapUtil.getValueStr(data, "nonceStr");
										timeStamp = MapUtil.getValueStr(data, "timeStamp");
										sign = MapUtil.getValueStr(data, "sign");
									} else {
										Tip.tipshort(mContext, "获取支付参数失败");
									}
								}
							} else {
								if ("-11".equals(status)) {
									UIManger.signDialog(mContext, resultMap);
								} else {
									Tip.tipshort(mContext, "获取支付参数失败");
								} 
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					
				}).start();
	}

	/**
	 * Renders each charge item map in datas as one row showing id, name, unit price, count and
	 * amount. The id and count are passed through StringUtil.hasPoint, and the price and amount
	 * are prefixed with "￥".
	 */
	class TuitionAssistantAdapter extends ItemAdapter {
		public TuitionAssistantAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and keep their ViewHolder in the view tag, so a recycled
			// row skips the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.tuition_assistant_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.id = (TextView) convertView
						.findViewById(R.id.tuition_assistant_list_item_id);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tuition_assistant_list_item_name);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.tuition_assistant_list_item_price);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.tuition_assistant_list_item_num);
				viewHolder.money = (TextView) convertView
						.findViewById(R.id.tuition_assistant_list_item_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.id.setText(StringUtil.hasPoint(MapUtil.getValueStr(datas
					.get(position), "ID")));
			viewHolder.name.setText(MapUtil.getValueStr(
					datas.get(position), "ProjectName"));
			viewHolder.price.setText("￥"
					+ MapUtil.getValueStr(datas.get(position),
							"ChargePrice"));
			viewHolder.num.setText(StringUtil.hasPoint(MapUtil.getValueStr(
					datas.get(position), "ChargeNumber")));
			viewHolder.money.setText("￥"
					+ MapUtil.getValueStr(datas.get(position),
							"Charge"));
			return convertView;
		}
	}

	/**
	 * Holds the five text views of one row so a recycled row can be rebound directly.
	 */
	class ViewHolder {
		TextView id;
		TextView name;
		TextView price;
		TextView num;
		TextView money;
	}

	@Override
	public void onClick(View v) {
		// Tapping a pay row changes the selection icons and fetches parameters right away. Submit
		// only uses the cached fields, so it pays with whatever the last reply supplied.
		switch (v.getId()) {
		case R.id.ll_tuition_zhifubao:
			// 1.选中支付宝
			ivZhifubao.setImageResource(R.mipmap.btn_press);
			ivWeinxin.setImageResource(R.mipmap.btn_default);
			paytype = "1";
			getData();
			break;
		case R.id.ll_tuition_weixin:
			// 2.选中微信
			ivZhifubao.setImageResource(R.mipmap.btn_default);
			ivWeinxin.setImageResource(R.mipmap.btn_press);
			paytype = "2";
			getData();
			break;
		case R.id.btn_tuition_submit:
			// 3.点击缴费
			if ("1".equals(paytype)) {
				// payV2 blocks until the Alipay flow ends, so it runs on a worker thread. Its
				// result map is posted to mHandler as what 1 so the views are touched on the main
				// thread.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(
								TuitionAssistantDetailActivity.this);
						Map<String, String> result = alipay.payV2(orderInfo,
								true);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} else if ("2".equals(paytype)) {
				// 微信支付

				btnSubmit.setEnabled(false);
				// The PayReq is built from the cached fields when the thread runs. WeChat's
				// outcome returns separately through Constants.PAYRESULT, which onResume handles.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						try {
							PayReq req = new PayReq();
							req.appId = appId;
							req.partnerId = partnerId;
							req.prepayId = prepayId;
							req.packageValue = packageValue;
							req.nonceStr = nonceStr;
							req.timeStamp = timeStamp;
							req.sign = sign;
							msgApi.sendReq(req);
						} catch (Exception e) {
							Log.e("PAY_GET", "异常：" + e.getMessage());
						}
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
				btnSubmit.setEnabled(true);

			} else {
				Tip.tipshort(mContext, "请选择支付方式");
			}
			break;
		}
	}

	/**
	 * Reads the Alipay result map from msg.obj without checking msg.what. Result status "9000"
	 * counts as success and closes the screen; any other status shows a failure tip.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			AuthResult authResult = new AuthResult((Map<String, String>) msg.obj,
					true);

			if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
				Tip.tipshort(mContext, "支付成功");
				finish();
			} else {
				Tip.tipshort(mContext, "支付失败");
			}
		}
	};

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
