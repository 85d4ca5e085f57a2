package com.zalveno.ztkid.fragment.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.fragment.BaseFragment;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetClassGroupListRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 资讯: the family's chat groups from GET_GROUP_LIST. A tap opens the group (UIManger.startGroup).
 * It clears every group's chat history on "clear.chat.newsfragment" and tells MainActivity the
 * unread state through "setting.mainActivity.unread" (extra "unRead": the number of groups with
 * unread messages, "" for none).
 *
 * GET_GROUP_LIST answer read here (besides status):
 *   data: [{groupId (RongIM group target id), groupName, photoUrl, unReadCount}]
 */
@SuppressLint("NewApi")
public class NewsFragment extends BaseFragment {

	public static final String TAG = "NewsFragment";

	private static NewsFragment newsFragment = null;

	private ListView lvGroup;
	private ViewStub stubView;
	private View emptyView;
	private GroupAdapter adapter;
	private ArrayList<Map> groupList = new ArrayList<Map>();
	/** The "unRead" value last sent; null until the first list arrives. */
	private String lastUnRead = null;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 单例模式
	 */
	public static NewsFragment setFragment() {
		synchronized (NewsFragment.class) {
			if (newsFragment == null) {
				newsFragment = new NewsFragment();
			}
		}
		return newsFragment;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("clear.chat.newsfragment");
		activity.registerReceiver(clearReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("refresh.headicon.classandgrowthFragment");
		activity.registerReceiver(kidReceiver, filter1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A tab page has nothing to go back to.
		view.findViewById(R.id.title_bar_back).setVisibility(View.GONE);
		setTitleBar(view, getResources().getString(R.string.news_title));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man)
				.showImageOnFail(R.mipmap.head_man)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(90))
				.build();
		lvGroup = (ListView) view.findViewById(R.id.lv_group);
		stubView = (ViewStub) view.findViewById(R.id.emptyView);
		emptyView = null;
		adapter = new GroupAdapter(mActivity);
		adapter.setData(groupList);
		lvGroup.setAdapter(adapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UIManger.startGroup(mActivity, MapUtil.getValueStr(groupList.get(position), "groupId"));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs on return from a group, so the unread state follows what was read there.
		getGroupList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsFragment == this) {
			newsFragment = null;
		}
	}

	@Override
	public void onDetach() {
		mActivity.unregisterReceiver(clearReceiver);
		mActivity.unregisterReceiver(kidReceiver);
		super.onDetach();
	}

	/**
	 * 群组列表
	 */
	private void getGroupList() {
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		String mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		new HttpRequestMethod(mActivity, new GetClassGroupListRequest(userid, schoolid, kidid,
				dataRequest.getAppType(), dataRequest.getAppKey(), dataRequest.getTimeSpan(),
				mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				if (Apn.isSuccess(resultMap)) {
					groupList.clear();
					groupList.addAll(MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data")));
					adapter.notifyDataSetChanged();
					if (groupList.size() > 0) {
						hintErrorView();
					} else {
						showErrorView();
					}
					sendUnRead();
				} else if ("-11".equals(status)) {
					UIManger.signDialog(mActivity, resultMap);
				} else {
					Tip.tipshort(mActivity, "获取群组列表失败");
				}
			}
		}).start();
	}

	private static int unReadCount(Map group) {
		try {
			return Integer.parseInt(MapUtil.getValueStr(group, "unReadCount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sends the number of groups with unread messages ("" for none) when it differs from the
	 * value sent last.
	 */
	private void sendUnRead() {
		int count = 0;
		for (Map group : groupList) {
			if (unReadCount(group) > 0) {
				count++;
			}
		}
		String unRead = count > 0 ? String.valueOf(count) : "";
		if (!unRead.equals(lastUnRead)) {
			lastUnRead = unRead;
			Intent intent = new Intent();
			intent.setAction("setting.mainActivity.unread");
			intent.putExtra("unRead", unRead);
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * 清空全部聊天记录: deletes the messages of every listed group; the groups then have nothing
	 * unread.
	 */
	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final List<Map> groups = new ArrayList<Map>(groupList);
			if (groups.isEmpty()) {
				Tip.tipshort(mActivity, getString(R.string.ClearSuccessfully));
				return;
			}
			final int[] pending = {groups.size()};
			final boolean[] failed = {false};
			for (final Map group : groups) {
				RongIM.getInstance().deleteMessages(Conversation.ConversationType.GROUP,
						MapUtil.getValueStr(group, "groupId"), new RongIMClient.ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
								group.put("unReadCount", "0");
								done();
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								failed[0] = true;
								done();
							}

							private void done() {
								pending[0]--;
								if (pending[0] == 0) {
									adapter.notifyDataSetChanged();
									sendUnRead();
									Tip.tipshort(mActivity, getString(failed[0] ? R.string.ClearFailed : R.string.ClearSuccessfully));
								}
							}
						});
			}
		}
	};

	/** 切换宝贝: the groups of the new kid's class. */
	private BroadcastReceiver kidReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getGroupList();
		}
	};

	private void showErrorView() {
		// A ViewStub inflates only once; the inflated view is kept and reused.
		if (emptyView == null) {
			emptyView = stubView.inflate();
			((TextView) emptyView.findViewById(R.id.empty_text)).setText("当前还没有群组");
		}
		emptyView.setVisibility(View.VISIBLE);
		lvGroup.setVisibility(View.GONE);
	}

	private void hintErrorView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		lvGroup.setVisibility(View.VISIBLE);
	}

	class ViewHolder {
		ImageView ivPhoto;
		TextView tvName, tvUnRead;
	}

	class GroupAdapter extends ItemAdapter {
		public GroupAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.fragment_news_item, parent, false);
				holder = new ViewHolder();
				holder.ivPhoto = (ImageView) v.findViewById(R.id.iv_group_photo);
				holder.tvName = (TextView) v.findViewById(R.id.tv_group_name);
				holder.tvUnRead = (TextView) v.findViewById(R.id.tv_group_unread);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			Map group = datas.get(position);
			holder.tvName.setText(MapUtil.getValueStr(group, "groupName"));
			imageLoader.displayImage(MapUtil.getValueStr(group, "photoUrl"), holder.ivPhoto, options);
			int unRead = unReadCount(group);
			if (unRead > 0) {
				holder.tvUnRead.setVisibility(View.VISIBLE);
				holder.tvUnRead.setText(String.valueOf(unRead));
			} else {
				holder.tvUnRead.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
