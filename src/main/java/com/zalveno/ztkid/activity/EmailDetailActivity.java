/*
 * Shows one mail with its reply thread and sends new replies. The launching Intent must carry the
 * mail as a Serializable Map under "data", as lanuch does. initData reads ids from preferences and
 * reads mailID, senderType and isAnonymity from that map. initActivity then builds the title bar,
 * puts the mail body in a list header, calls initView to fill it and starts getData, whose reply
 * replaces the adapter's rows. Pull refresh, load more and a sent reply all replace the rows with
 * the thread returned by the server.
 */
package com.zalveno.ztkid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendEmailReplyRequest;
import com.zalveno.ztkid.net.request.getEmailDetailRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * 邮件详情界面
 * 
 */
public class EmailDetailActivity extends CommonActivity implements View.OnClickListener,XListView.IXListViewListener {

	// 小朋友id,userid,kid,学校id,接口类型
	private String userid, kidid, schoolid, appType, appKey, timeSpan;
	/**
	 * pagenum is reset to 1 by onRefresh and raised by onLoadMore; getData uses it to choose which
	 * pull indicator to stop.
	 */
	private int pagesize = 5;
	private int pagenum = 1;

	private ImageButton iv_back;
	private TextView sendText;
	private XListView xlistView;

	private LinearLayout menuView;
	private TextView name, time, content;

	MailDetailAdapter myAdapter;
	private EditText comentEt;// 评论框
	private Button commentBt;// 发送按钮

	private String mailID;
	/**
	 * "1" marks an anonymous mail. It picks the title and hides the sender name in the header and
	 * in rows whose senderType is "1".
	 */
	private String isAnonymity;

	// 发送者身份
	private String posterType;
	private String mobileSerialNum;// 手机序列号

	private LinearLayout llMailContent;

	private Map dataMap;
	private List<Map> replayList;


	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the reply box
		// stays in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_email_detail);

