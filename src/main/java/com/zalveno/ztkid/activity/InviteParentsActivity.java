/*
 * Shows the parents linked to the current kid, loaded again from the server each time the screen
 * resumes. initData reads the user, kid and school ids from preferences keyed by the selected kid,
 * along with the app values sent with the request. getData then sends GetInviteParentsRequest and
 * parses the JSON reply. On success it fills both listItem and the adapter, because a row click
 * looks up its map in listItem and passes it to ParentsDetailActivity. Status "-11" opens the sign
 * dialog instead, and the invite button opens InviteParentsDetailActivity.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.zalveno.ztkid.net.request.GetInviteParentsRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.ParentListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 邀请家长
 */
public class InviteParentsActivity extends CommonActivity {
	private final static String TAG = "InviteParentsActivity";

	private ParentListView xlistView;
	private ImageView ivBack;
	private Button btn_invite;

	private String userid;
	private String kidid;
	private String schoolid;

	private String appType;
	private String appKey;
	private String mobileSerialNum;
	private String timeSpan;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<Map> listItem = new ArrayList<Map>();

	private DisplayImageOptions options;

	InviteParentsAdapter myAdapter;

	/**
	 * Holds each row's views so a recycled row does not repeat its findViewById lookups.
	 */
	class ViewHolder {
		CircleImageView ivParentPhoto;
		TextView tvParentName;
		TextView tvParentTel;
	}

	class InviteParentsAdapter extends ItemAdapter {

		public InviteParentsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.invite_parents_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ivParentPhoto = (CircleImageView) convertView.findViewById(R.id.iv_mine);
				viewHolder.tvParentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
				viewHolder.tvParentTel = (TextView) convertView.findViewById(R.id.tv_parent_tel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String url = MapUtil.getValueStr(datas.get(position), "photoUrl");
			// Prefixing with "" turns a missing URL into a string before it reaches the loader;
			// with the options below, the default head image is then shown.
			imageLoader.displayImage("" + url, viewHolder.ivParentPhoto, options);
			viewHolder.tvParentName.setText(datas.get(position).get("nickName") + "("
					+ datas.get(position).get("name") + ")");
			viewHolder.tvParentTel.setText("" + datas.get(position).get("mobile"));
			return convertView;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_parents);
		this.initData();
		this.initActivity();
		// 头像的显示参数
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man)
				.showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void initData() {
		super.initData();
		// The selected kid's index comes from VAULE_KID, falling back to VALUE_TAG. Each per-kid
		// key has that index appended, so index 1 reads VAULE_FAMILYID + "1".
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		// These values are read once per activity instance, so every fetch made while the screen
		// is open sends the same timeSpan.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching here rather than in onCreate refreshes the list when the user comes back from
		// the detail or invite screens.
		this.getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		this.setBackTitleBarNoRight(getResources().getString(R.string.mine_inviteParents));
		ivBack = (ImageView) findViewById(R.id.title_bar_back);
		ivBack.setOnClickListener(this);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		btn_invite.setOnClickListener(this);
		xlistView = (ParentListView) findViewById(R.id.lv_invite_parents);
		// The adapter is created empty and attached to the list only after the first successful
		// response.
		myAdapter = new InviteParentsAdapter(getApplicationContext());
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					// listItem is filled in the same step as the adapter's data, so position picks
					// that row's map.
					ParentsDetailActivity.lanuch(InviteParentsActivity.this, InviteParentsActivity.this.listItem.get(position));
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			this.finish();
			break;
		case R.id.btn_invite:
			InviteParentsDetailActivity.lanuch(mContext, InviteParentsDetailActivity.class);
			break;
		}
	}

	private void getData() {
		HttpRequestMethod httpRequest = new HttpRequestMethod(this.mContext, new GetInviteParentsRequest(userid, kidid, schoolid,
				appType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

			@Override
			public void isdone(String obj) {
				// The status is read before the success check so the "-11" case can be detected.
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				try {
					if (Apn.isSuccess(resultMap)) {
						// listItem is cleared and refilled so it matches the adapter's data for
						// the click lookup.
						List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
						// Every successful result, empty or not, replaces the previous rows.
						if (list != null) {
							listItem.clear();
							listItem.addAll(list);
							myAdapter.setData(list);
							myAdapter.notifyDataSetChanged();
							// The adapter is attached again on every success, which also covers
							// the first response.
							xlistView.setAdapter(myAdapter);
						}
					} else if ("-11".equals(status)) {
						UIManger.signDialog(InviteParentsActivity.this.mContext, resultMap);
					} else {
						Tip.tipshort(mContext, "获取家长列表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The request is only built above; nothing is sent until start() is called.
		httpRequest.start();
	}

}
