/*
 * Shows a paged, pull-to-refresh list of expired pick-up records for the child selected in shared
 * preferences, with a photo, name and time on each row. Lifecycle callbacks set up in order: the
 * activity reference from onAttach, then the ids and request credentials in onCreate, then the
 * list and adapter in onViewCreated, then the first fetch in onActivityCreated. Each fetch comes
 * back in a callback that checks the page it asked for against the current page number, then
 * either replaces or extends the shared listItem and hands it to the inner adapter. A lazily
 * created single instance is handed out by setFragment and released when that instance is
 * destroyed.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalveno.ztkid.net.request.GetAgentOverRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AgentOverFragment extends Fragment implements
		XListView.IXListViewListener {

	private XListView xlistView;
	protected Activity mActivity;
	public static final String TAG = "AgentOverFragment";
	AgentDone myAdapter;
	/**
	 * Shared instance returned by setFragment and cleared in onDestroy.
	 */
	private static AgentOverFragment overFragment;
	private ViewStub stubView;
	private View emptyView;
	/**
	 * Request credentials taken once from DataRequestManager in onCreate and sent with every page
	 * request.
	 */
	private String appType, appKey,timeSpan;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private String userid, kidid, schoolid,mobileSerialNum;
	/**
	 * Rows loaded so far across all pages; page 1 replaces it and later pages append to it.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();

	protected SpUtil sp;
	/**
	 * Rows requested per page, so page 3 asks for rows 11 to 15.
	 */
	private int pagesize = 5;
	private int pagenum = 1;
	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * The null check is repeated inside the lock, so two callers racing past the first check still
	 * create only one instance.
	 */
	public static Fragment setFragment() {
		if (overFragment == null) {
			synchronized (AgentOverFragment.class) {
				if (overFragment == null) {
					overFragment = new AgentOverFragment();
				}
			}
		}
		return overFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agent_done, container,
				false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here because onAttach runs before onCreate.
		sp = new SpUtil(mActivity);
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// When no kid index is stored, the stored VALUE_TAG index is used, and it is 0 if that is
		// missing too; the index is appended to each key below, so each kid keeps its own ids.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		// Rows show the default image while loading, for an empty address and on failure; RGB_565
		// uses two bytes per pixel instead of four, and a corner radius of 0 leaves corners
		// square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img)
				.showImageOnFail(R.mipmap.default_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance only when it still points at this fragment, so a newer
		// instance is left alone.
		if (overFragment == this) {
			overFragment = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		xlistView = (XListView) view.findViewById(R.id.lv_agent_done);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Loading more stays off until a non-empty page arrives.
		xlistView.setPullLoadEnable(false);
		myAdapter = new AgentDone(mActivity);
		xlistView.setAdapter(myAdapter);
		stubView = (ViewStub) view.findViewById(R.id.emptyView);
		// A new layout brings a new, uninflated stub, so any view inflated from an earlier stub is
		// dropped.
		emptyView = null;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first fetch runs here, after onViewCreated has set up xlistView, which the callback
		// uses.
		getAgentData();
	}

	@Override
	public void onRefresh() {
		this.pagenum = 1;
		getAgentData();
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request and is not reduced if that page comes back
		// empty. An error status from the server reduces it again.
		this.pagenum++;
		getAgentData();
	}

	private void getAgentData() {
		// The requested page is captured so the callback can tell whether pagenum has moved on
		// while the request was running.
		final int page = pagenum;
		// 代接送已过期列表
		new HttpRequestMethod(mActivity,
				new GetAgentOverRequest(userid, kidid, schoolid, appType, pagenum,
						pagesize, appKey,timeSpan,mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						// A later page whose number no longer matches, for example page 2 arriving
						// after a refresh set pagenum back to 1, is dropped.
						if (page > 1 && page != pagenum) {
							xlistView.stopLoadMore();
							return;
						}
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
							if (Apn.isSuccess(resultMap)) {

								List<Map> list = MapUtil
										.getSafeMapWhenInteger((List) resultMap
												.get("waitsendListOverdue"));
								if (list.size() > 0) {

									if (page == 1) {
										listItem.clear();
										listItem.addAll(list);
									} else {
										listItem.addAll(list);
									}
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
								} else {
									// For page 1 the empty view stays up; for a later page
									// hintErrorView below hides it again at once, so an empty page
									// 3 keeps the list visible and only stops further loading.
									xlistView.setPullLoadEnable(false);
									showErrorView();
								}
								if (page == 1) {
									// Page 1 can replace every row, so the list is invalidated;
									// appended pages only need a change notice.
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil
										.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);
							} else { // 请求成功但是接口报错
								if (page == 1) {
									xlistView.stopRefresh();
								} else {
									// Going back one page means the next pull retries the failed
									// page: a failure on page 3 sets pagenum to 2, and the next
									// onLoadMore asks for 3 again.
									if (page == pagenum) {
										pagenum--;
									}
									xlistView.stopLoadMore();
								}
								Tip.tipshort(mActivity, "获取代接送已过期列表失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true).start();
	}

	private void showErrorView() {
		// A ViewStub can be inflated only once, so the inflated view is kept and reused. The empty
		// text is set on every call.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无已过期内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}

	private void hintErrorView() {
		// Inflating here too lets it be called before showErrorView has ever run.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds a row's child views so they are looked up once per inflated row and reused when the
	 * row is recycled.
	 */
	class ViewHolder {
		CircleImageView teacherPhoto;
		TextView teacherName;
		TextView teacherTime;
		ImageView agentPhoto;
		LinearLayout ll_two;
	}

	/**
	 * Draws each row from the inherited datas list that setData fills with listItem.
	 */
	class AgentDone extends ItemAdapter {

		public AgentDone(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = inflater
						.inflate(R.layout.class_agent_done_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.teacherPhoto = (CircleImageView) view
						.findViewById(R.id.iv_teacher_touxiang);
				viewHolder.teacherName = (TextView) view
						.findViewById(R.id.tv_teacher_name);
				viewHolder.teacherTime = (TextView) view
						.findViewById(R.id.tv_teacher_time);
				viewHolder.agentPhoto = (ImageView) view
						.findViewById(R.id.iv_agent_photo);
				viewHolder.ll_two = (LinearLayout) view
						.findViewById(R.id.ll_two);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			System.out.println("代接送已过期datas.get(position)+++++++++++++++++++++++++++++"+datas.get(position));
			String teacherUrl = MapUtil
					.getValueStr(datas.get(position), "teacherPhoto");
			// Concatenating with an empty string passes a String even when the value is null, in
			// which case the text is "null".
			imageLoader.displayImage("" + teacherUrl,
					viewHolder.teacherPhoto, options);
			viewHolder.teacherName.setText(MapUtil.getValueStr(
					datas.get(position), "teacherName"));
			viewHolder.teacherTime.setText(MapUtil.getValueStr(
					datas.get(position), "PunchTime"));
			String agnetUrl = MapUtil.getValueStr(datas.get(position),
					"PunchPhoto");
			imageLoader.displayImage("" + agnetUrl,
					viewHolder.agentPhoto, options);
			// Set on every bind so a recycled row always shows this section.
			viewHolder.ll_two.setVisibility(View.VISIBLE);
			return view;
		}
	}
}
