/*
 * Shows a family's outstanding tuition charges in a pull-to-refresh list, five rows per page, and
 * opens a detail screen or the payment-record screen on tap. Account, kid and school ids come from
 * preferences in onCreate, which relies on mActivity having been set in onAttach. onResume,
 * onRefresh, onLoadMore and the "refresh.jiaofe.fragment" broadcast each set pagenum and call
 * getJiaofeiData, whose callback fills the shared listItem and the adapter. A reply whose page no
 * longer matches pagenum is dropped.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.TuitionAssistantDetailActivity;
import com.zalveno.ztkid.activity.TuitionAssistantNotesActivity;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTuitionRequest;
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
public class JiaofeiFragment extends Fragment implements XListView.IXListViewListener {
	
	public static final String TAG = "JiaofeiFragment";
	/**
	 * Holds the instance handed out by setFragment; onDestroy clears it only when it still points
	 * at the instance being destroyed, so a newer instance is kept.
	 */
	private static JiaofeiFragment jiaofeiFragment = null;
	protected Activity mActivity;
	protected SpUtil sp;
	/**
	 * Filled once in onCreate from preferences and sent with every request.
	 */
	private String userid, kidid, schoolid;
	private XListView xlistView;
	JiaofeiAdapter myAdapter;
	private LinearLayout llNotes;
	private TextView tvNotes;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Rows of all pages loaded so far, in load order; item clicks index into it, so it must stay
	 * aligned with the adapter's rows.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	private int pagesize = 5;
	/**
	 * Current page, starting at 1; page 1 replaces the list and any higher page appends to it.
	 */
	private int pagenum = 1;
	private int chargeType = 3;
	private int chargeStatus = 2;
	private String appKey;
	private String appType;
	private String timeSpan;
	private String mobileSerialNum;
	/**
	 * Payment types from the latest successful response, passed to the detail screen on item
	 * click; null until a reply arrives.
	 */
	private List<Map> paytypeList;
	private TextView tvNoData;
	private ImageView ivNoData;

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh.jiaofe.fragment");
		// The receiver is registered on the host activity here and removed in onDetach.
		activity.registerReceiver(msgReceiver, filter);
	}

	/**
	 * Lazily creates one shared instance, and every call returns that same object until it is destroyed.
	 */
	public static Fragment setFragment() {
		if (jiaofeiFragment == null) {
			synchronized (JiaofeiFragment.class) {
				if (jiaofeiFragment == null) {
					jiaofeiFragment = new JiaofeiFragment();
				}
			}
		}
		return jiaofeiFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jiaofei, container,
				false);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		// The stored kid index defaults to the VALUE_TAG value and is appended to each key, so
		// with index 2 the family id is read from the VAULE_FAMILYID key followed by "2". Missing
		// entries fall back to empty strings.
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
		// Loading, empty-URI and failed images all show the same default head; a radius of 0
		// leaves the corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man)
				.showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jiaofeiFragment == this) {
			jiaofeiFragment = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);

		xlistView = (XListView) view.findViewById(R.id.lv_jiaofei);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Loading more stays off until a page with rows arrives.
		xlistView.setPullLoadEnable(false);
		myAdapter = new JiaofeiAdapter(mActivity);

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String from = "weijiaofei";
				// 跳转至详情
				if (position >= 1) {
					TuitionAssistantDetailActivity.lanuch(mActivity,
							listItem.get(position - 1), from, paytypeList);
				}

			}
		});

		llNotes = (LinearLayout) view.findViewById(R.id.ll_look_tuiton_notes);
		tvNotes = (TextView) view.findViewById(R.id.tv_look_tuiton_notes);
		tvNotes.setText("查看交费记录");
		llNotes.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View arg0) {
				// 跳转到交费记录页面
				Intent intent = new Intent(mActivity, TuitionAssistantNotesActivity.class);
				intent.putExtra("from", "jiaofei");
				startActivity(intent);
			}
		});
		ivNoData = (ImageView) view.findViewById(R.id.iv_tuition_nodata);
		tvNoData = (TextView) view.findViewById(R.id.tv_tuition_nodata);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches on every resume from page 1.
		pagenum = 1;
		getJiaofeiData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onRefresh() {
		pagenum = 1;
		getJiaofeiData();
	}

	@Override
	public void onLoadMore() {
		pagenum = pagenum + 1;
		getJiaofeiData();
	}

	/**
	 * 获取缴费信息数据
	 */
	private void getJiaofeiData() {
		// Captured so the callback can tell whether pagenum moved while the request was in flight,
		// for example a refresh resetting it to 1 while page 3 was loading.
		final int requestPage = pagenum;
		new HttpRequestMethod(mActivity, new GetTuitionRequest(userid, kidid,
				schoolid, appType, chargeType, chargeStatus, pagenum, pagesize,
				appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						if (requestPage != pagenum) {
							// The page changed since this request was sent, so its rows are dropped.
							if (requestPage > 1) {
								xlistView.stopLoadMore();
							} else {
								xlistView.stopRefresh();
							}
							return;
						}
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
							if (Apn.isSuccess(resultMap)) {
								// The "paytypeList" entry carries the payment types and the "shou"
								// entry carries this page's charge rows.
								paytypeList = MapUtil
										.getSafeMapWhenInteger((List) resultMap
												.get("paytypeList"));
								List<Map> list1 = MapUtil
										.getSafeMapWhenInteger((List) resultMap
												.get("shou"));

								// A non-empty page replaces the list when pagenum is 1, hiding the
								// no-data views, and is appended otherwise. Example: with pagesize
								// 5, after page 2 the list holds up to 10 rows.
								if (list1.size() > 0) {
									if (pagenum == 1) {

										listItem.clear();

										listItem.addAll(list1);
										ivNoData.setVisibility(View.GONE);
										tvNoData.setVisibility(View.GONE);
									} else {
										listItem.addAll(list1);
									}
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									// 加数据
									myAdapter.setData(listItem);
									if (pagenum == 1) {
										// The adapter is attached again only on page 1; appended
										// pages just notify it below.
										xlistView.setAdapter(myAdapter);
									}
								} else {
									// An empty first page clears the list and shows the no-data
									// image and text, while an empty later page only shows a
									// toast.
									if (pagenum == 1) {
										listItem.clear();
										myAdapter.setData(listItem);
										xlistView.setAdapter(myAdapter);
										ivNoData.setVisibility(View.VISIBLE);
										tvNoData.setVisibility(View.VISIBLE);
									} else {
										Tip.tipshort(mActivity, "暂无更多内容");
									}
									// With no rows there is nothing further to fetch, so load-more
									// stays off until a non-empty page turns it back on.
									xlistView.setPullLoadEnable(false);
								}

								// Page 1 invalidates the whole list and ends the refresh spinner;
								// later pages report a change and end the load-more footer.
								if (pagenum == 1) {
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
								}
								String refreshTime = DateUtil
										.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);

							} else {
								Tip.tipshort(mActivity, "获取交费列表失败");
								// On a failed page above 1, pagenum is stepped back so the next
								// load-more asks for the same page again. Example: failing page 3
								// leaves pagenum at 2, and the next onLoadMore requests 3.
								if (pagenum == 1) {
									xlistView.stopRefresh();
								} else {
									pagenum = pagenum - 1;
									xlistView.stopLoadMore();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, true).start();
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Clears the rows and restarts from page 1 whenever the refresh broadcast arrives.
				pagenum = 1;
				listItem.clear();
				getJiaofeiData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters from getActivity(), the activity the receiver was registered on in onAttach,
		// which the fragment still holds while onDetach runs.
		getActivity().unregisterReceiver(msgReceiver);
	}

	/**
	 * Binds each row of the inherited data list to a photo, the kid name followed by "账单", the
	 * charge amount followed by "元", and a fixed "在线交费" label.
	 */
	class JiaofeiAdapter extends ItemAdapter {

		public JiaofeiAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder viewHolder = null;
			// A recycled row already holds its ViewHolder in its tag, so the view lookups run only
			// for newly inflated rows.
			if (view == null) {
				view = inflater.inflate(R.layout.jiaofei_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.kidPhoto = (CircleImageView) view
						.findViewById(R.id.iv_jiaofei_list_item_photo);
				viewHolder.kidName = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_name);
				viewHolder.money = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_money);
				viewHolder.type = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_type);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			String url = MapUtil.getValueStr(datas.get(position), "Photo");
			imageLoader.displayImage("" + url, viewHolder.kidPhoto, options);
			viewHolder.kidName
					.setText(MapUtil.getValueStr(datas.get(position), "KidName")
							+ "账单");
			String money = MapUtil.getValueStr(datas.get(position), "Charge");
			viewHolder.money.setText(money + "元");
			viewHolder.type.setText("在线交费");
			return view;
		}

	}

	/**
	 * Caches a row's four views so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		CircleImageView kidPhoto;
		TextView kidName;
		TextView money;
		TextView type;
	}

}
