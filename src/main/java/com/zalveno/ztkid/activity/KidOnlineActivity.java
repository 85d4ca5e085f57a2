/*
 * Shows the kindergarten live-camera list for the selected child and decides, from the server's
 * pay flag, which placeholder, bottom bar and purchase-record button to show. onCreate registers a
 * broadcast receiver, reads ids and shared request parameters into fields, then builds the views.
 * getData posts a GetKidOnlineRequest, fills the adapter and applies the pay flag. It runs after
 * the first-open notice, on every onResume and on each matching broadcast. A row tap checks the
 * camera's time slots for today and its state, then starts KidOnlineLeChange2Activity with the
 * response token and the row's camera fields.
 */
package com.zalveno.ztkid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidOnlineRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.ListDialog;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.TimeHelper;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 宝贝在线直播的多个列表界面
 *
 */
public class KidOnlineActivity extends CommonActivity {
	private static final String TAG = "KidOnlineActivity";
	private ImageButton iv_back; //返回
	private RelativeLayout rlBottom;
	private ImageView ivPurchaseNote; //续费记录
	private TextView tvEndTime, tvOpen; //到期时间，开通/续费
	private LinearLayout llEndTime; //续费
	private ListView listView; //多个摄像头列表
	private String userid, kidid, schoolid, mobileSerialNum; //用户id， 宝贝id， 学校id， 手机序列号
	private String appType, appKey, timeSpan; //请求公共参数
	private ViewStub stubView, stubNoPayView; // 空视图
	private View emptyView, noPayView; // 空视图
	/**
	 * Created once in initActivity and attached to the list only inside getData's success path;
	 * each response with cameras replaces its data.
	 */
	KidOnlineAdapter myAdapter;
	private String token=""; // 在线直播token
	/**
	 * Static, so these outlive the activity; they are written only by a row tap that launches the
	 * player.
	 */
	public static List<Map> palyData; //摄像头列表
	public static int playI; //当前播放的摄像头位置
	/**
	 * Overwritten for every slot in the click loop, so after it they hold the last slot's strings.
	 */
	private String endtime,startime;
	/**
	 * Parsed from the response's pay_flag and used only to pick a branch of the switch in getData.
	 */
	private int payFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_onilne);
		initReceiver();
		initData();
		initActivity();
	}
	   /**
	    * Any broadcast with the registered action refetches the list; exceptions from the refetch
	    * are printed rather than thrown out of onReceive.
	    */
	   private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				 try {
			 		getData();
				} catch (Exception e) {
					e.printStackTrace();
				}										
			}
			
		};
		/**
		 * Called from onCreate; the registration is undone in onDestroy.
		 */
		public void initReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("onclick.pay.kidonlineactivity");
			registerReceiver(msgReceiver, filter);
		}
	@Override
	public void initData() {
		super.initData();
		// The stored child index falls back to VALUE_TAG when VAULE_KID is absent, and is appended
		// to each key, so tag 2 reads VAULE_FAMILYID + "2".
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");//用户id
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");//宝贝id
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// The common request parameters, timeSpan included, are read once here and reused by every
		// later getData call.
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
		setBackTitleRightBar(getResources().getString(R.string.home_GardenLive));
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(this);
		ivPurchaseNote = (ImageView) findViewById(R.id.title_bar_right);
		ivPurchaseNote.setImageDrawable(getResources().getDrawable(R.mipmap.nav_btn_record));
		ivPurchaseNote.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_kid_online);
		myAdapter = new KidOnlineAdapter(mContext);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_kid_online_bottom);
		tvEndTime = (TextView)findViewById(R.id.tv_kid_online_endtime);
		llEndTime = (LinearLayout)findViewById(R.id.rl_kid_online_open);
		tvOpen = (TextView)findViewById(R.id.tv_kid_online_open);
		llEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIManger.startPurchaseService(mContext);
			}
		});
		stubView = (ViewStub) findViewById(R.id.emptyView);
		stubNoPayView = (ViewStub)findViewById(R.id.noPayView);
		// The flag is saved before the notice is shown, so the notice appears only on the first
		// visit; the fetch then waits for its button.
		int fistopenkidonline = sp.readInt(Constants.FISTOPENKIDONLINE, 0);
		if(fistopenkidonline==0){
			sp.saveInt(Constants.FISTOPENKIDONLINE, 1);
			new AlertDialog(mContext).builder().setTitle("宝宝的家长们注意啦！")
					.setMsgLeft("直播的意义是为了让您更全面直观地了解孩子在园成长的点滴，但看直播时请注意以下事项：\n\n" +
						"1、请不要在直播过程中给老师打电话；\n\n" +
						"2、直播画面可能会因为摄像头角度的问题带来一些视觉误差；\n\n" +
						"3、画面的流畅度清晰度取决于您当下的手机网络速度。\n")
					.setNegativeButton("我知道了",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getData();
						}
					}).show();
		}else{
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.title_bar_right:
				UIManger.startPurchaseNotes(mContext);
				break;
			default:
				break;
		}
	}
	/**
	 * Success with a non-empty monitortimeList fills the list and applies monitorexist and
	 * pay_flag. A failed status of "-11" opens the sign dialog and any other failure shows a
	 * toast. Exceptions inside the handler are printed and stop the remaining updates.
	 */
	private void getData() {
		new HttpRequestMethod(
				mContext,
				new GetKidOnlineRequest(userid, schoolid, kidid, appType, appKey,
				timeSpan,mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								Map data = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
								token = MapUtil.getValueStr(data, "token");
								String pay_flag = MapUtil.getValueStr(data,"pay_flag");
								String countdownSeconds = MapUtil.getValueStr(data,"countdownSeconds");
								String timeDifference =MapUtil.getValueStr(data,"timeDifference");
								// Stored before pay_flag is parsed, so these values are saved even
								// when the parse below throws.
								sp.saveString(Constants.COUNTDOWNSECONDS,countdownSeconds);
								sp.saveString(Constants.TIMEDIFFERENCE,timeDifference);
								// An empty or non-numeric pay_flag throws here; the catch below
								// prints it and no view changes.
								payFlag = Integer.parseInt(pay_flag);
								String monitorexist = MapUtil.getValueStr(data,
										"monitorexist");
								List<Map> monitorList = MapUtil.getSafeMapWhenInteger((List) data
										.get("monitortimeList"));
								// An empty camera list leaves the adapter unset and shows none of
								// the placeholder views.
								if (monitorList.size() > 0) {
									myAdapter.setData(monitorList);
									listView.setAdapter(myAdapter);
									// A monitorexist of "0" shows the empty view whatever the pay
									// flag is.
									if("0".equals(monitorexist)){// 当前学校没有摄像头的情况，需要提供学校联系方式
										showEmptyView();
									}else {
										// Flags 1 and 3 show the no-pay view, the bottom bar and a
										// purchase prompt; 4 shows the list with the end time; 5
										// shows only the expiry view. Flags 6, 8 and 9 hide the
										// bottom bar and record button and show the expiry view; 7
										// hides them but keeps the list. Any other value changes
										// nothing.
										switch (payFlag){
											case 1:
												showNoPayView();
												rlBottom.setVisibility(View.VISIBLE);
												new AlertDialog(mContext).builder().setTitle("提示").setMsg(" 您还没有开通此项服务，是否开通？ ")
														.setPositiveButton("开通", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													UIManger.startPurchaseService(mContext);
												}
												}).setNegativeButton("取消", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The no-pay view is already visible from the line
													// above, so cancelling leaves the screen as it is.
													showNoPayView();
												}
												}).show();
												tvEndTime.setText(mContext.getResources().getString(R.string.kid_online_notopen));
												tvOpen.setText(mContext.getResources().getString(R.string.kid_online_open_server));
												break;
											case 3:
												showNoPayView();
												rlBottom.setVisibility(View.VISIBLE);
												new AlertDialog(mContext).builder().setTitle("提示").setMsg(" 您购买的服务已经过期，是否重新开通？ ")
														.setPositiveButton("开通", new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																UIManger.startPurchaseService(mContext);
															}
														}).setNegativeButton("取消", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														showNoPayView();
													}
												}).show();
												tvEndTime.setText(mContext.getResources().getString(R.string.kid_online_notopen));
												tvOpen.setText(mContext.getResources().getString(R.string.kid_online_open_server));
												break;
											case 4:
												hideNoPayView();
												rlBottom.setVisibility(View.VISIBLE);
												// The label resource is followed directly by the
												// server's end_time string, with no formatting.
												tvEndTime.setText(mContext.getResources().getString(R.string.kid_online_endtime) + MapUtil.getValueStr(data, "end_time"));
												tvOpen.setText(mContext.getResources().getString(R.string.kid_online_renew));
												break;
											case 5:
												showExpireView();
												break;
											case 6:
												rlBottom.setVisibility(View.GONE);
												ivPurchaseNote.setVisibility(View.GONE);
												showExpireView();
												break;
											case 7:
												rlBottom.setVisibility(View.GONE);
												ivPurchaseNote.setVisibility(View.GONE);
												break;
											case 8:
												rlBottom.setVisibility(View.GONE);
												ivPurchaseNote.setVisibility(View.GONE);
												showExpireView();
												break;
											case 9:
												rlBottom.setVisibility(View.GONE);
												ivPurchaseNote.setVisibility(View.GONE);
												showExpireView();
												break;
											default:
												break;
										}
									}
								}
							} else {
								if("-11".equals(status)){
									UIManger.signDialog(mContext,resultMap);
								}else{
									Tip.tipshort(mContext,  "获取宝贝在线列表失败");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}, true).start();
	}

	@Override
	public void initView() {
		super.initView();
	}

	/**
	 * emptyView is shared with showExpireView, so the text is set only by whichever method
	 * inflates the stub first; later calls from either method only toggle visibility.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
			TextView tvEmpty = (TextView) findViewById(R.id.empty_text);
			tvEmpty.setText("当前园所没有设置摄像头，请联系园所设置");
		}

		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**
	 * If showEmptyView inflated the stub first, this shows that method's text rather than its own.
	 */
	private void showExpireView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
			TextView tvEmpty = (TextView) findViewById(R.id.empty_text);
			tvEmpty.setText("不在服务有效期");
		}

		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	private void showNoPayView() {
		if(noPayView == null){
			noPayView = stubNoPayView.inflate();
			// findViewById searches the whole activity, so this returns the first empty_text view
			// in the hierarchy.
			TextView tvNoPay = (TextView) findViewById(R.id.empty_text);
			tvNoPay.setText("您还没有开通此项服务");
		}
		noPayView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the stub if needed so it has a view to hide, then brings back the list.
	 */
	private void hideNoPayView() {
		if(noPayView == null){
			noPayView = stubNoPayView.inflate();
		}

		noPayView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * getView inflates a new row on every call and ignores the recycled convertView. The position
	 * is stored as a tag on the row and on the time text, and the click listeners read it back
	 * from there.
	 */
	class KidOnlineAdapter extends ItemAdapter {
		public KidOnlineAdapter(Context context) {
			super(context);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.kid_online_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.rlParent = (RelativeLayout) convertView
					.findViewById(R.id.kid_online_item_rl);
			viewHolder.rlParent.setTag(position);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.kid_online_item_iv);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.tv_kid_online_item_state);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.kid_online_item_address);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.kid_online_item_time);
			viewHolder.time.setTag(position);
			viewHolder.state1 = (ImageView) convertView
					.findViewById(R.id.kid_online_item_state1);
			viewHolder.state2 = (ImageView) convertView
					.findViewById(R.id.kid_online_item_state2);
			convertView.setTag(viewHolder);
			ViewHolder viewHolder1 = (ViewHolder) convertView.getTag();
			viewHolder1.rlParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position tag set in getView picks the row's map from the adapter's datas
					// list.
					int i = (int) v.getTag();
					final String monitorid = MapUtil.getValueStr(datas.get(i),
							"monitorid");
					final String monitorname = MapUtil
							.getValueStr(datas.get(i), "name");
					final String channelnumbers = MapUtil.getValueStr(
							datas.get(i), "channelnumber");
					// channelnumber and picquality must be integer strings; any other value throws
					// NumberFormatException out of this click handler.
					int channelnumber = Integer.parseInt(channelnumbers);
					final String picqualitys = MapUtil.getValueStr(datas.get(i),
							"picquality");
					int picquality = Integer.parseInt(picqualitys);
					final String state = MapUtil.getValueStr(datas.get(i),
							"state");
					final List<Map> timeList = MapUtil
							.getSafeMapWhenInteger((List) datas.get(i).get(
									"timelist"));
					// The current time is formatted and parsed back through TimeHelper, so it goes
					// through the same conversion as the slot bounds built below.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String str = formatter.format(curDate);
					long currtime = TimeHelper.getTimeStamp(str);
					String today = new SimpleDateFormat("yyyy-MM-dd").format(curDate);
					// Each slot's bounds are taken on today's date, both inclusive; now within any
					// of the camera's slots lets it play.
					boolean inSlot = false;
					for (int j = 0; j < timeList.size(); j++) {
						endtime = MapUtil.getValueStr(
								timeList.get(j), "end");
						startime = MapUtil.getValueStr(
								timeList.get(j), "start");
						// Slot strings get ":00" appended, so they are expected as HH:mm; for
						// example, start 08:00 and end 11:30 bracket a tap at 09:15 today, while a
						// tap at 11:31 falls outside.
						String end = today+" "+endtime+":00";
						String sta = today+" "+startime+":00";
						long endtiem = TimeHelper.getTimeStamp(end);
						long starttime = TimeHelper.getTimeStamp(sta);
						if(currtime >= starttime && currtime <= endtiem){
							inSlot = true;
						}
					}
					// Outside every slot the "ended" toast shows whatever the state is; inside a
					// slot, state "1" launches the player, "0" and "2" show toasts, and any other
					// state does nothing.
					if(inSlot){
						if("1".equals(state)){
							// Uses the getView position, which matches the tag read above because
							// both come from the same call.
							palyData = datas;
							playI = position;
							Intent intent = new Intent(mContext,KidOnlineLeChange2Activity.class);
							intent.putExtra("token", token);
							intent.putExtra("monitorid", monitorid);
							intent.putExtra("monitorname", monitorname);
							intent.putExtra("channelnumber", channelnumber);
							intent.putExtra("picquality", picquality);
							// The cast succeeds only if the list object returned by MapUtil
							// implements Serializable.
							intent.putExtra("timeList", (Serializable)timeList);
							startActivity(intent);
						}else if("0".equals(state)){
							Tip.tipshort(mContext, "摄像头离线");
						}else if("2".equals(state)){
							Tip.tipshort(mContext, "该摄像头不在直播时间段");
						}
					}else{
						Tip.tipshort(mContext, "该摄像头直播时段已结束");
					}
				}
			});
			// Opens a dialog listing this camera's time slots, titled with its name.
			viewHolder1.time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = (int) v.getTag();
					final String name = MapUtil.getValueStr(datas.get(i),
							"name");
					final List<Map> timeList = MapUtil
							.getSafeMapWhenInteger((List) datas.get(i).get(
									"timelist"));
					ListDialog dia = new ListDialog(mContext);
					dia.setTitle(name+"直播时段");
					dia.setList(timeList);
					dia.dialog.show();
				}
			});
			
			String url = MapUtil.getValueStr(datas.get(position), "coverPhoto");
			// Glide loads the cover URL into the freshly inflated image view of this row.
			Glide.with(mContext).load(url).into(viewHolder1.image);
			viewHolder1.address.setText(MapUtil.getValueStr(datas.get(position), "name"));
			// A state other than "1", "0" or "2" leaves the icons and text as the row layout
			// defines them.
			String state = MapUtil.getValueStr(datas.get(position), "state");
			if ("1".equals(state)) {
				viewHolder1.state1.setVisibility(View.VISIBLE);
				viewHolder1.state2.setVisibility(View.GONE);
				viewHolder1.tvState.setText("在线");
			}else if("0".equals(state)){
				viewHolder1.state1.setVisibility(View.GONE);
				viewHolder1.state2.setVisibility(View.VISIBLE);
				viewHolder1.tvState.setText("离线");
			}else if("2".equals(state)){
				viewHolder1.state1.setVisibility(View.GONE);
				viewHolder1.state2.setVisibility(View.VISIBLE);
				viewHolder1.tvState.setText("该摄像头不在直播时间段");
			}
			
			// Runs after the state block. An active subscription keeps the camera's state set
			// there and turns only an online camera's text into 可观看; the other branches replace
			// the text and icon visibility. Only the -2 branch disables the row, which stops the
			// launch listener from firing.
			final String service_state = MapUtil.getValueStr(datas.get(position), "service_state");
			if("1".equals(service_state)){
				if ("1".equals(state)) {
					viewHolder1.tvState.setText("可观看");
				}
			}else if("-1".equals(service_state)){
				viewHolder1.state1.setVisibility(View.GONE);
				viewHolder1.state2.setVisibility(View.GONE);
				viewHolder1.tvState.setText("未开始");
				viewHolder1.tvState.setBackgroundColor(getResources().getColor(R.color.bg_gray));
			}else if("-2".equals(service_state)){
				viewHolder1.state1.setVisibility(View.GONE);
				viewHolder1.state2.setVisibility(View.GONE);
				viewHolder1.tvState.setText("摄像头服务已结束");
				viewHolder1.tvState.setBackgroundColor(getResources().getColor(R.color.gray));
				viewHolder1.rlParent.setEnabled(false);
			}else{
				viewHolder1.state1.setVisibility(View.GONE);
				viewHolder1.state2.setVisibility(View.GONE);
				viewHolder1.tvState.setText("时间值在数据库中出现设置错误");
				viewHolder1.tvState.setBackgroundColor(getResources().getColor(R.color.bg_gray));
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's widgets; a new holder is made per getView call because rows are not reused.
	 */
	class ViewHolder {
		RelativeLayout rlParent;
		ImageView image, state1, state2;
		TextView tvState, address, time;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
	}
}
