/*
 * Lists the notes a parent has left for the class teachers in a pull-to-refresh XListView, and
 * lets the parent open a note, write a new one, or remind the teacher about an unread one. getData
 * captures the requested page so its response can be checked against pagenum: page 1 replaces
 * listItem and later pages append. When a later page fails, stopOnFailure rolls pagenum back.
 * onResume and onRefresh reset to page 1, while onLoadMore advances a page. The empty view sits in
 * a ViewStub that showErrorView and hintErrorView inflate lazily and toggle against the list.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTeacherToldRequest;
import com.zalveno.ztkid.net.request.SendTeacherToldTipRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 叮嘱老师列表页面
 */
public class TeacherToldActivity extends CommonActivity implements XListView.IXListViewListener
{
	// 返回按钮
	private ImageButton iv_back;
	//叮嘱老师按钮
	private TextView sendText;
	/**
	 * Pull-to-refresh stays on; load-more is enabled after a page returns rows and disabled after
	 * an empty page.
	 */
	private XListView xlistView;
	private int pagesize = 10;
	/**
	 * The page most recently requested, starting at 1; pagesize is sent as the page length.
	 */
	private int pagenum = 1;
	/**
	 * Item clicks index this list with a one-row offset from the list position.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	TeacherToldAdapter myAdapter;

	// 当listview没有数据时，显示的占位控件
	private ViewStub stubView;
	/**
	 * Null until the stub is first inflated; the null check matters because a ViewStub can be
	 * inflated only once.
	 */
	private View emptyView;

