/*
 * Shows a pull-to-refresh, paged list of leave requests for the currently selected kid, with an
 * empty-state view when there is nothing to show. initData reads ids from preferences, and
 * onResume resets to page 1 and calls getData. The XListView callbacks onRefresh and onLoadMore
 * set pagenum before calling getData again. The success callback merges the returned page into
 * listItem and hands it to the nested adapter. On failure, stopOnFailure stops the spinner and
 * rolls pagenum back.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetLeaveDetailRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 请假详情
 *
 */
public class RequestLeaveDetailActivity extends CommonActivity implements XListView.IXListViewListener {
	private XListView xlistView;
	private ImageView ivBack;
	/**
	 * pagenum is 1-based. onResume and onRefresh reset it to 1, onLoadMore raises it before the
	 * request, and stopOnFailure lowers it again when that page fails.
	 */
	private int pagesize = 10, pagenum = 1;
	private ViewStub stubView;
	/**
	 * Stays null until the ViewStub is first inflated; both showErrorView and hintErrorView
	 * inflate it lazily, because a ViewStub can be inflated only once.
	 */
	private View emptyView;
	private String userid, schoolid,kidid, mobileSerialNum, timeSpan, appKey, appType,kidPhotoUrl;
	LeaveDetailAdapter myAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Accumulates every loaded page in order, and the adapter is given this same list.
	 */
	private ArrayList<Map> listItem = new ArrayList<>();
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		initData();
		initActivity();
		// Built before any row can be drawn, since getData first runs from onResume, which follows
		// onCreate. The head_man placeholder covers loading, empty URI and failure, and RGB_565
		// uses less memory per pixel than ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man)
				.showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void initData() {
		super.initData();
		// The kid index falls back from VAULE_KID to VALUE_TAG to 0, and each per-kid key is the
		// constant with the index appended, e.g. index 2 reads VAULE_FAMILYID + 2.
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
		kidPhotoUrl = sp.readString(Constants.VAULE_HEADICON+tag,"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched again every time the screen returns to the foreground, from page 1.
		pagenum = 1;
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_LeaveDetails));
		ivBack = (ImageView) findViewById(R.id.title_bar_back);
		// Besides finishing, the back button broadcasts a custom action so that any receiver
		// registered for it can close its screen as well.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				final Intent intent = new Intent();
				intent.setAction("close.activity.requestleaveactivity"); //设置action标志位
				mContext.sendBroadcast(intent); //发送自定义广播
			}
		});
		xlistView = (XListView) findViewById(R.id.lv_school_news);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more stays off until a non-empty page arrives and the success branch enables it.
		xlistView.setPullLoadEnable(false);
		//初始化自定义数组适配器
		myAdapter = new LeaveDetailAdapter(getApplicationContext());
		xlistView.setAdapter(myAdapter);

		// The stub is only located here; inflation waits until the empty view is first shown or
		// hidden.
		stubView = (ViewStub) findViewById(R.id.emptyView);
	}

	@Override
	public void initView() {
		super.initView();
	}

	private void getData() {
		// Captures the page this request was sent for, because pagenum can change through a
		// refresh or another load-more before the response arrives.
		final int requestPage = pagenum;
		new HttpRequestMethod(
				mContext,
				new GetLeaveDetailRequest(userid,kidid,schoolid,appType, pagenum,pagesize, appKey,
						timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						// Drops a stale load-more response, e.g. page 3 was requested, then a
						// refresh set pagenum to 1, so requestPage 3 no longer matches and nothing
						// is appended. Page-1 responses always pass.
						if (requestPage > 1 && requestPage != pagenum) {
							xlistView.stopLoadMore();
							return;
						}
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
								if (list.size() > 0) {

									// Page 1 replaces the whole list, and later pages are appended
									// to it.
									if(requestPage == 1){
										listItem.clear();
										listItem.addAll(list);
										hintErrorView();
									}else {
										listItem.addAll(list);
									}
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
								}else {
									Tip.tipshort(mContext, "暂无更多内容");
									xlistView.setPullLoadEnable(false);
									showErrorView();
								}

								if (requestPage == 1) {
									// The first page invalidates the adapter because the data was
									// replaced, while appended pages only notify a change.
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);
							} else if ("-11".equals(status)) {
								UIManger.signDialog(mContext, resultMap);
								stopOnFailure(requestPage);
							} else {
								Tip.tipshort(mContext, "获取请假详情列表失败");
								stopOnFailure(requestPage);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true).start();
	}
	@Override
	public void onRefresh() {
		pagenum = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; stopOnFailure undoes this if the page fails.
		pagenum = pagenum + 1;
		getData();
	}

	private void stopOnFailure(int requestPage) {
		if (requestPage == 1) {
			xlistView.stopRefresh();
		} else {
			xlistView.stopLoadMore();
			// Rolls back only while pagenum still points at the failed page, so an intervening
			// refresh that set pagenum to 1 is kept. E.g. page 3 fails with pagenum 3, pagenum
			// becomes 2, and the next load-more asks for page 3 again.
			if (pagenum == requestPage) {
				pagenum = requestPage - 1;
			}
		}
	}

	private void showErrorView(){
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		// Looked up through the activity, so it works only after the stub has been inflated just
		// above.
		TextView tvText = (TextView) findViewById(R.id.empty_text);
		tvText.setText("还没有请假详情内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}
	private void hintErrorView(){
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches a row's child views. defaultBg keeps the button's layout background so a recycled row
	 * can be restored after holding the approved drawable.
	 */
	class ViewHolder {
		TextView tvKidName,tvReason,tvDate,tvParent,tvParentTime,tvTeacher,tvTeacherTime;
		Button ivShenhe;
		Drawable defaultBg;
		CircleImageView kidPhoto;
	}
	class LeaveDetailAdapter extends ItemAdapter {
		public LeaveDetailAdapter(Context context) {
			super(context);
		}

		/**
		 * Reads each row from datas, the list passed in through setData. Fields read with toString
		 * throw if their key is missing, while isAgree, teacherName and isAgreetime are joined to
		 * "" and become "null" when missing, which falls into the pending branch.
		 */
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.leave_detail_list_item, null);
				holder = new ViewHolder();
				holder.kidPhoto = (CircleImageView) v.findViewById(R.id.iv_kid_touxiang);
				holder.tvKidName = (TextView) v.findViewById(R.id.tv_kid_name);
				holder.tvReason = (TextView) v.findViewById(R.id.tv_leave_reason);
				holder.tvDate = (TextView) v.findViewById(R.id.tv_leave_date);
				holder.tvParent = (TextView) v.findViewById(R.id.tv_leave_parent);
				holder.tvParentTime = (TextView) v.findViewById(R.id.tv_leave_time);
				holder.tvTeacher = (TextView) v.findViewById(R.id.tv_teacher_name);
				holder.tvTeacherTime = (TextView) v.findViewById(R.id.tv_teacher_time);
				holder.ivShenhe = (Button) v.findViewById(R.id.iv_shenhe);
				holder.defaultBg = holder.ivShenhe.getBackground();
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.tvKidName.setText("宝宝姓名："+ datas.get(position).get("kidName").toString());
			String leaveType = ""+datas.get(position).get("leaveType").toString();
			// leaveType "1" shows personal leave (事假), and any other value shows sick leave (病假).
			if("1" == leaveType || "1".equals(leaveType)){
				holder.tvReason.setText("原因：事假");
			}else{
				holder.tvReason.setText("原因：病假");
			}
			holder.tvDate.setText("天数："+ datas.get(position).get("leavedays").toString() + "天  " + datas.get(position).get("startTime").toString() + "至" + datas.get(position).get("endTime").toString());
			holder.tvParent.setText("请假人："+ datas.get(position).get("NickName").toString()+"("+datas.get(position).get("familyName").toString()+")");
			holder.tvParentTime.setText("请假时间："+ datas.get(position).get("CreateTime").toString());
			// Every row shows the same photo, taken from the preferences value kidPhotoUrl, not
			// from the row data.
			imageLoader.displayImage(""+kidPhotoUrl, holder.kidPhoto, options);

			String isAgree = ""+ datas.get(position).get("isAgree");
			String teacherName =""+ datas.get(position).get("teacherName");
			String isAgreetime = ""+ datas.get(position).get("isAgreetime");


			// isAgree "1" means approved and "2" rejected; anything else is pending and hides the
			// teacher lines. Each branch sets the text, background and visibility again because
			// rows are recycled.
			if("1" == isAgree || "1".equals(isAgree)){
				holder.ivShenhe.setText("已审核");
				holder.ivShenhe.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_circle));
				holder.tvTeacher.setVisibility(View.VISIBLE);
				holder.tvTeacher.setText(teacherName+"已审核通过");
				holder.tvTeacherTime.setVisibility(View.VISIBLE);
				holder.tvTeacherTime.setText("审批时间："+isAgreetime);
			}else if("2" == isAgree || "2".equals(isAgree)){
				holder.ivShenhe.setText("已拒绝");
				holder.ivShenhe.setBackground(holder.defaultBg);
				holder.tvTeacher.setVisibility(View.VISIBLE);
				holder.tvTeacher.setText(teacherName+"已拒绝");
				holder.tvTeacherTime.setVisibility(View.VISIBLE);
				holder.tvTeacherTime.setText("审批时间："+isAgreetime);
			}else{
				holder.ivShenhe.setText("待审核");
				holder.ivShenhe.setBackground(holder.defaultBg);
				holder.tvTeacher.setVisibility(View.GONE);
				holder.tvTeacherTime.setVisibility(View.GONE);
			}

			return v;
		}
	}
}
