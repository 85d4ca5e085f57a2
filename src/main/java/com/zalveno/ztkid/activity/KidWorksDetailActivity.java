/*
 * Shows the detail of one item chosen in a list. The caller passes the item's map through lanuch,
 * and initData pulls ContentID, FromWhereID and PosterType from it. It adds the child and school
 * ids from preferences and the request credentials, then starts the detail request. The response's
 * htmlurl is loaded into the WebView with JavaScript enabled, and a non-empty readList fills a
 * grid of readers through GridPeopleAdapter.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.GridPeopleAdapter;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetSchoolNewsDetailRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KidWorksDetailActivity extends CommonActivity{
    /**
     * Request parameters: contentid, contenttype and posterType come from the intent map, and the
     * rest come from preferences and DataRequestManager.
     */
    private String userid,kidid,schoolid,appType,appKey,timeSpan,mobileSerialNum,contentid,contenttype,posterType;
    /**
     * listAll holds the data object of the detail response; dataMap holds the map received through
     * the intent.
     */
    private Map listAll,dataMap;
    private WebView newsWebView;
    private List<Map> readList = new ArrayList<>();
    private GridPeopleAdapter gridPeopleAdapter;
    private GridView gridview;
    private LinearLayout llParentGridview;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView tvIsread;
    /**
     * Image URLs handed to ImageDetailGalleryActivity when a photo in NewsListAdapter is tapped.
     */
    ArrayList<String> imgurl = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_for_new);
        initData();
        initActivity();

        // Image options for NewsListAdapter rows, with default_img as the placeholder while
        // loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img)			//设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_img)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_img)	//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(0))//是否设置为圆角/弧形
                .build();
    }

    @Override
    public void initData() {
        super.initData();
        // Same child selection as the list screen: VAULE_KID overrides VALUE_TAG, the default is
        // 0, and the index is appended to each id key.
        int tag = sp.readInt(Constants.VALUE_TAG, 0);
        tag = sp.readInt(Constants.VAULE_KID, tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");

        DataRequestManager data = new DataRequestManager();
        appType = data.getAppType();
        appKey = data.getAppKey();
        timeSpan = data.getTimeSpan();
        Intent intent = getIntent();
        // Reads the map that lanuch put under the key "data".
        dataMap = (Map)intent.getSerializableExtra("data");
        contentid = MapUtil.getValueStr(dataMap,"ContentID");
        contenttype = MapUtil.getValueStr(dataMap,"FromWhereID");
        posterType = MapUtil.getValueStr(dataMap,"PosterType");
        // The detail request starts here, from onCreate, using the ids just read.
        getData();
    }

    /**
     * Entry point for callers. The map must be Serializable at runtime, a HashMap for instance, or
     * the cast below throws ClassCastException before the screen starts.
     */
    public static void lanuch(Context context, Map kidMap) {
        Intent intent = new Intent(context, KidWorksDetailActivity.class);
        intent.putExtra("data", (Serializable)kidMap);
        context.startActivity(intent);
    }


    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight("宝贝计划详情");
        newsWebView = (WebView)findViewById(R.id.new_webwiew);
        llParentGridview = (LinearLayout)findViewById(R.id.ll_parent_gridview);
        tvIsread = (TextView)findViewById(R.id.tv_isread);
        gridview = (ParentGridView)findViewById(R.id.paret_gridview);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    private void getData() {
        new HttpRequestMethod(mContext,
                new GetSchoolNewsDetailRequest(userid,kidid,schoolid,appType,contentid,contenttype,posterType,appKey,timeSpan,mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                listAll = MapUtil.getSafeMapWhenInteger((Map)resultMap.get("data"));
                                String ContentnewType = MapUtil.getValueStr(listAll, "ContentnewType");
                                // Accepts both "2" and "2.0", the integer and decimal text of the
                                // same value. Type 2 loads htmlurl with the WebView's layout
                                // parameters left as they are.
                                if ("2.0".equals(ContentnewType) || "2".equals(ContentnewType)) {
                                    newsWebView.setVisibility(View.VISIBLE);
                                    newsWebView.getSettings().setJavaScriptEnabled(true);
                                    newsWebView.loadUrl(MapUtil.getValueStr(listAll,"htmlurl"));
                                } else {

                                    newsWebView.setVisibility(View.VISIBLE);
                                    // Any other type loads the same htmlurl but replaces the
                                    // WebView's layout params with full width, wrap-content height
                                    // and a top margin of -100 pixels. This pulls the WebView 100
                                    // px up over whatever sits above it.
                                    LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lytp.setMargins(0, -100, 0, 0);
                                    newsWebView.setLayoutParams(lytp);
                                    newsWebView.getSettings().setJavaScriptEnabled(true);
                                    newsWebView.loadUrl(MapUtil.getValueStr(listAll, "htmlurl"));
                                }
                                // The readers grid and its label are made visible only when
                                // readList has entries; with none, they keep the visibility set in
                                // the layout.
                                readList = MapUtil.getSafeMapWhenInteger((List<Map>)listAll.get("readList"));
                                if(readList.size() > 0){
                                    llParentGridview.setVisibility(View.VISIBLE);
                                    tvIsread.setVisibility(View.VISIBLE);
                                    gridPeopleAdapter = new GridPeopleAdapter(mContext,readList);
                                    gridview.setAdapter(gridPeopleAdapter);
                                }

                            }else if("-11".equals(status)){
                                // Status "-11" goes to UIManger.signDialog with the whole
                                // response; any other failure shows a short tip.
                                UIManger.signDialog(mContext,resultMap);
                            } else {
                                Tip.tipshort(mContext, "获取宝贝计划详情失败");
                            }
                        } catch (Exception e) {
                            // Exceptions thrown while reading the response inside the try are
                            // printed, and the screen stays as it was.
                            e.printStackTrace();
                        }
                    }
                }
                , true
        ).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row adapter that shows each item's remark text together with either the attachment image or
     * a cover image marked with a play icon.
     */
    class NewsListAdapter extends ItemAdapter {
        public NewsListAdapter(Context context) {
            super(context);
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // a fresh row is inflated every time, so the tag and play icon always match this position
            view = layoutInflater.inflate(R.layout.news_detail_list_item, null);
            ViewHolder holder=new ViewHolder();
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            // The row position is stored as the photo's tag and read back in the click listener as
            // the gallery start index; tapping row 3 opens the gallery at index 3.
            holder.iv_photo.setTag(position);
            holder.iv_play = (ImageView)view.findViewById(R.id.iv_play);
            view.setTag(holder);
            holder.tv_content.setText(MapUtil.getValueStr(datas.get(position),"remark"));
            // sType must be integer text. "1" shows attachmentUrl directly; any other integer
            // shows attachmentcoverUrl dimmed with the play icon. Text like "1.0" makes parseInt
            // throw NumberFormatException.
            int sType = Integer.parseInt(MapUtil.getValueStr(datas.get(position),"sType"));
            String url = MapUtil.getValueStr(datas.get(position),"attachmentUrl");
            String coverUrl = MapUtil.getValueStr(datas.get(position),"attachmentcoverUrl");
            if(sType == 1){
                imageLoader.displayImage("" + url, holder.iv_photo, options);
            }else{
                holder.iv_play.setVisibility(View.VISIBLE);
                // ImageView.setAlpha(int) takes 0–255, so 100 leaves the cover about 39% opaque
                // (100 / 255 ≈ 0.39).
                holder.iv_photo.setAlpha(100);
                imageLoader.displayImage("" + coverUrl, holder.iv_photo, options);
            }
            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int index = (int) v.getTag();
                    ImageDetailGalleryActivity.lanuch(mContext,index,imgurl);

                }
            });

            return view;
        }
    }

    /**
     * Holds the child views of one NewsListAdapter row.
     */
    class ViewHolder{
        ImageView iv_photo,iv_play;
        TextView tv_content;
        VideoView vv_video;
    }
}