	private String userid;
	private String kidid;
	private String mobileSerialNum;
	private String schoolid;//学校id
	private String isGraduation;//是否毕业
	private String appType;
	private String appKey;
	private String timeSpan;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		initData();
		initActivity();
	}

	@Override
	public void initData()
	{
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);//值0位第一个小孩,值1为第二个
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);//提取存值时，同一个孩子相同id

		userid = sp.readString(Constants.VAULE_FAMILYID+tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");//设备唯一码
		// Per the stored convention, "0" means not graduated and "1" means graduated.
		isGraduation = sp.readString(Constants.VAULE_ISGRADUATION+tag, "");//是否毕业 0未毕业，1已毕业

		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on resume refreshes the list after returning from SendTeacherToldActivity. It
		// starts from page 1, which replaces the list.
		pagenum = 1;
		getData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void initActivity()
	{
		super.initActivity();
		setBackTitleBar(getResources().getString(R.string.home_TellingTheTeacher));
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TeacherToldActivity.this.finish();
			}
		});
		sendText= (TextView) findViewById(R.id.title_bar_right_send);
		sendText.setText("叮嘱老师");
		// Any value other than "0", including the empty default when nothing is stored, hides the
		// send button.
		if(!"0".equals(isGraduation)){
			sendText.setVisibility(View.GONE);
		}
		sendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SendTeacherToldActivity.class);
				startActivity(intent);
			}
		});

		xlistView = (XListView) findViewById(R.id.lv_school_news);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(false);
		myAdapter = new TeacherToldAdapter(mContext);
		// The adapter is attached empty; setData fills it when a page arrives.
		xlistView.setAdapter(myAdapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of listItem: position 0 is ignored, and position 1
				// opens listItem.get(0).
				if(position>=1){
					TeacherToldDetailActivity.lanuch(TeacherToldActivity.this, listItem.get(position-1));
				}
			}
		});
		stubView = (ViewStub) findViewById(R.id.emptyView);
	}

	@Override
	public void initView()
	{
		super.initView();
	}

	private void getData()
	{
		// Captured at send time, because pagenum may change before the response arrives.
		final int page = pagenum;
		new HttpRequestMethod(mContext, new GetTeacherToldRequest(userid, kidid, schoolid, appType,pagenum, pagesize, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>()
				{

					@Override
					public void isdone(String obj)
					{
						// A later-page response is dropped if pagenum has moved on, e.g. load-more
						// asked for page 3 but a refresh reset pagenum to 1 first; page 1
						// responses are never dropped.
						if (page > 1 && page != pagenum)
						{
							xlistView.stopLoadMore();
							return;
						}
						Map resultMap = JSONUtils.fromJson(obj, Map.class);

						String status = MapUtil.getValueStr(resultMap, "status");
						try
						{
							if (Apn.isSuccess(resultMap))
							{
								List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));

								// An empty page turns load-more off and shows the empty view. For
								// page above 1, hintErrorView below hides it again, so the
								// earlier rows stay visible.
								if (list.size() > 0)
								{
									if(page == 1)
									{
										listItem.clear();
										listItem.addAll(list);
										hintErrorView();
									}
									else
									{
										listItem.addAll(list);
									}
									// Enabled after any non-empty page, even one shorter than
									// pagesize; the next empty page turns it off.
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
								}
								else
								{
									xlistView.setPullLoadEnable(false);
									showErrorView();
								}
								// Page 1 ends the refresh animation and invalidates the views;
								// later pages end the load-more animation instead.
								if(page==1)
								{
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								}
								else
								{
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil.getCurrentDateTime();
								// The refresh time label changes only after a successful load.
								xlistView.setRefreshTime(refreshTime);
							}
							else if ("-11".equals(status))
							{
								UIManger.signDialog(mContext, resultMap);
								stopOnFailure(page);
							}
							else
							{
								Tip.tipshort(mContext, "获取叮嘱记录失败");
								stopOnFailure(page);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}, true).start();
	}
	/**
	 * Ends whichever animation the failed request started. For a later page it steps pagenum back
	 * only if no newer request changed it, so the next load-more retries that page: page 3 fails,
	 * pagenum becomes 2, and onLoadMore requests 3 again.
	 */
	private void stopOnFailure(int page)
	{
		if (page == 1)
		{
			xlistView.stopRefresh();
		}
		else
		{
			xlistView.stopLoadMore();
			if (pagenum == page)
			{
				pagenum--;
			}
		}
	}

	/**
	 * 下拉刷新调用
	 */
	@Override
	public void onRefresh()
	{
		pagenum=1;
		getData();
	}

	/**
	 * 加载更多时调用
	 */
	@Override
	public void onLoadMore()
	{
		// Advances before requesting; a failed load is undone by stopOnFailure.
		pagenum++;
		getData();
	}

	class ViewHolder
	{
		Button tip;
		TextView title;//标题
		TextView from;//来自
	}


	/**
	 * 提醒老师查看叮嘱
	 * @param contentid 叮嘱内容id
     */
	private void sendTeacherToldTip(String contentid)
	{
		// Shows one toast per response; the list is not reloaded, so the row keeps its reminder
		// button.
		new HttpRequestMethod(mContext, new SendTeacherToldTipRequest(userid, kidid, schoolid, appType, contentid, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>()
				{

					@Override
					public void isdone(String obj)
					{
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						if (Apn.isSuccess(resultMap))
						{
							Tip.tipshort(mContext, "提醒成功！");
						}
						else
						{
							Tip.tipshort(mContext, "提醒失败！");
						}
					}
				}).start();
	}

	class TeacherToldAdapter extends  ItemAdapter{

		public TeacherToldAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.teacher_told_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tip = (Button) view.findViewById(R.id.btn_tip);
			viewHolder.tip.setVisibility(View.VISIBLE);
			viewHolder.tip.setTag(position);
			viewHolder.title = (TextView) view.findViewById(R.id.tv_teacher_commenting_title);
			viewHolder.from = (TextView) view.findViewById(R.id.tv_teacher_commenting_from);

			String isread;
			//设置阅读
			isread = MapUtil.getValueStr(datas.get(position), "isread");
			isread = StringUtil.hasPoint(isread);
			// Only an isread of "0" after StringUtil.hasPoint shows the reminder button; any other
			// value hides it.
			if("0".equals(isread)){
				viewHolder.tip.setText("提醒");
				viewHolder.tip.setBackground(getResources().getDrawable(R.drawable.bg_btn_circle));
			}else{
				viewHolder.tip.setText("");
				viewHolder.tip.setVisibility(View.GONE);
			}

			//设置标题和来源
			String content = MapUtil.getValueStr(datas.get(position),"Content");
			try {
				// A % not followed by two hex digits is escaped to %25 first so URLDecoder does
				// not reject it: "50%" becomes "50%25" and decodes back to "50%", while "%E4%BD"
				// is left alone; each + also decodes to a space.
				content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.title.setText(content);
			viewHolder.from.setText("来自："+MapUtil.getValueStr(datas.get(position),"PosterName"));


			//设置提醒点击事件
			final String finalIsread = isread;
			viewHolder.tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击提醒
					if ("0".equals(finalIsread))
					{
						int index = (int) v.getTag();
						String contentid = MapUtil.getValueStr(datas.get(index), "ID");
						sendTeacherToldTip(contentid);
					}
				}
			});

			return view;
		}
	}

	/**
	 * Replaces the list with the stub's "no notes" message, inflating the stub on first use.
	 */
	private void showErrorView()
	{
		if (emptyView == null)
		{
			emptyView = stubView.inflate();
		}
		// The text is set on every call, as hintErrorView may have inflated the view without it.
		TextView textView = (TextView) findViewById(R.id.empty_text);
		textView.setText("还没有叮嘱内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);

	}

	/**
	 * Inflates the stub even when only hiding it, so a later showErrorView has only to set the
	 * text and visibility.
	 */
	private void hintErrorView()
	{
		if (emptyView == null)
		{
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}
}
