/*
 * Shows a paged list of one kid's payment or refund records, chosen by the "from" intent extra
 * ("jiaofei" for payments, "tuifei" for refunds). initData reads the family, kid and school ids
 * from preferences and fetches page 1, while onResume, onRefresh and onLoadMore set pagenum and
 * call getData. The getData callback parses the "shou" or "tui" array into listItem, which
 * JiaoTuifeiAdapter renders and item clicks open in the detail screen. pagenum is state shared
 * across these calls: onLoadMore raises it, stopLoading lowers it after a failed later page, and
 * responses for a later page that is no longer current are dropped. An empty first page swaps the
 * list for a view inflated from a ViewStub.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.zalveno.ztkid.net.request.GetTuitionRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交费/退费列表
 */
public class TuitionAssistantNotesActivity extends CommonActivity implements XListView.IXListViewListener {
    private XListView xlistView;
    private String userid, kidid, schoolid, from;
    private String appType, appKey, timeSpan, mobileSerialNum;
    /**
     * pagesize is sent as the page length with each request. pagenum is the 1-based page index,
     * reset to 1 by onResume and onRefresh.
     */
    private int pagesize = 6;
    private int pagenum = 1;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Holds the records on screen. The adapter receives this same list through setData, and item
     * clicks index into it, so it must match what the list shows.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    JiaoTuifeiAdapter myAdapter;//交费/退费
    private ViewStub stubView;
    private View emptyView;

