/*
 * Shows the members of one group chat in three grids (family, teachers, principals) and manages
 * that group's do-not-disturb setting and local history through RongIM. initData reads ids from
 * shared preferences and the group targetid from the intent. initView wires the switch and reads
 * the current notification status. initActivity attaches an adapter to each of three backing lists
 * and sends the member request. When the response succeeds, its lists are copied into the backing
 * lists and the adapters are notified. Tapping a member opens a detail screen, and the
 * clear-history row asks for confirmation before deleting.
 */
package com.zalveno.ztkid.fragment.news.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.fragment.news.adapter.GroupParentListAdapter;
import com.zalveno.ztkid.fragment.news.adapter.MemberGardenAdapter;
import com.zalveno.ztkid.fragment.news.adapter.MemberParentrAdapter;
import com.zalveno.ztkid.fragment.news.adapter.MemberTeacherAdapter;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetGroupMembersRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SwitchView;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群聊成员
 */
public class GroupMembersActivity extends CommonActivity {
	private static final String TAG = "GroupMembersActivity";
	/**
	 * userid here is the family id from preferences. It is sent as the requesting user in the
	 * member query.
	 */
	private String userid, kidname, timeSpan, kidid;
	private String schoolid, teacherId;
	private String mobileSerialNum, targetid;
	private String appType, appKey;
	private SwitchView switchView_disturb;//开关
	private RelativeLayout rl_clear_mes;//清除聊天记录
	/**
	 * This group's setting, read from RongIM when the screen opens and kept with each toggle here.
	 */
	public boolean isdistrub = false;//是否是免打扰
	private TextView tv_namenum, tv_teachernum, tv_gardennum;
	private RecyclerView mRecycler_parent,mRecycler_teacher,mRecycler_garden;
	private GridView teacherGridview, garden_gridview, parent_gridview;
	private List<Map> groupParentsList;//家庭联系人列表
	private List<Map> groupTeacherList;//老师
	private List<Map> groupGardenList;//园长
	private GroupParentListAdapter groupParentListAdapter;//家长的adapter
	private MemberGardenAdapter memberGardenAdapter;//园长的adapter
	private MemberTeacherAdapter memberTeacherAdapter;//老师的adapter
	private MemberParentrAdapter memberParentrAdapter;//家长的adapter
	/**
	 * Each adapter is built over one of these lists. Responses refill them in place with clear and
	 * addAll, so the adapters keep the same reference and only need notifyDataSetChanged.
	 */
	private ArrayList<Map> parentlist = new ArrayList<Map>();
	private ArrayList<Map> teacherlist = new ArrayList<Map>();
	private ArrayList<Map> gardenlist = new ArrayList<Map>();
	private String fromConversationId;
	private UserInfo mUserInfo;
	private Conversation.ConversationType mConversationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		initData();
		initView();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();

		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The kid index falls back from VAULE_KID to VALUE_TAG to 0. It is the same lookup as on
		// the profile screen, so both screens read the same kid's keys.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		// targetid identifies the group both to the member request and to every RongIM call on
		// this screen.
		targetid = getIntent().getStringExtra("targetid");// 群聊的targetid

	}

	@Override
	public void initView() {
		super.initView();
		switchView_disturb = (SwitchView) findViewById(R.id.switch_disturb);
		switchView_disturb.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView view) {
				// The switch and isdistrub are updated before RongIM answers. If RongIM reports an
				// error, or no RongIM instance exists, both are set back to off. The isdistrub
				// check skips the call when the group is already muted.
				switchView_disturb.toggleSwitch(true);
				if (!isdistrub) {
					isdistrub = true;
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
								targetid,
								Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
								new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
									@Override
									public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
										Tip.tipshort(mContext, "设置免打扰成功");
									}

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										Tip.tipshort(mContext, "设置免打扰失败");
										isdistrub = false;
										switchView_disturb.setOpened(false);
									}
								});
					} else {
						isdistrub = false;
						switchView_disturb.setOpened(false);
					}
				}
			}


			@Override
			public void toggleToOff(SwitchView view) {
				// This mirrors toggleToOn. The switch and flag go off at once and are restored to
				// on if the call fails or RongIM is unavailable. The call is skipped when the
				// group is not muted.
				switchView_disturb.toggleSwitch(false);
				if (isdistrub) {
					isdistrub = false;
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
								targetid,
								Conversation.ConversationNotificationStatus.NOTIFY,
								new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
									@Override
									public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
										Tip.tipshort(mContext,"取消免打扰成功");

									}

									@Override
									public void onError(RongIMClient.ErrorCode errorCode) {
										Tip.tipshort(mContext,"取消免打扰失败");
										isdistrub = true;
										switchView_disturb.setOpened(true);
									}
								});
					} else {
						isdistrub = true;
						switchView_disturb.setOpened(true);
					}
				}

			}
		});
		rl_clear_mes = (RelativeLayout) findViewById(R.id.rl_clear_mes);
		rl_clear_mes.setOnClickListener(this);
		tv_namenum = (TextView) findViewById(R.id.tv_namenum);
		tv_teachernum = (TextView) findViewById(R.id.tv_teachernum);
		tv_gardennum = (TextView) findViewById(R.id.tv_gardennum);
		teacherGridview = (ParentGridView) findViewById(R.id.teachers_gridview);
		garden_gridview = (ParentGridView) findViewById(R.id.garden_gridview);
		parent_gridview = (GridView) findViewById(R.id.parent_gridview);
		// The switch shows this group's notification setting as RongIM keeps it.
		RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(Conversation.ConversationType.GROUP, targetid,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
						// Only DO_NOT_DISTURB counts as muted. Every other status value turns the
						// switch off.
						isdistrub = conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
						switchView_disturb.setOpened(isdistrub);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
		
	}

	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_Groupmembers));
		// The member request is sent from here, and the response fills the lists that the three
		// adapters created below display.
		getGroupMemberlist();
		memberParentrAdapter = new MemberParentrAdapter(mContext, parentlist);
		parent_gridview.setAdapter(memberParentrAdapter);
		parent_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes the same backing list the adapter shows, so the
				// tapped cell and the map read here match.
				String userid = MapUtil.getValueStr(parentlist.get(position), "userID");
				String photourl = MapUtil.getValueStr(parentlist.get(position), "photoUrl");
				UIManger.startGroupDetail(mContext,userid,photourl);

			}
		});

		memberTeacherAdapter = new MemberTeacherAdapter(mContext, teacherlist);
		teacherGridview.setAdapter(memberTeacherAdapter);
		teacherGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userid = MapUtil.getValueStr(teacherlist.get(position), "userID");
				String photourl = MapUtil.getValueStr(teacherlist.get(position), "photoUrl");
				// Teachers and principals both open the teacher detail screen. For both, the name
				// comes from the teacherName key.
				String teacherName = MapUtil.getValueStr(teacherlist.get(position), "teacherName");
				UIManger.startTeacherDetail(mContext,userid,photourl,teacherName);
			}
		});

		memberGardenAdapter = new MemberGardenAdapter(mContext, gardenlist);
		garden_gridview.setAdapter(memberGardenAdapter);
		garden_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userid = MapUtil.getValueStr(gardenlist.get(position), "userID");
				String photourl = MapUtil.getValueStr(gardenlist.get(position), "photoUrl");
				String teacherName = MapUtil.getValueStr(gardenlist.get(position), "teacherName");
				UIManger.startTeacherDetail(mContext,userid,photourl,teacherName);
			}
		});
	}

	/**
	 * 查询群成员
	 */

	private void getGroupMemberlist() {
		new HttpRequestMethod(
				mContext,
				new GetGroupMembersRequest(userid, schoolid,
						appType, targetid,kidid, appKey, timeSpan,mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
								if (Apn.isSuccess(resultMap)) {
									// The three member lists are read from top-level keys of the
									// response. Each label then shows the count, so three families
									// give a family label ending in "（3）".
									groupGardenList = MapUtil.getSafeMapWhenInteger((List)resultMap.get("kidgardenList"));
									groupTeacherList = MapUtil.getSafeMapWhenInteger((List)resultMap.get("teacherList"));
									groupParentsList = MapUtil.getSafeMapWhenInteger((List)resultMap.get("familyList"));
									tv_namenum.setText("家人（" + groupParentsList.size() + "）");
									tv_teachernum.setText("老师（" + groupTeacherList.size() + "）");
									tv_gardennum.setText("园长（" + groupGardenList.size() + "）");
									// A backing list is replaced only when the response has at
									// least one entry of that kind. An empty result leaves the
									// grid with what it showed before, while the count label still
									// shows 0.
									if (groupParentsList.size() > 0) {
										parentlist.clear();
										parentlist.addAll(groupParentsList);
										memberParentrAdapter.notifyDataSetChanged();
									}
									if (groupTeacherList.size() > 0) {

										teacherlist.clear();
										teacherlist.addAll(groupTeacherList);
										memberTeacherAdapter.notifyDataSetChanged();
									}
									if (groupGardenList.size() > 0) {

										gardenlist.clear();
										gardenlist.addAll(groupGardenList);
										memberGardenAdapter.notifyDataSetChanged();
									}
								} else {
									Tip.tipshort(mContext, "获取群组成员失败!");
								}
						} catch (Exception e) {
							// Any exception while reading the response is only printed, so labels
							// and grids may be partly updated.
							e.printStackTrace();
						}
					}
				}).start();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_clear_mes:
				// deleteMessage runs only when the dialog's ok callback fires. Dismissing the
				// dialog any other way deletes nothing.
				MyDialog dia = new MyDialog(mContext);
				dia.setTitle(getResources().getString(R.string.clearTheGroupChatHistory));
				dia.dialog.show();
				dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

					@Override
					public void ok() {
						deleteMessage();

					}
				});
				break;
			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * 删除会话的消息
	 */
	private void deleteMessage() {
		// Nothing happens, and no tip is shown, when there is no RongIM instance. Otherwise the
		// messages of this group conversation are deleted and a success or failure tip reports the
		// result.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().deleteMessages(Conversation.ConversationType.GROUP, targetid, new RongIMClient.ResultCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean aBoolean) {
					Tip.tipshort(mContext,getString(R.string.ClearSuccessfully));
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Tip.tipshort(mContext,getString(R.string.ClearFailed));
				}
			});
		}

	}
}
