/*
 * Shows a paged list of teacher comment records for the selected child and lets the parent ask for
 * a new comment from the title bar. initData reads that child's ids from preferences, along with
 * request credentials and today's date. initActivity wires up the list, the send button and item
 * taps. onResume, onRefresh, onLoadMore and a successful send each set pagenum and call getData.
 * getData's callback replaces or extends listItem, passes it to the adapter, updates atSchool and
 * isCommenting (which onClick checks before sending), and switches between the list and an empty
 * view.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTeacherCommentingRequest;
import com.zalveno.ztkid.net.request.SendTeacherCommentingRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TeacherCommentingActivity extends CommonActivity implements XListView.IXListViewListener {


    private XListView xlistView;
    private ImageButton iv_back;
    TeacherCommentingAdapter myAdapter;
    private String userid;
    private String kidid;
    private String schoolid;
    /**
     * Seven records are requested per page. pagenum is the 1-based page last asked for, and
     * getData, onRefresh, onLoadMore and the send callback all read or change it.
     */
    private int pagesize = 7;
    private int pagenum = 1;
    private String appType;
    private String appKey;
    /**
     * Rows in the order the server returned them. They are replaced only when page 1 comes back
     * non-empty, and the item click handler indexes into this list directly.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    private String timeSpan;
    private String mobileSerialNum;
    private TextView sendText;
    private String isGraduation;
    /**
     * Filled in initData as yyyy-MM-dd, so it can be compared with the date prefix of a record's
     * AddTime.
     */
    private String currentDate = "";
    /**
     * Set to true only when a fetched first record is dated today. Nothing in this class sets it
     * back to false.
     */
    private boolean isCommenting = false;
    /**
     * Stays 0 until a successful response carries atSchool; while it is 0, onClick refuses to send
     * a request.
     */
    private int atSchool = 0;
    private ViewStub stubView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_news);
        initData();
        initActivity();
    }


    @Override
    public void initData() {
        super.initData();
        // The child index comes from VAULE_KID, falling back to the VALUE_TAG value (default 0).
        // The index is appended to each key, so every child keeps its own family, graduation, kid
        // and school ids.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        Date date = new Date();
        // Uses the device's default time zone, so "today" here means the phone's local date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(date);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to this screen from page 1, so requests made in the detail
        // screen or via the send button show up.
        pagenum = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(getResources().getString(R.string.home_BabyReviews));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText("请求点评");
        // The send button stays visible only when isGraduation is exactly "0"; any other value,
        // including an empty string, hides it.
        if (!"0".equals(isGraduation)) {
            sendText.setVisibility(View.GONE);
        }
        // The click is handled by this activity's onClick below.
        sendText.setOnClickListener(this);
        xlistView = (XListView) findViewById(R.id.lv_school_news);
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until a non-empty page arrives in getData.
        xlistView.setPullLoadEnable(false);
        myAdapter = new TeacherCommentingAdapter(getApplicationContext());
        xlistView.setAdapter(myAdapter);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from listItem: position 0 is not a data row,
                // and position 3 maps to listItem index 2.
                if (position >= 1) {
                    TeacherCommentingDetailActivity.lanuch(TeacherCommentingActivity.this, listItem.get(position - 1));
                }

            }
        });
        // The stub is inflated lazily, on the first call to showErrorView or hintErrorView.
        stubView = (ViewStub) findViewById(R.id.emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_send:
                // The not-at-school check runs before the already-commented-today check, so a
                // child who is not at school always gets the first message.
                if (atSchool == 0) {
                    Tip.tipshort(mContext, "宝宝还没有入园噢！");
                    break;
                }
                if (isCommenting) {
                    Tip.tipshort(mContext, "今日已经点评过了");
                    break;
                }
                sendRequestCommenting();
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    // 点评列表获取接口
    private void getData() {
        // Captures the page this request is for, because pagenum can change before the response
        // arrives.
        final int page = pagenum;
        new HttpRequestMethod(mContext, new GetTeacherCommentingRequest(userid, kidid, schoolid, appType, pagenum, pagesize, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void isdone(String obj) {
                // Drops a stale load-more response. For example, if a page-3 reply arrives after
                // pull-to-refresh has reset pagenum to 1, only the load-more spinner is stopped.
                // Page-1 replies are never dropped.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                // The status is read up front because both non-success branches branch on it.
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                final String status = MapUtil.getValueStr(resultMap, "status");

                try {
                    if (Apn.isSuccess(resultMap)) {
                        if (resultMap.containsKey("atSchool")) {
                            String atSchools = MapUtil.getValueStr(resultMap, "atSchool");
                            atSchools = StringUtil.hasPoint(atSchools);
                            // If atSchool does not parse as an integer, the exception is caught
                            // below and the rest of this update is skipped.
                            atSchool = Integer.parseInt(atSchools);
                        }
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                        if (list.size() > 0) {
                            // Takes the yyyy-MM-dd prefix. An AddTime of 10 characters or fewer is
                            // taken as it is.
                            String addTime = MapUtil.getValue(list.get(0), "AddTime") + "";
                            addTime = addTime.length() > 10 ? addTime.substring(0, 10) : addTime;
                            // Only the first record of the returned page is compared with today.
                            if (currentDate.equals(addTime)) {
                                isCommenting = true;
                            }
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);
                                hintErrorView();
                            } else {
                                listItem.addAll(list);
                            }

                            xlistView.setPullLoadEnable(true);
                            xlistView.setPullRefreshEnable(true); // 是否可以下拉刷新
                            myAdapter.setData(listItem);
                        } else {
                            // An empty later page shows the empty view here, but hintErrorView
                            // further down hides it again. The result is that the empty view stays
                            // up only when page 1 is empty.
                            xlistView.setPullLoadEnable(false);
                            showErrorView();
                        }
                        if (page == 1) {
                            // Page 1 replaced the whole list, so the adapter is invalidated rather
                            // than merely told of a change.
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                            hintErrorView();
                        }
                        // The "last refreshed" label is updated only after a successful fetch.
                        String refreshTime = DateUtil.getCurrentDateTime();
                        xlistView.setRefreshTime(refreshTime);
                    } else if ("-11".equals(status)) {
                        UIManger.signDialog(mContext, resultMap);
                        if (page == 1) {
                            xlistView.stopRefresh();
                        } else {
                            // Rolls back the failed load-more, but only if it is still the latest
                            // one. For example, a failed step from page 2 to 3 leaves pagenum at
                            // 2, so the next load-more asks for page 3 again.
                            if (page == pagenum) {
                                pagenum = pagenum - 1;
                            }
                            xlistView.stopLoadMore();
                        }
                    } else {
                        Tip.tipshort(mContext, "获取点评记录失败");
                        if (page == 1) {
                            xlistView.stopRefresh();
                        } else {
                            if (page == pagenum) {
                                pagenum = pagenum - 1;
                            }
                            xlistView.stopLoadMore();
                        }
                    }
                } catch (Exception e) {
                    // Any exception inside the callback is printed, and the steps after the
                    // failing line are skipped.
                    e.printStackTrace();
                }

            }
        }, true).start();
    }

    /**
     * Draws one row per map in ItemAdapter's datas, which getData fills through setData.
     */
    class TeacherCommentingAdapter extends ItemAdapter {

        public TeacherCommentingAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            // Inflates and caches the three child views only when there is no recycled row to
            // reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.teacher_commenting_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tip = (ImageView) view.findViewById(R.id.iv_tip);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_teacher_commenting_title);
                viewHolder.from = (TextView) view.findViewById(R.id.tv_teacher_commenting_from);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String isread = MapUtil.getValueStr(datas.get(position), "isread");
            isread = StringUtil.hasPoint(isread);
            // The unread marker shows only when isread reads "0"; a missing or other value hides
            // it.
            if ("0".equals(isread)) {
                viewHolder.tip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tip.setVisibility(View.GONE);
            }
            // The title is the raw AddTime text with a fixed suffix, and the source line wraps
            // PosterName.
            viewHolder.title.setText(MapUtil.getValueStr(datas.get(position), "AddTime") + "点评内容");
            viewHolder.from.setText("来自：" + MapUtil.getValueStr(datas.get(position), "PosterName") + "老师");
            return view;
        }

    }

    class ViewHolder {
        ImageView tip;
        TextView title;
        TextView from;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 1, so the response replaces the list instead of
        // extending it.
        this.pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // pagenum moves forward before the fetch and is moved back if the server reports a failure.
        this.pagenum = pagenum + 1;
        getData();
    }


    // 请求点评
    private void sendRequestCommenting() {
        new HttpRequestMethod(mContext, new SendTeacherCommentingRequest(userid, kidid, schoolid, appType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void isdone(String obj) {
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                if (Apn.isSuccess(resultMap)) {
                    Tip.tipshort(mContext, "请求点评成功！");
                    // The reload starts from page 1, and the today check on the first record then
                    // sets isCommenting.
                    pagenum = 1;
                    getData();
                } else {
                    Tip.tipshort(mContext, "请求点评失败！");
                }
            }
        }).start();
    }


    private void showErrorView() {
        if (emptyView == null) {
            // Inflates once. The empty text is set on every call, as hintErrorView may have
            // inflated the view without it.
            emptyView = stubView.inflate();
        }
        ((TextView) findViewById(R.id.empty_text)).setText("还没有宝贝点评！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }

}
