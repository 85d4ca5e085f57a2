/*
 * Lists the current child's points records for a chosen date in a pull-to-refresh, paged
 * XListView. The date comes from the "date" argument when attached and later from "date" EventBus
 * messages, which reset to page 1 and reload. getData requests page pagenum of 10 rows; its
 * callback replaces rows for page 1, appends them for later pages, drops responses for pages the
 * user has moved away from, and rolls pagenum back on a failed load-more. pagenum is shared
 * between onRefresh, onLoadMore, onEvent and these callbacks. A static field holds the instance
 * that setFragment hands out, and onDestroy clears it so a later call creates a fresh fragment.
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

/**
 * 全部积分
 */
public class AllScoresFragment extends BaseFragment implements XListView.IXListViewListener {
    private static final String TAG = "AllScoresFragment";
    private XListView xlistView;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String userid;
    private String kidid;
    private String schoolid;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Sent unchanged with every request.
     */
    private String integralType = "0";
    private String currentdate; //查询日期
    AllPointsAdapter myAdapter; //适配器
    private ArrayList<Map> listItem = new ArrayList<>();//数据源
    private int pagesize = 10; //每页条数
    /**
     * Pages are 1-based; onRefresh and onEvent reset to 1, and onLoadMore increments before
     * requesting.
     */
    private int pagenum = 1;//当前页码
    private ViewStub stubView;
    private View emptyView;
    private static AllScoresFragment allScoresFragment;
    private String mobileSerialNum;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read from this fragment's own bundle. Without a "date" argument,
        // currentdate stays null.
        Bundle bundle = getArguments();//接收的bundle
        if (bundle != null) {
            currentdate = bundle.getString("date");
        }
    }

    //  单例，返回唯一的实例
    public static Fragment setFragment() {
        if (allScoresFragment == null) {
            synchronized (AllScoresFragment.class) {
                if (allScoresFragment == null) {
                    allScoresFragment = new AllScoresFragment();
                }
            }

        }
        return allScoresFragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();//创建当前时间;
        EventBusUtil.register(this);
    }

    /**
     * Delivered on the main thread; a "date" message takes the new date from getLevel().toString()
     * and reloads from page 1, replacing the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if ("date".equals(messageEvent.getMsg())) {
            currentdate = messageEvent.getLevel().toString();
            pagenum = 1;
            getData(currentdate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared field is cleared only if it still points at this instance, so destroying some
        // other instance leaves it intact.
        if (allScoresFragment == this) {
            allScoresFragment = null;
        }
        // Pairs with the registration in onCreate, so events stop reaching a destroyed fragment.
        EventBusUtil.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局并返回
        return inflater.inflate(R.layout.fragment_all_scores, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //加载布局后findviewByid
        xlistView = (XListView) view.findViewById(R.id.lv_school_news);
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until a non-empty page arrives, so the footer cannot request page 2
        // of an empty list.
        xlistView.setPullLoadEnable(false);
        //实例化适配器
        myAdapter = new AllPointsAdapter(mActivity);
        //XListView和Adapter绑定
        xlistView.setAdapter(myAdapter);
        //添加点击事件
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        stubView = (ViewStub) view.findViewById(R.id.emptyView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after the list is bound, using the date from the arguments,
        // which may be null.
        getData(currentdate);
    }

    private void getData(String currentdate) {
        // The requested page is captured so that the callback can compare it with pagenum when the
        // response arrives.
        final int page = pagenum;
        new HttpRequestMethod(mActivity,
                new GetIntegralDetailRequest(userid, kidid, schoolid, appType, integralType,
                        currentdate, pagenum, pagesize, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Drops stale load-more responses. For example, if page 3 is requested and the
                // user then refreshes, pagenum is 1 when page 3 returns; 3 > 1 and 3 != 1, so only
                // the footer is stopped. Page 1 responses are never dropped.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                Map<String, Object> resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                // A status of "-11" opens the sign dialog with the response, and processing still
                // continues below.
                if ("-11".equals(status)) {
                    UIManger.signDialog(mActivity, resultMap);
                }
                try {
                    if (Apn.isSuccess(resultMap)) {
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("integralDetail"));
                        //获取数据成功后，判断当页获取条目是否大于0
                        if (list.size() > 0) {
                            // Page 1 replaces the rows and later pages append, so a refresh never
                            // stacks onto older results.
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);//将数据装入列表
                            } else {
                                //将返回的数据追加到listItem中
                                listItem.addAll(list);
                            }
                            //有新数据时允许上拉加载，并传递数据到适配器
                            xlistView.setPullLoadEnable(true);
                            xlistView.setPullRefreshEnable(true);
                            myAdapter.setData(listItem);
                        } else {
                            //无数据时不允许上拉加载
                            xlistView.setPullLoadEnable(false);
                            // An empty first page (a month without points) clears the rows.
                            if (page == 1) {
                                listItem.clear();
                            }
                        }
                        //第一页时结束下拉刷新，否则结束上拉加载
                        if (page == 1) {
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                        }
                        String refreshTime = DateUtil.getCurrentDateTime();
                        xlistView.setRefreshTime(refreshTime);
                    } else {
                        Tip.tipshort(mActivity, "获取积分明细失败");
                        if (page == 1) {
                            xlistView.stopRefresh();
                        } else {
                            // The rollback happens only if pagenum has not moved since the
                            // request, so the next load-more retries the same page; for example, a
                            // failed page 3 sets pagenum to 2, and the next onLoadMore asks for
                            // page 3 again.
                            if (page == pagenum) {
                                pagenum -= 1;
                            }
                            xlistView.stopLoadMore();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true).start();
    }

    @Override
    public void onRefresh() {
        pagenum = 1;
        getData(currentdate);
    }

    @Override
    public void onLoadMore() {
        pagenum += 1;
        getData(currentdate);
    }

    /**
     * Each recycled row inflates its layout once and caches its views in a ViewHolder through the
     * view tag; only the creation time and sumScore are written into the row.
     */
    class AllPointsAdapter extends ItemAdapter {
        public AllPointsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.myscores_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photo = (ImageView) view.findViewById(R.id.iv_school_news_list_item_photo);
                viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_add = (TextView) view.findViewById(R.id.tv_add);
                viewHolder.tv_balance = (TextView) view.findViewById(R.id.tv_balance);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Rows are read by position from datas, the list last passed in through setData.
            String createTime = MapUtil.getValueStr(datas.get(position), "createTime");
            MapUtil.getValueStr(datas.get(position), "taskName");
            MapUtil.getValueStr(datas.get(position), "goodsCoverUrl");
            String sumScore = MapUtil.getValueStr(datas.get(position), "sumScore");
            MapUtil.getValueStr(datas.get(position), "integralScore");

            viewHolder.tv_date.setText(createTime);
            viewHolder.tv_add.setText(sumScore);
            return view;
        }
    }

    class ViewHolder {
        ImageView photo;
        TextView tv_date;
        TextView tv_name;
        TextView tv_add;
        TextView tv_balance;
    }
}
