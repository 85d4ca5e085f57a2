/*
 * Loads today's pending items for the current child from the server, lists them, and lets the user
 * agree to or refuse one through a popup. onAttach stores the activity, onCreate reads the
 * identity values, and onViewCreated creates the adapter. onActivityCreated then starts the first
 * fetch, so the view objects exist before the response arrives. The fetched rows are kept in list
 * and handed to the adapter. The popups look up a row by its position in list, take its waitsendID
 * and send isagree "1" for agree or "2" for refuse. A successful decision sends a refresh
 * broadcast and fetches the list again.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zalveno.ztkid.net.request.GetAgentNowRequest;
import com.zalveno.ztkid.net.request.SendAgentAgreeRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") public class AgentNowFragment extends Fragment {

	public final static String TAG = "AgentNowFragment";

	/**
	 * These identity values are read once in onCreate and passed unchanged to every request;
	 * timeSpan is also taken once there, so later requests reuse the same value.
	 */
	private String userid;
	private String kidid;
	private String schoolid;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String mobileSerialNum;

	/**
	 * Holds the rows from the last successful fetch and is replaced on each reload. The popup
	 * actions index into it by row position, so it must stay the same list that the adapter shows.
	 */
	private List<Map> list;

	/**
	 * The instance handed out by setFragment; onDestroy clears it only while it still points to
	 * the destroyed fragment.
	 */
	private static AgentNowFragment agentNowFragment = null;
	/**
	 * Set in onAttach; onCreate builds SpUtil from it, so it relies on onAttach having run first.
	 */
	protected Activity mActivity;

	private DisplayImageOptions options; //显示图像设置
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ListView lv_agent_now;
	private ViewStub stubView;
	private View emptyView;
	protected SpUtil sp;

	/**
	 * Created in onViewCreated and filled by the fetch callback, which runs only after
	 * onActivityCreated has started the request.
	 */
	AgentNow myAdapter;

	@Override
	@SuppressLint("NewApi") public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.mActivity = activity;
	}

	/**
	 * Every call after the first returns the same shared instance until it is destroyed; the lock
	 * keeps two first callers from both creating one.
	 */
	public static Fragment setFragment() {
		if (agentNowFragment == null) {
			synchronized (AgentNowFragment.class) {
				if (agentNowFragment == null) {
					agentNowFragment = new AgentNowFragment();
				}
			}
		}
		return agentNowFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agent_now, container, false);

		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = new SpUtil(mActivity);
		// The row tag comes from VAULE_KID, falling back to the VALUE_TAG value and then to 0. For
		// example, if VALUE_TAG holds 2 and VAULE_KID is unset, tag is 2 and the keys read are
		// VAULE_FAMILYID + "2" and so on; a missing value becomes "".
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);// 当前
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);// 切换
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		// appType, appKey and timeSpan come from DataRequestManager rather than from preferences,
		// and all requests below use them.
		DataRequestManager dataRequest=new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();


		// These options are shared by both image loads in the adapter. One placeholder covers
		// loading, empty URI and failure. RGB_565 stores 2 bytes per pixel instead of the 4 of
		// ARGB_8888, and a corner radius of 0 leaves the corners square.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_img) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_img) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_img) //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared reference is cleared only if it is still this fragment, so a newer instance
		// made by setFragment is not dropped when an older one is destroyed.
		synchronized (AgentNowFragment.class) {
			if (agentNowFragment == this) {
				agentNowFragment = null;
			}
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		lv_agent_now = (ListView) view.findViewById(R.id.lv_agent_now);
		myAdapter = new AgentNow(mActivity);
		// The stub is kept so that showErrorView or hintErrorView can inflate it once, on the
		// first response.
		stubView = (ViewStub) view.findViewById(R.id.emptyView);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	///请求-------------------
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetch starts here, after onViewCreated has set lv_agent_now and myAdapter, which the
		// callback uses.
		getAgentData();

	}

	/**
	 * Sends the pending-list request; the parsed result goes down one of three paths. A non-empty
	 * list fills the adapter and shows the ListView, an empty list shows the empty view, and a
	 * failure result shows a toast and leaves the views as they were. An exception while handling
	 * the response is printed and dropped.
	 */
	private void getAgentData() {
		new HttpRequestMethod(mActivity, new GetAgentNowRequest(userid, kidid, schoolid, appType, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
							if (Apn.isSuccess(resultMap)) {
								// list is replaced before the size check, so popup indexes refer
								// to the newest data even when it is empty.
								list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("waitsendListToday"));

								if (list.size() > 0) {
									myAdapter.setData(list);

									// Setting the adapter again on every reload makes the ListView
									// rebuild its rows from the new data.
									lv_agent_now.setAdapter(myAdapter);
									hintErrorView();
								} else {
									showErrorView();
								}

							} else {
								Tip.tipshort(mActivity, "获取待处理列表表失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	/**
	 * index is the row position in list. Agree and refuse each send SendAgentAgreeRequest, and the
	 * cancel item only closes the popup.
	 */
	public void PopWindow(View view, final Integer index) {
		PopWindow popWindow = new PopWindow.Builder(mActivity).setStyle(PopWindow.PopWindowStyle.PopUp)
				.addItemAction(new PopItemAction(getResources().getString(R.string.pop_Agree), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@Override
					public void onClick() {

						// The id is looked up when the item is clicked, not when the popup opens,
						// so a reload in between changes which row index points to.
						String photoID = MapUtil.getValueStr(list.get(index), "waitsendID");
						String isagree = "1";

						new HttpRequestMethod(mActivity, new SendAgentAgreeRequest(userid, kidid, schoolid, appType, photoID, isagree, appKey,
								timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
							@Override
							public void isdone(String obj) {
								Map resultMap = JSONUtils.fromJson(obj, Map.class);
								try {
									if (Apn.isSuccess(resultMap)) {
										Tip.tipshort(mActivity, "已同意");
										Intent intent = new Intent();
										intent.setAction("refresh.agentdone.fragment");
										// On success, any receiver registered for this action is
										// told to refresh. getAgentData then reloads this list,
										// which drops the handled item if the server no longer
										// returns it.
										mActivity.sendBroadcast(intent);
										getAgentData();
									} else {
										Tip.tipshort(mActivity, "已同意点击失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				})).addItemAction(new PopItemAction(getResources().getString(R.string.pop_Refuse), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
					@Override
					public void onClick() {
						String photoID = MapUtil.getValueStr(list.get(index), "waitsendID");
						String isagree = "2";
						new HttpRequestMethod(mActivity, new SendAgentAgreeRequest(userid, kidid, schoolid, appType, photoID, isagree, appKey,
								timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
							@Override
							public void isdone(String obj) {
								// Same flow as agree with isagree "2"; only the toast texts
								// differ.
								Map resultMap = JSONUtils.fromJson(obj, Map.class);
								try {
									if (Apn.isSuccess(resultMap)) {
										Tip.tipshort(mActivity, "已拒绝");
										Intent intent = new Intent();
										intent.setAction("refresh.agentdone.fragment");
										mActivity.sendBroadcast(intent);
										getAgentData();
									} else {
										Tip.tipshort(mActivity, "已拒绝点击失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();

					}
				})).addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel)).create();
		popWindow.show();
	}

	@SuppressLint("NewApi") public void onDestroyView() {
		super.onDestroyView();

	}
	///请求-------------------

	//// -------视图展示相关------
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, final Integer index) {
			View view = View.inflate(mContext, R.layout.item_new_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background, together with focusable and outside-touchable, lets a touch
			// outside or the back key dismiss the window.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			// Touches that no button consumes reach this root listener, which closes the popup.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return true;
				}
			});
			update();
			// The layout's first two buttons are relabelled as agree and refuse; the third keeps
			// its text and only dismisses.
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("同意");
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText("拒绝");
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup closes before the request starts, so it closes whether or not the
					// request succeeds.
					dismiss();
					String photoID = MapUtil.getValueStr(list.get(index), "waitsendID");
					String isagree = "1";

					new HttpRequestMethod(mActivity, new SendAgentAgreeRequest(userid, kidid, schoolid, appType, photoID, isagree, appKey,
							timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
						@Override
						public void isdone(String obj) {
							Map resultMap = JSONUtils.fromJson(obj, Map.class);
							try {
								if (Apn.isSuccess(resultMap)) {
									Tip.tipshort(mActivity, "已同意");
									Intent intent = new Intent();
									intent.setAction("refresh.agentdone.fragment");
									mActivity.sendBroadcast(intent);
									getAgentData();
								} else {
									Tip.tipshort(mActivity, "已同意点击失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}

			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					String photoID = MapUtil.getValueStr(list.get(index), "waitsendID");
					String isagree = "2";
					new HttpRequestMethod(mActivity, new SendAgentAgreeRequest(userid, kidid, schoolid, appType, photoID, isagree, appKey,
							timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
						@Override
						public void isdone(String obj) {
							Map resultMap = JSONUtils.fromJson(obj, Map.class);
							try {
								if (Apn.isSuccess(resultMap)) {
									Tip.tipshort(mActivity, "已拒绝");
									Intent intent = new Intent();
									intent.setAction("refresh.agentdone.fragment");
									mActivity.sendBroadcast(intent);
									getAgentData();
								} else {
									Tip.tipshort(mActivity, "已拒绝点击失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}


	/**
	 * Caches one row's child views in the row's tag, so a reused row skips findViewById.
	 */
	class ViewHolder {

		CircleImageView teacherPhoto;
		TextView teacherName;
		TextView teacherTime;
		ImageView agentPhoto;
		Button btnShenhe;
	}

	class AgentNow extends ItemAdapter {

		public AgentNow(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder viewHolder;
			if (view == null) {

				view = inflater.inflate(R.layout.class_agent_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.teacherPhoto = (CircleImageView) view.findViewById(R.id.iv_teacher_touxiang);
				viewHolder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
				viewHolder.teacherTime = (TextView) view.findViewById(R.id.tv_teacher_time);
				viewHolder.agentPhoto = (ImageView) view.findViewById(R.id.iv_agent_photo);
				viewHolder.btnShenhe = (Button) view.findViewById(R.id.iv_shenhe);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 复用的行也要记录当前位置
			viewHolder.btnShenhe.setTag(position);

			String teacherUrl = MapUtil.getValueStr(datas.get(position), "teacherPhoto");
			imageLoader.displayImage("" + teacherUrl, viewHolder.teacherPhoto, options);

			viewHolder.teacherName.setText(MapUtil.getValueStr(datas.get(position), "teacherName"));
			viewHolder.teacherTime.setText(MapUtil.getValueStr(datas.get(position), "PunchTime"));

			//打卡拍照
			String agnetUrl = MapUtil.getValueStr(datas.get(position), "PunchPhoto");
			imageLoader.displayImage("" + agnetUrl, viewHolder.agentPhoto, options);

			// Only rows whose isconcact is "1" open the popup. Other rows get a null listener, so
			// a reused row does not keep the listener from an earlier position.
			String isconcact = MapUtil.getValueStr(datas.get(position), "isconcact");

			if ("1".equals(isconcact)) {
				viewHolder.btnShenhe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is read from the button's tag when it is clicked, so it is the
						// position the row shows now.
						int index = (Integer) v.getTag();
						PopWindow(viewHolder.btnShenhe, index);
					}
				});
			} else {
				viewHolder.btnShenhe.setOnClickListener(null);
			}
			return view;
		}
	}

	/**
	 * ViewStub.inflate works only once, so the inflated view is kept in emptyView. Its text is set
	 * each time it is shown.
	 */
	private void showErrorView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无待处理内容！");
		emptyView.setVisibility(View.VISIBLE);
		lv_agent_now.setVisibility(View.GONE);

	}

	/**
	 * Inflates the stub if needed even when hiding it, so emptyView exists for later calls, then
	 * shows the ListView in its place.
	 */
	private void hintErrorView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		lv_agent_now.setVisibility(View.VISIBLE);

	}

	///视图展示相关-------------------

}