		// There is no separate initView call here: initActivity calls it after the header views
		// exist, because initView writes to them.
		initData();
		initActivity();
	}

	@Override
	public void initData() {
		super.initData();

		int vaule_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int kid = sp.readInt(Constants.VAULE_KID, vaule_tag);

		userid = sp.readString(Constants.VAULE_FAMILYID + kid, "");
		kidid = sp.readString(Constants.VAULE_KIDID + kid, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + kid, "");

		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		// The "data" extra must be present; every later read from dataMap throws a
		// NullPointerException if the activity was started without it.
		dataMap = (Map) getIntent().getSerializableExtra("data");

		replayList = (List) dataMap.get("replayList");
		mailID = MapUtil.getValueStr(dataMap, "mailID");
		posterType = MapUtil.getValueStr(dataMap, "senderType");
		isAnonymity = MapUtil.getValueStr(dataMap, "isAnonymity");

	}


	/**
	 * The cast needs a Map that is also Serializable, such as HashMap; any other Map throws
	 * ClassCastException here.
	 */
	public static void lanuch(Context context,Map map) {
		Intent intent = new Intent(context, EmailDetailActivity.class);
		intent.putExtra("data", (Serializable) map);
		context.startActivity(intent);
	}

	@Override
	public void initActivity() {
		super.initActivity();
		//标题栏
		if("1".equals(isAnonymity)){
			setBackTitleBarNoRight(getResources().getString(R.string.home_Anonymousfeedback));// 标题
		}else{
			setBackTitleBarNoRight(getResources().getString(R.string.home_Realnamefeedback));// 标题
		}
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EmailDetailActivity.this.finish();
			}
		});

		sendText = (TextView) findViewById(R.id.title_bar_right_send);
		// The right title-bar slot toggles the mail body. It starts as "hide" because the body is
		// visible at first.
		sendText.setText("隐藏正文");
		sendText.setOnClickListener(this);

		xlistView = (XListView) findViewById(R.id.lv_mail_detail);

		// The mail body lives in a header view, so it scrolls with the replies. It is added before
		// any setAdapter call, as ListView requires on older platforms.
		menuView = (LinearLayout) getLayoutInflater().inflate(R.layout.email_detail_content_menu, null);

		llMailContent = (LinearLayout) menuView.findViewById(R.id.ll_mail_detail);
		name = (TextView) menuView.findViewById(R.id.tv_email_detail_name);
		time = (TextView) menuView.findViewById(R.id.tv_email_detail_time);
		content = (TextView) menuView.findViewById(R.id.tv_email_detail_content);

		xlistView.addHeaderView(menuView);

		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load more stays off until the first successful load turns it on in getData.
		xlistView.setPullLoadEnable(false);

		myAdapter = new MailDetailAdapter(mContext);
		manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));

		comentEt = (EditText) findViewById(R.id.comment_content);
		commentBt = (Button) findViewById(R.id.comment_send);

		setListener();
		initView();
		/**
		 * 网络请求
		 */
		getData();

	}

	/**
	 * 设置监听
	 */
	public void setListener() {
		commentBt.setOnClickListener(this);
	}

	@Override
	public void initView() {
		super.initView();
		//邮件内容
		if("1".equals(isAnonymity) && "1".equals(posterType)){
			name.setText("匿名");
		}else{
			name.setText("" + MapUtil.getValueStr(dataMap, "senderName"));
		}
		time.setText("" + MapUtil.getValueStr(dataMap, "CreateTime"));
		String contents = MapUtil.getValueStr(dataMap, "contents");
		//解码
		try {
			// URLDecoder throws on a "%" not followed by two hex digits, so each such "%" is first
			// escaped to "%25". For example, "50%off" becomes "50%25off" and decodes back to
			// "50%off", while "a%20b" decodes to "a b"; a "+" also decodes to a space.
			contents = URLDecoder.decode(contents.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		content.setText(contents);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//标题栏右侧按钮：显示/隐藏正文
		case R.id.title_bar_right_send:
			// Only VISIBLE and GONE are handled, so the header switches between them and the
			// button label follows.
			if (llMailContent.getVisibility()== View.VISIBLE) {
				llMailContent.setVisibility(View.GONE);
				sendText.setText("显示正文");
			}else if(llMailContent.getVisibility()== View.GONE){
				llMailContent.setVisibility(View.VISIBLE);
				sendText.setText("隐藏正文");
			}
			break;

		case R.id.comment_send:

			// The text is trimmed, so a reply of only spaces counts as empty and nothing is sent.
			String content = comentEt.getEditableText().toString().trim();
			if (StringUtil.isEmpty(content)) {

				Tip.tipshort(mContext, "请输入回复内容!");

			} else {
				/**
				 * 发送回复
				 */
				publishReply(content);
			}

			break;
		default:
			break;
		}

	}

	/**
	 *发送邮件回复
	 *
	 */
	private void publishReply(String content) {

		new HttpRequestMethod(mContext, new SendEmailReplyRequest(userid, kidid, schoolid, appType,mailID,content ,appKey, timeSpan,mobileSerialNum),

				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								// On success the rows are replaced by the full thread from the
								// top-level replayList of the reply. The box is then cleared and
								// the keyboard hidden.
								List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("replayList"));
								myAdapter.setData(list);
								myAdapter.notifyDataSetChanged();

								Tip.tipshort(mContext, "回复成功");
								comentEt.setText("");
								hideKeyboard();
								
							} else if ("-11".equals(status)) {
								UIManger.signDialog(mContext, resultMap);
							} else {
								Tip.tipshort(mContext, "回复失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}
	/**
	 * 邮件详情
	 *
	 */
	private void getData() {

		new HttpRequestMethod(mContext, new getEmailDetailRequest(userid, kidid, schoolid, appType,mailID,posterType,appKey, timeSpan,mobileSerialNum),

				new HttpRequest.onSuccesseListener<String>() {
					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						String status = MapUtil.getValueStr(resultMap, "status");
						try {
							if (Apn.isSuccess(resultMap)) {
								// Here the thread is read from replayList inside data, unlike
								// publishReply, which reads it from the top level.
								Map dataMap = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
								List<Map> newList = MapUtil.getSafeMapWhenInteger((List<Map>) dataMap.get("replayList"));

								//业务处理
								xlistView.setPullLoadEnable(true);
								xlistView.setPullRefreshEnable(true);
								myAdapter.setData(newList);
								xlistView.setAdapter(myAdapter);
								// With pagenum 1 the reply ends a pull refresh, so the list is
								// invalidated and the refresh indicator stopped; any higher value
								// ends a load more.
								if (pagenum == 1) {
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();// 刷新
								} else {
									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();// 加载更多
								}
								String currenTime = DateUtil.getCurrentDateTime();
								xlistView.setRefreshTime(currenTime);


							} else {
								Tip.tipshort(mContext, "获取邮件详情失败");
								// On failure both indicators are stopped, whichever gesture
								// started the request.
								xlistView.stopRefresh();
								xlistView.stopLoadMore();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}


	@Override
	public void onRefresh() {

		// Refresh restarts from page 1 and reloads the whole thread.
		pagenum = 1;
		getData();
	}


	@Override
	public void onLoadMore() {
		pagenum++;
		getData();

	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// The cast requires mContext to be an Activity. Without a focused view there is no window
		// token, so the keyboard is left as it is.
		if (((Activity)mContext).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity)mContext).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class MailDetailAdapter extends ItemAdapter {

		public MailDetailAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.email_detail_list_item, null);
				viewHolder = new ViewHolder();

				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);

				viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String senderType = MapUtil.getValueStr(datas.get(position),"senderType");
			// senderType "1" colours the name with main_color and any other type with main_blue,
			// so the two sides of the thread can be told apart.
			if("1".equals(senderType)){
				viewHolder.name.setTextColor(getResources().getColor(R.color.main_color));
			}else{
				viewHolder.name.setTextColor(getResources().getColor(R.color.main_blue));
			}

			
			if("1".equals(isAnonymity) && "1".equals(senderType)){
				viewHolder.name.setText("匿名");
			}else{
				// Unlike the other fields, senderName and CreateTime are read with toString
				// directly, so each row must carry both keys with non-null values.
				viewHolder.name.setText(datas.get(position).get("senderName").toString());
			}

			String content = MapUtil.getValueStr(datas.get(position), "contents");
			//解码
			try {
				// Same escaping as in initView: stray "%" signs become "%25" so decoding does not
				// throw.
				content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			viewHolder.content.setText(content);
			viewHolder.time.setText(datas.get(position).get("CreateTime").toString());

			return convertView;
		}

	}

	/**
	 * Kept in each row view's tag so a recycled row reuses its TextViews without looking them up
	 * again.
	 */
	class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}
	
	
}
