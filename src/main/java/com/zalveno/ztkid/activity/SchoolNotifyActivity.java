/*
 * Shows the selected child's school notices as a paged list that the user can pull to refresh or
 * extend page by page. initData reads the child's ids from preferences. onResume and onRefresh
 * reset pagenum to 1, onLoadMore advances it, and each then calls getData. The response callback
 * merges rows into listItem, which the adapter renders. The callback also switches between the
 * list and an empty view inflated once from a ViewStub. pagenum is shared between the calls that
 * start a request and the callback that handles its result, and the callback uses it to drop stale
 * pages.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetSchoolNotifyRequest;
import com.zalveno.ztkid.net.request.SendReadRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolNotifyActivity extends CommonActivity implements XListView.IXListViewListener {

    private XListView xlistView;
    private ViewStub stubView;
    private View emptyView;

    private String appType;
    private String appKey;
    private String timeSpan;
    private String userid;
    private String kidid;
    private String schoolid;
    /**
     * Rows requested per page, passed to every list request.
     */
    private int pagesize = 10;
    /**
     * One-based page to request next; onLoadMore raises it, refresh resets it, and a failed later
     * page lowers it again.
     */
    private int pagenum = 1;
    private String mobileSerialNum;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every row loaded so far, in order; the adapter receives this same list, and item clicks
     * index into it.
     */
    private ArrayList<Map> listItem = new ArrayList<>();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_news);
        initData();
        initActivity();

        // Uses one placeholder for an empty URL, for loading and for failure, caches in memory and
        // on disk, decodes as RGB_565 and draws rounded corners of radius 10.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnLoading(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    @Override
    public void initData() {
        super.initData();
        // The stored kid index picks which child's ids are read; it falls back to the VALUE_TAG
        // value and then to 0, and keys are the constant plus the index, so index 2 reads
        // VAULE_FAMILYID + "2". Missing ids become "".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground from page 1, which replaces the list.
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
        setBackTitleBarNoRight(getResources().getString(R.string.home_CampusNotice));
        xlistView = (XListView) findViewById(R.id.lv_school_news);
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until a non-empty page arrives in getData.
        xlistView.setPullLoadEnable(false);
        myAdapter = new SchoolNotifyAdapter(getApplicationContext());
        xlistView.setAdapter(myAdapter);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String from = "notify";
                // Position 0 is not treated as a data row, so position n opens listItem entry n-1.
                if (position >= 1)
                    NewsDetailForNewActivity.lanuch(SchoolNotifyActivity.this, listItem.get(position - 1), from);
            }
        });

        stubView = (ViewStub) findViewById(R.id.emptyView);
    }

    @Override
    public void initView() {
        super.initView();
    }

    private void getData() {
        // Captures the page this request is for, so the callback can compare it with pagenum after
        // the response arrives.
        final int page = pagenum;
        new HttpRequestMethod(mContext, new GetSchoolNotifyRequest(userid, kidid, appType, pagenum, pagesize, appKey,
                timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

            @Override
            public void isdone(String obj) {
                // A later-page response is dropped if pagenum has moved on, for example when a
                // refresh resets it to 1 while page 3 is in flight. Page 1 responses are never
                // dropped.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                // A "-11" status opens the sign dialog, but the response is still processed below.
                if ("-11".equals(status))
                    UIManger.signDialog(mContext, resultMap);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
                        if (list.size() > 0) {
                            // Page 1 replaces the list and later pages append: after pages 1 and 2
                            // of 10 rows each, listItem holds 20 rows, and a refresh brings it
                            // back to the new page 1.
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);
                                hintErrorView();
                            } else
                                listItem.addAll(list);
                            xlistView.setPullLoadEnable(true);
                            xlistView.setPullRefreshEnable(true);
                            myAdapter.setData(listItem);
                        } else {
                            xlistView.setPullLoadEnable(false);
                            showErrorView();
                        }

                        // A first page invalidates the adapter and ends the pull-down refresh; a
                        // later page notifies a change and ends the footer load.
                        if (page == 1) {
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                            hintErrorView();
                        }

                        String refreshTime = DateUtil.getCurrentDateTime();
                        xlistView.setRefreshTime(refreshTime);

                    } else {
                        Tip.tipshort(mContext, "获取校园通知列表失败");
                        if (page == 1) {
                            xlistView.stopRefresh();
                        } else {
                            // Steps pagenum back so the next load-more asks for the same page
                            // again: if page 3 fails, pagenum goes from 3 to 2, and the next
                            // onLoadMore requests 3. This happens only if no newer request has
                            // changed pagenum.
                            if (page == pagenum) {
                                pagenum--;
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
        getData();
    }

    @Override
    public void onLoadMore() {
        pagenum++;
        getData();
    }

    /**
     * Posts a read receipt for one notice with content type "1". The response is only passed
     * through Apn.isSuccess, and the result is not used.
     */
    private void sendRead(String contentid) {
        String contenttype = "1";

        new HttpRequestMethod(mContext, new SendReadRequest(userid, kidid, schoolid,
                contentid, contenttype, appType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {

                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            Apn.isSuccess(resultMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    SchoolNotifyAdapter myAdapter;

    /**
     * Builds each row from the adapter's datas list, which is set from listItem in getData.
     */
    class SchoolNotifyAdapter extends ItemAdapter {
        public SchoolNotifyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;

            // Inflates a row and caches its child views in a ViewHolder only when there is no
            // recycled view; recycled rows reuse the holder stored in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.school_news_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.top = (ImageView) view.findViewById(R.id.iv_top);
                viewHolder.iv_new = (ImageView) view.findViewById(R.id.iv_new);
                viewHolder.title = (TextView) view.findViewById(R.id.tv_school_news_list_item_title);
                viewHolder.garden = (TextView) view.findViewById(R.id.tv_school_news_list_item_garten);
                viewHolder.date = (TextView) view.findViewById(R.id.tv_school_news_list_item_time);
                viewHolder.photo = (ImageView) view.findViewById(R.id.iv_school_news_list_item_photo);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String isread = MapUtil.getValueStr(datas.get(position), "isread");
            // Only an isread value of "0" shows the new badge; any other value hides it.
            if ("0".equals(isread))
                viewHolder.iv_new.setVisibility(View.VISIBLE);
            else viewHolder.iv_new.setVisibility(View.GONE);
            String TopFlag = MapUtil.getValueStr(datas.get(position), "TopFlag");
            String title = MapUtil.getValueStr(datas.get(position), "Title");
            // For example "50% off" becomes "50%25 off" and decodes back to "50% off", while a
            // valid sequence such as "%20" is still decoded. URLDecoder also turns '+' into a
            // space.
            try {
                // escape stray '%' signs that do not start a valid escape sequence
                title = URLDecoder.decode(title.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
                        "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // the appended space is replaced by the "top" icon for pinned notices
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_top);
            // Offsets the icon 5 pixels from the left edge of its span.
            drawable.setBounds(5, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            ImageSpan is = new ImageSpan(drawable);
            title = title + " ";
            int strLength = title.length();
            SpannableString ss = new SpannableString(title);
            // Covers only the appended last character: "Hi" becomes "Hi " of length 3, so the span
            // runs from 2 to 3.
            ss.setSpan(is, strLength - 1, strLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Only a TopFlag of "1" shows the icon; otherwise the plain title, including its
            // trailing space, is shown.
            if ("1".equals(TopFlag)) {
                viewHolder.title.setText(ss.subSequence(0, strLength));
            } else viewHolder.title.setText(title);
            viewHolder.date.setText("" + MapUtil.getValueStr(datas.get(position), "AddTime"));
            viewHolder.garden.setText("" + MapUtil.getValueStr(datas.get(position), "SchoolName"));
            String url = MapUtil.getValueStr(datas.get(position), "coverPhoto");
            // Converts the cover photo URL with GetThumbnail.getQiNiuThumbnail before loading it
            // with the rounded-corner options.
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage("" + url, viewHolder.photo, options);

            return view;
        }
    }

    class ViewHolder {
        ImageView top;
        ImageView iv_new;
        TextView title;
        TextView garden;
        TextView date;
        ImageView photo;
    }

    /**
     * Inflates the stub on first use and reuses emptyView after that; the empty text is set on
     * every call.
     */
    private void showErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        ((TextView) findViewById(R.id.empty_text)).setText("还没有任何通知！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    /**
     * The failure text is set only when this call inflates the stub, so an already inflated view
     * keeps its current text.
     */
    private void showRequestError() {

        if (emptyView == null) {
            emptyView = stubView.inflate();
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText("获取通知列表失败");
        }
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);

    }

    private void hintErrorView() {
        // Inflates the stub even when hiding it, so that emptyView is non-null for every later
        // call.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);

    }

}
