/*
 * Shows the completed proxy pick-up records for the active kid as a paged, pull-to-refresh list.
 * The kid and school ids come from stored values in onCreate. getAgentData requests page pagenum
 * with pagesize 5, and the response either replaces the list (page 1) or appends to it. Refresh,
 * the refresh.agentdone.fragment broadcast and load-more all go through getAgentData, which drops
 * stale load-more replies and rolls back pagenum on failure. A ViewStub empty view is swapped with
 * the list when a page comes back empty. The AgentDone adapter binds teacher, punch photo and
 * parent details into each row.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zalveno.ztkid.net.request.GetAgentDoneRequest;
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
public class AgentDoneFragment extends Fragment implements XListView.IXListViewListener {
	public static final String TAG = "AgentDoneFragment";
	/**
	 * Holds the single shared instance handed out by setFragment; onDestroy clears it.
	 */
	private static AgentDoneFragment agentDoneFragment;
	protected Activity mActivity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	AgentDone myAdapter;
	private ArrayList<Map> listItem = new ArrayList<Map>();
	/**
	 * Every request asks for 5 records, and pagenum is the 1-based page that the next response
	 * belongs to.
	 */
	private int pagesize = 5;
	private int pagenum = 1;
	private View emptyView;
	private ViewStub stubView;
	private XListView xlistView;
	protected SpUtil sp;
	private String userid;
	private String schoolid;
	private String kidid;
	private String mobileSerialNum;
	private String appType;
	private String appKey;
	private String timeSpan;

	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is set here because onCreate needs it, and onAttach runs before onCreate.
		this.mActivity = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh.agentdone.fragment");
		// This registration is paired with the unregister in onDestroy, so the receiver stays
		// registered for the whole time the fragment is attached.
		activity.registerReceiver(msgReceiver, filter);
	}

	/**
	 * Uses double-checked locking: the unsynchronised null check skips the lock once the instance
	 * exists, and the second check stops two threads from both creating one.
	 */
	public static Fragment setFragment() {
		if (agentDoneFragment == null) {
			synchronized (AgentDoneFragment.class) {
				if (agentDoneFragment == null) {
					agentDoneFragment = new AgentDoneFragment();
				}
			}
		}
		return agentDoneFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agent_done, container, false);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// As in the kid dialog, VAULE_KID wins over VALUE_TAG when both are stored.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		// Loading, empty-URI and failed images all fall back to default_img. RGB_565 uses half the
		// memory of ARGB_8888 for each cached bitmap.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_img)
				.showImageForEmptyUri(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		xlistView = (XListView) view.findViewById(R.id.lv_agent_done);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more starts off and is turned on only after the first non-empty page.
		xlistView.setPullLoadEnable(false);
		myAdapter = new AgentDone(mActivity);
		xlistView.setAdapter(myAdapter);
		stubView = (ViewStub) view.findViewById(R.id.emptyView);
		// A new view hierarchy brings a new stub, so the empty view inflated for an earlier view
		// must not be reused.
		emptyView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAgentData();
	}

	@Override
	public void onRefresh() {
		pagenum = 1;
		getAgentData();
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		getAgentData();
	}

	private void getAgentData() {
		// Captures the page this request is for. The callback compares it with pagenum to tell
		// whether a newer request has started since.
		final int page = pagenum;
		new HttpRequestMethod(mActivity,
				new GetAgentDoneRequest(userid, kidid, schoolid, appType, pagenum, pagesize, appKey,
						timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String json) {
						// A load-more reply is dropped when pagenum has moved since it was sent.
						// For example, a reply for page 3 is ignored once a refresh has reset
						// pagenum to 1. Page-1 replies are never dropped.
						if (page > 1 && page != pagenum) {
							xlistView.stopLoadMore();
							return;
						}
						Map resultMap = JSONUtils.fromJson(json, Map.class);
						try {
							boolean isSuccess = Apn.isSuccess(resultMap);
							if (isSuccess) {
								List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("waitsendListDone"));
								if (list.size() > 0) {
									if (page == 1) {
										listItem.clear();
										listItem.addAll(list);
									} else {
										listItem.addAll(list);
									}
									// Any non-empty page turns load-more on, and only an empty
									// page turns it off.
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
									hintErrorView();
								} else {
									xlistView.setPullLoadEnable(false);
									// An empty page 1 shows the empty view. On later pages the
									// hintErrorView call below hides it again, so the rows already
									// loaded stay visible.
									showErrorView();
								}
								if (page == 1) {
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);
							} else {
								if (page == 1) {
									xlistView.stopRefresh();
								} else {
									if (page == pagenum) {
										// On failure, pagenum is rolled back only if it still
										// matches this page. For example, if page 3 fails, pagenum
										// returns to 2 and the next onLoadMore asks for page 3
										// again.
										pagenum--;
									}
									xlistView.stopLoadMore();
								}
								Tip.tipshort(mActivity, "获取代接送已完成列表失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true).start();
	}

	/**
	 * 广播接受者
	 * 接收消息 重新获取消息
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Resetting pagenum to 1 makes this a full reload that replaces the list instead
				// of appending to it.
				pagenum = 1;
				getAgentData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared instance is cleared only when it is this fragment, so a newer instance is not
		// lost when an older one is destroyed.
		if (agentDoneFragment == this) {
			agentDoneFragment = null;
		}
		// The receiver is unregistered through the same activity it was registered on in onAttach.
		mActivity.unregisterReceiver(msgReceiver);
	}
	private void showErrorView() {
		// A ViewStub inflates only once, so the inflated view is cached and reused. The text is
		// set each time the view is shown.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
		textView.setText("暂无已完成内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}

	private void hintErrorView() {
		// The stub is inflated here too, so emptyView exists to be hidden even if no empty page
		// has been seen yet.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Caches one row's views in the row's tag so that a recycled convertView skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		CircleImageView teacherPhoto;
		TextView teacherName;
		TextView teacherTime;
		ImageView agentPhoto;
		RelativeLayout rl_two;
		CircleImageView parentPhoto;
		TextView parentName;
		TextView parentTime;
	}

	/**
	 * Reads its rows from the inherited datas list that setData(listItem) supplies. Each element
	 * is a map whose keys are read in getView.
	 */
	class AgentDone extends ItemAdapter {

		public AgentDone(Context context) {
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.class_agent_done_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.teacherPhoto = (CircleImageView) view.findViewById(R.id.iv_teacher_touxiang);
				viewHolder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
				viewHolder.teacherTime = (TextView) view.findViewById(R.id.tv_teacher_time);
				viewHolder.agentPhoto = (ImageView) view.findViewById(R.id.iv_agent_photo);

				viewHolder.rl_two = (RelativeLayout) view.findViewById(R.id.rl_two);
				viewHolder.parentPhoto = (CircleImageView) view.findViewById(R.id.iv_parent_touxiang);
				viewHolder.parentName = (TextView) view.findViewById(R.id.tv_parent_name);
				viewHolder.parentTime = (TextView) view.findViewById(R.id.tv_parent_time);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			String teacherUrl = MapUtil.getValueStr(datas.get(position), "teacherPhoto");
			imageLoader.displayImage("" + teacherUrl, viewHolder.teacherPhoto, options);
			viewHolder.teacherName.setText(MapUtil.getValueStr(datas.get(position), "teacherName"));
			viewHolder.teacherTime.setText(MapUtil.getValueStr(datas.get(position), "PunchTime"));
			String agnetUrl = MapUtil.getValueStr(datas.get(position), "PunchPhoto");
			imageLoader.displayImage("" + agnetUrl, viewHolder.agentPhoto, options);
			// rl_two is reset to visible on every bind because recycled rows keep their earlier
			// state.
			viewHolder.rl_two.setVisibility(View.VISIBLE);
			String parentUrl = MapUtil.getValueStr(datas.get(position), "familyPhoto");
			imageLoader.displayImage("" + parentUrl, viewHolder.parentPhoto, options);
			String waitsendType = MapUtil.getValueStr(datas.get(position), "waitsendType");
			// A waitsendType of "1" shows the family name with a confirmed message. Any other
			// value, including a missing one, shows the declined message.
			if ("1".equals(waitsendType)) {
				viewHolder.parentName.setText(MapUtil.getValueStr(datas.get(position), "familyName") + "已确认代接");
			} else {
				viewHolder.parentName.setText(MapUtil.getValueStr(datas.get(position), "familyName") + "已拒绝代接");
			}
			viewHolder.parentTime.setText(MapUtil.getValueStr(datas.get(position), "doTime"));
			return view;
		}
	}
}