    // 交费/退费类型chargeType：1--交费，2--退费
    private int chargeType = 1;
    /**
     * chargeStatus stays 1 for every request made here, while chargeType follows from.
     */
    private int chargeStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_news);
        initData();
        initActivity();
        // The row-photo options use the head_man image while loading, for an empty URI and on
        // failure, cache in memory and on disk, decode as RGB_565 and draw with a corner radius of
        // 0.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public void initData() {
        super.initData();
        // The kid tag is read from VAULE_KID, falling back to VALUE_TAG and then to 0. It is
        // appended to each id key, so tag 2 reads VAULE_FAMILYID + "2".
        int tag = sp.readInt(Constants.VALUE_TAG, 0);
        tag = sp.readInt(Constants.VAULE_KID, tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        // Any other value, including null, leaves chargeType at 1 and makes getData send no
        // request.
        from = getIntent().getStringExtra("from");
        if ("jiaofei".equals(from))
            chargeType = 1;
        else if ("tuifei".equals(from))
            chargeType = 2;
        // from and chargeType must already be set here, because getData chooses its request branch
        // from from. onResume requests again from page 1.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 makes the callback replace listItem instead of appending to it.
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
        // The title depends on from; any other value sets no title here.
        if ("jiaofei".equals(from))
            setBackTitleBarNoRight(getResources().getString(R.string.home_PaymentRecords));
        else if ("tuifei".equals(from))
            setBackTitleBarNoRight(getResources().getString(R.string.home_RefundRecords));
        xlistView = (XListView) findViewById(R.id.lv_school_news);
        xlistView.setPullRefreshEnable(true);//设置下拉刷新可用
        xlistView.setXListViewListener(this);
        xlistView.setPullLoadEnable(false);//设置不显示加载更多
        myAdapter = new JiaoTuifeiAdapter(mContext);
        xlistView.setAdapter(myAdapter);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // froms tells the detail screen which kind of record it shows. It stays empty when
                // from matches neither value.
                String froms = "";
                if ("jiaofei".equals(from))
                    froms = "yijiaofei";
                else if ("tuifei".equals(from))
                    froms = "yituifei";
                // Positions are offset by one: position 1 opens listItem index 0, and position 0
                // opens nothing. An empty pay-type list is passed along.
                if (position >= 1) {
                    List<Map> paytypeList = new ArrayList<Map>();
                    TuitionAssistantDetailActivity.lanuch(mContext, listItem.get(position - 1), froms, paytypeList);
                }
            }
        });
        // The stub is not inflated here. showErrorView or hintErrorView inflates it on first use.
        stubView = (ViewStub) findViewById(R.id.emptyView);
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * 获取交费/退费记录列表
     **/
    private void getData() {
        // requestPage keeps the page this request was sent for. pagenum may change before the
        // answer arrives, for example when a refresh resets it to 1 during a page 3 load.
        final int requestPage = pagenum;
        // 交费
        if ("jiaofei".equals(from))
            new HttpRequestMethod(mContext, new GetTuitionRequest(userid, kidid, schoolid, appType,
                    chargeType, chargeStatus, pagenum, pagesize, appKey, timeSpan, mobileSerialNum),
                    new HttpRequest.onSuccesseListener<String>() {
                        @Override
                        public void isdone(String obj) {
                            // A later-page answer is dropped once pagenum has moved on. For
                            // example, if page 2 was sent and a refresh then set pagenum to 1, the
                            // stale rows are not appended and only the footer is stopped. Answers
                            // for page 1 are never dropped here.
                            if (requestPage > 1 && requestPage != pagenum) {
                                xlistView.stopLoadMore();
                                return;
                            }
                            // status is read up front so that a failed result with "-11" can open
                            // the sign dialog instead of showing the failure tip.
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            String status = MapUtil.getValueStr(resultMap, "status");
                            try {
                                if (Apn.isSuccess(resultMap)) {
                                    // Payment records arrive under the "shou" key.
                                    List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("shou"));
                                    if (list.size() > 0) {
                                        // Page 1 replaces the whole list and shows it again; any
                                        // later page is appended after the rows already loaded.
                                        if (requestPage == 1) {
                                            listItem.clear();
                                            listItem.addAll(list);
                                            hintErrorView();
                                        } else {
                                            listItem.addAll(list);
                                        }
                                        xlistView.setPullLoadEnable(true);
                                        xlistView.setPullRefreshEnable(true);
                                        myAdapter.setData(listItem);
                                    } else {
                                        // For an empty page, load-more is switched off and the
                                        // empty view is shown. On a page after the first, the
                                        // hintErrorView call below hides that view again, so the
                                        // existing rows stay visible.
                                        xlistView.setPullLoadEnable(false);
                                        showErrorView();
                                    }
                                    // Page 1 invalidates the adapter and stops the pull-down
                                    // header; later pages only notify a change and stop the
                                    // footer.
                                    if (requestPage == 1) {
                                        myAdapter.notifyDataSetInvalidated();
                                        xlistView.stopRefresh();
                                    } else {
                                        myAdapter.notifyDataSetChanged();
                                        xlistView.stopLoadMore();
                                        hintErrorView();
                                    }
                                    String refreshTime = DateUtil.getCurrentDateTime();
                                    xlistView.setRefreshTime(refreshTime);
                                } else if ("-11".equals(status)) {
                                    // For a failed later page, stopLoading takes back the
                                    // onLoadMore increment, so the next load-more asks for the
                                    // same page again.
                                    stopLoading(requestPage);
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    stopLoading(requestPage);
                                    Tip.tipshort(mContext, "获取交费列表失败");
                                }
                            } catch (Exception e) {
                                // An exception while handling the answer is only printed; listItem
                                // and the views are left as they were at that point.
                                e.printStackTrace();
                            }
                        }
                    }, true).start();
        else if ("tuifei".equals(from))
            new HttpRequestMethod(mContext, new GetTuitionRequest(userid, kidid, schoolid, appType,
                    chargeType, chargeStatus, pagenum, pagesize, appKey, timeSpan, mobileSerialNum),
                    new HttpRequest.onSuccesseListener<String>() {
                        @Override
                        public void isdone(String obj) {
                            // Same staleness check as the payment branch: a later-page answer is
                            // ignored once pagenum differs from the page it was sent for.
                            if (requestPage > 1 && requestPage != pagenum) {
                                xlistView.stopLoadMore();
                                return;
                            }
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            String status = MapUtil.getValueStr(resultMap, "status");
                            try {
                                if (Apn.isSuccess(resultMap)) {
                                    // Refund records arrive under the "tui" key; the rest of this
                                    // handler mirrors the payment branch.
                                    List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("tui"));
                                    if (list.size() > 0) {
                                        if (requestPage == 1) {
                                            listItem.clear();
                                            listItem.addAll(list);
                                            hintErrorView();
                                        } else {
                                            listItem.addAll(list);
                                        }
                                        xlistView.setPullLoadEnable(true);
                                        xlistView.setPullRefreshEnable(true);
                                        myAdapter.setData(listItem);
                                    } else {
                                        xlistView.setPullLoadEnable(false);
                                        showErrorView();
                                    }
                                    if (requestPage == 1) {
                                        myAdapter.notifyDataSetInvalidated();
                                        xlistView.stopRefresh();
                                    } else {
                                        myAdapter.notifyDataSetChanged();
                                        xlistView.stopLoadMore();
                                        hintErrorView();
                                    }
                                    String refreshTime = DateUtil.getCurrentDateTime();
                                    xlistView.setRefreshTime(refreshTime);
                                } else if ("-11".equals(status)) {
                                    stopLoading(requestPage);
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    stopLoading(requestPage);
                                    // Only the failure text differs from the payment branch.
                                    Tip.tipshort(mContext, "获取退费列表失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, true).start();
    }

    /**
     * Draws rows from ItemAdapter's datas, which is listItem after setData, so position here has
     * no header offset.
     */
    class JiaoTuifeiAdapter extends ItemAdapter {

        public JiaoTuifeiAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            ViewHolder viewHolder;
            // A recycled row reuses the holder kept in its tag. A new row is inflated and its
            // child lookups are done once and cached.
            if (convertView != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.jiaofei_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.kidPhoto = (CircleImageView) view.findViewById(R.id.iv_jiaofei_list_item_photo);
                viewHolder.kidName = (TextView) view.findViewById(R.id.tv_jiaofei_list_item_name);
                viewHolder.money = (TextView) view.findViewById(R.id.tv_jiaofei_list_item_money);
                viewHolder.type = (TextView) view.findViewById(R.id.tv_jiaofei_list_item_type);
                viewHolder.paytime = (TextView) view.findViewById(R.id.tv_jiaofei_list_item_time);
                // The time field is made visible only when a row is created; recycled rows keep
                // that state.
                viewHolder.paytime.setVisibility(View.VISIBLE);
                view.setTag(viewHolder);
            }
            String url = MapUtil.getValueStr(datas.get(position), "Photo");
            // Concatenating with "" always yields a String, so a null url is passed as the text
            // "null".
            imageLoader.displayImage("" + url, viewHolder.kidPhoto, options);
            // The kid name is shown with the suffix 账单 appended.
            viewHolder.kidName.setText(MapUtil.getValueStr(datas.get(position), "KidName") + "账单");
            // Both branches show Charge followed by 元 and AddTime; they differ only in colour and
            // label. If from matches neither value, a recycled row keeps its previous texts.
            if ("jiaofei".equals(from)) {
                viewHolder.money.setText(MapUtil.getValueStr(datas.get(position), "Charge") + "元");
                viewHolder.money.setTextColor(getResources().getColor(R.color.tuition_assistant_yes));
                viewHolder.type.setText("已交费");
                viewHolder.type.setTextColor(getResources().getColor(R.color.tuition_assistant_yes));
                viewHolder.paytime.setText(MapUtil.getValueStr(datas.get(position), "AddTime"));
            } else if ("tuifei".equals(from)) {
                viewHolder.money.setText(MapUtil.getValueStr(datas.get(position), "Charge") + "元");
                viewHolder.money.setTextColor(getResources().getColor(R.color.tuition_assistant_done));
                viewHolder.type.setText("已退费");
                viewHolder.type.setTextColor(getResources().getColor(R.color.tuition_assistant_done));
                String time = MapUtil.getValueStr(datas.get(position), "AddTime");
                viewHolder.paytime.setText(time);
            }
            return view;
        }

    }

    /**
     * Caches the five child views of one row and is stored as that row's tag.
     */
    class ViewHolder {
        CircleImageView kidPhoto;
        TextView kidName;

        TextView money;
        TextView type;
        TextView paytime;
    }

    @Override
    public void onRefresh() {
        // A pull-down starts again at page 1, so the callback replaces the list.
        pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // pagenum is raised before the request, and the callback uses the page the request was sent
        // with to decide between append and replace.
        pagenum++;
        getData();
    }

    /**
     * Undoes a failed request's paging. For page 1 it only stops the header. For a later page it
     * lowers pagenum only while pagenum still equals requestPage. For example, if loading page 3
     * fails, pagenum goes from 3 to 2. If a refresh has already reset pagenum to 1, it is left at
     * 1.
     */
    private void stopLoading(int requestPage) {
        if (requestPage == 1) {
            xlistView.stopRefresh();
        } else {
            if (pagenum == requestPage) {
                pagenum--;
            }
            xlistView.stopLoadMore();
        }
    }

    private void showErrorView() {
        // A ViewStub can be inflated only once, so the inflated view is kept in emptyView and
        // reused. The empty-record text is set on every call, as hintErrorView inflates without it.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        TextView text = (TextView) findViewById(R.id.empty_text);
        if ("jiaofei".equals(from))
            text.setText("当前暂无交费记录");
        else if ("tuifei".equals(from))
            text.setText("当前暂无退费记录");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    /**
     * Inflates the stub as well when needed, so emptyView is never null afterwards. It then hides
     * the empty view and shows the list, without setting the empty-record text.
     */
    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }

}
