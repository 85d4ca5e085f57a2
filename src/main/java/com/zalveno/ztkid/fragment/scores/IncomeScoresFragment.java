/*
 * Shows a paged, pull-to-refresh list of score detail rows for integralType "2", in the same way
 * as ExpenditureScoresFragment. onCreate loads the account ids from preferences and registers for
 * events, and onActivityCreated starts the first getData. onRefresh, onLoadMore and "date" events
 * each reload through getData. Each response must pass a requestCount check, so only the latest
 * request changes listItem, which AllPointsAdapter displays. setFragment hands out one static
 * instance, which onDestroy releases.
 */
package com.zalveno.ztkid.fragment.scores;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.fragment.BaseFragment;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetIntegralDetailRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.EventBusUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.MessageEvent;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomeScoresFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private static final String TAG = "IncomeScoresFragment";

	/**
	 * Static instance handed out by setFragment and reset to null in onDestroy.
	 */
	private static IncomeScoresFragment incomeScoresFragment;

	private ViewStub stubView;
	private View emptyView;
	private XListView xlistView;
	AllPointsAdapter myAdapter;
	/**
	 * Sent as integralType in every GetIntegralDetailRequest.
	 */
	private String integralType = "2";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String userid;
	private String schoolid;
	private String kidid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String mobileSerialNum;
	/**
	 * Rows from every page loaded so far; page 1 replaces them and later pages append to them.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	private int pagesize = 10;
	private int pagenum = 1;
	/**
	 * Raised by one on each getData call; a response handler acts only while its captured id still
	 * equals this value.
	 */
	private int requestCount;
	private String currentdate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments are read from this fragment itself, so they survive recreation by the framework.
		// A missing "date" leaves currentdate null in the request.
		Bundle bundle = getArguments();
		if (bundle != null) {
			currentdate = bundle.getString("date");
		}
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static Fragment setFragment() {
		// The instance is checked once without the lock and again inside it, so callers racing on
		// first use still get one shared instance.
		if (incomeScoresFragment == null) {
			synchronized (IncomeScoresFragment.class) {
				if (incomeScoresFragment == null) {
					incomeScoresFragment = new IncomeScoresFragment();
				}
			}
		}
		return incomeScoresFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The slot index comes from VALUE_TAG (default 0) and is replaced by VAULE_KID when that
		// key is stored; it suffixes the id keys, e.g. VALUE_SCHOOLID + "1" for slot 1. A missing
		// id becomes an empty string.
		value_tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + value_tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + value_tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + value_tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequestManager = new DataRequestManager();
		appType = dataRequestManager.getAppType();
		appKey = dataRequestManager.getAppKey();
		timeSpan = dataRequestManager.getTimeSpan();
		// Month picks in MyScoresActivity arrive as "date" events, as in AllScoresFragment.
		EventBusUtil.register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent messageEvent) {
		// Only "date" messages act; they set the new month and reload from page 1 so that old rows
		// are replaced.
		if ("date".equals(messageEvent.getMsg())) {
			currentdate = messageEvent.getLevel().toString();
			pagenum = 1;
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusUtil.unregister(this);
		// Only this instance is cleared, so a replacement created before this callback stays
		// available to setFragment.
		if (incomeScoresFragment == this) {
			incomeScoresFragment = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_scores, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		xlistView = (XListView) view.findViewById(R.id.lv_school_news);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more is switched on only after a non-empty page arrives.
		xlistView.setPullLoadEnable(false);
		myAdapter = new AllPointsAdapter(mActivity);
		xlistView.setAdapter(myAdapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
			}
		});
        stubView = (ViewStub) view.findViewById(R.id.emptyView);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts once the view and adapter exist, since the response handler writes
		// to both.
		getData();
	}

	private void getData() {
		// Each call takes a new id, which the handler compares with requestCount to tell whether
		// this request is still the newest.
		final int requestId = ++requestCount;
		new HttpRequestMethod(mActivity, new GetIntegralDetailRequest(userid, kidid, schoolid, appType, integralType, currentdate, pagenum, pagesize,
				appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				// A superseded response returns before parsing, without stopping the refresh
				// header or the load-more footer.
				if (requestId != requestCount) {
					return;
				}
				Map resultMap = (Map) JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				// Status "-11" shows the sign dialog, and the success check below still runs
				// afterwards.
				if ("-11".equals(status)) {
					UIManger.signDialog(mActivity, resultMap);
				}
				try {
					if (Apn.isSuccess(resultMap)) {
						List<Map> kidResolveDevice = (List<Map>) resultMap
								.get("integralDetail");
						kidResolveDevice = MapUtil
								.getSafeMapWhenInteger(kidResolveDevice);
						// An empty page turns off load-more, and an empty first page also clears the
						// rows.
						if (kidResolveDevice.size() > 0) {
							// A current response means pagenum has not changed since the request,
							// because every change to it is followed by a new getData call.
							if (pagenum == 1) {
								listItem.clear();
								listItem.addAll(kidResolveDevice);
							} else {
								listItem.addAll(kidResolveDevice);
							}
							xlistView.setPullLoadEnable(true);
							xlistView.setPullRefreshEnable(true);
							myAdapter.setData(listItem);
						} else {
							xlistView.setPullLoadEnable(false);
							if (pagenum == 1) {
								listItem.clear();
							}
						}

						// Page 1 invalidates the adapter and ends the pull-down refresh, while
						// later pages notify a change and end the footer; the refresh label then
						// shows the current time.
						if (pagenum == 1) {
							myAdapter.notifyDataSetInvalidated();
							xlistView.stopRefresh();
						} else {
							myAdapter.notifyDataSetChanged();
							xlistView.stopLoadMore();
						}
						String time = DateUtil.getCurrentDateTime();
						xlistView.setRefreshTime(time);

					} else {
						Tip.tipshort(mActivity, "\u83b7\u53d6\u79ef\u5206\u660e\u7ec6\u5931\u8d25");
						if (pagenum == 1) {
							xlistView.stopRefresh();
						} else {
							// A failed later page steps pagenum back, e.g. from 4 to 3, so the
							// next load-more asks for page 4 again.
							pagenum = pagenum - 1;
							xlistView.stopLoadMore();
						}
					}
				} catch (Exception e) {
					// Exceptions from reading the result, such as a ClassCastException when
					// integralDetail is not a list, are printed and dropped without a tip.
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
		pagenum = pagenum + 1;
		getData();
	}

	/**
	 * Row adapter fed by setData(listItem); each recycled view keeps its ViewHolder in its tag, so
	 * findViewById runs once per inflated row.
	 */
	class AllPointsAdapter extends ItemAdapter {

		public AllPointsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.myscores_list_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) view
						.findViewById(R.id.iv_school_news_list_item_photo);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_add = (TextView) view.findViewById(R.id.tv_add);
				holder.tv_balance = (TextView) view.findViewById(R.id.tv_balance);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Puts createTime into tv_date and sumScore into tv_add.
			Map value = datas.get(position);
			// 时间
			String createTime = MapUtil.getValueStr(value, "createTime");
			String name = MapUtil.getValueStr(value, "taskName");
			String photoUrl = MapUtil.getValueStr(value, "goodsCoverUrl");
			String add = MapUtil.getValueStr(value, "sumScore");
			String price = MapUtil.getValueStr(value, "integralScore");
			holder.tv_date.setText(createTime);
			holder.tv_add.setText(add);

			return view;
		}

	}

	class ViewHolder {
		ImageView photo;
		TextView tv_name;
		TextView tv_date;
		TextView tv_add;
		TextView tv_balance;
	}

	@Override
	public String getFragmentName() {
		// Returns TAG as this fragment's name.
		return TAG;
	}

}
