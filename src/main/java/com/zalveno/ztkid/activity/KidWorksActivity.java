/*
 * Shows the current child's works as a two-column pull-to-refresh grid, loaded page by page from
 * the server, and opens a detail screen when a work is tapped. initData reads the user, child and
 * school ids from preferences and the request credentials from DataRequestManager. getData sends
 * these with the current page number and merges each response into listitem, the list handed to
 * the recycler adapter. Refresh, load-more, resume and the add-work result each set or bump the
 * shared pagenum before calling getData. The response handler then compares pagenum with the page
 * that request asked for.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.adapter.KidWorksxRecyclerAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidWorksRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.recyclerviewhelp.RecycleItemClickListener;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宝贝作品列表
 */
public class KidWorksActivity extends CommonActivity {
     public static final String TAG = KidWorksActivity.class.getSimpleName();
    /**
     * Page size sent with every list request; pages are numbered from 1.
     */
    private int pagesize = 10;
    /**
     * Next page to ask for. Refresh paths reset it to 1, load-more increments it, and a failed
     * later page rolls it back so the same page is asked for again.
     */
    private int pagenum = 1;
    private String userid,kidid,schoolid,appType,appKey,timeSpan,mobileSerialNum;
    private KidWorksAdapter kidWorksAdapter;
    private GridView kidWorksGridview;
    private ImageButton imageButton ;
    private List<Map> listAll ;
    private static final int RC_CAMERA_WRITE_PERM = 124;
    private static final int VEDIO_KU = 3;
    Bitmap myBitmap;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private byte[] mContent;
    private XRecyclerView mRecyclerView;
    private KidWorksxRecyclerAdapter kidWorksxRecyclerAdapter;
    /**
     * Rows shown by the recycler; a page-1 response replaces its contents and later pages are
     * appended to it.
     */
    private ArrayList<Map> listitem=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_works);
        initData();
        initActivity();

        // Options for the cover images in KidWorksAdapter: the same placeholder while loading, for
        // an empty URI and on failure, memory and disk caching, and RGB_565 decoding, which uses
        // two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.babyworks_zhanweitu)			//设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.babyworks_zhanweitu)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.babyworks_zhanweitu)	//设置图片加载/解码过程中错误时候显示的图片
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

        // The child index defaults to 0, and a value stored under VAULE_KID overrides VALUE_TAG.
        // The index is appended to each id key, so with index 2 the family id is read from
        // VAULE_FAMILYID + "2". Missing ids become empty strings.
        int tag = sp.readInt(Constants.VALUE_TAG, 0);
        tag = sp.readInt(Constants.VAULE_KID, tag);
        userid = sp.readString(Constants.VAULE_FAMILYID+tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager mData = new DataRequestManager();
        appType = mData.getAppType();
        appKey = mData.getAppKey();
        timeSpan = mData.getTimeSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, from page 1.
        pagenum = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagenum = 1;
        listitem.clear();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar(getResources().getString(R.string.home_BabyWorks));
        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setImageDrawable(getResources().getDrawable(R.mipmap.nav_btn_add));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SendKidWorksActivity.class);
                // Request code 1; onActivityResult does not check the code and reloads page 1 on
                // any RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        mRecyclerView = (XRecyclerView)findViewById(R.id.kid_recyclerview);
        // Two columns per row.
        GridLayoutManager layoutManager=new GridLayoutManager(this,2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(2);
        mRecyclerView.setArrowImageView(R.mipmap.xlistview_arrow);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from page 1, so the response replaces listitem instead of
                // appending to it.
                pagenum = 1;
                getData();
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; if that page fails, the response handler lowers pagenum
                // again so the next pull retries it.
                pagenum = pagenum + 1;
                getData();
                mRecyclerView.loadMoreComplete();
            }
        });

       // Item clicks go to itemClickListener, which opens the detail screen for the tapped row.
       kidWorksxRecyclerAdapter=new KidWorksxRecyclerAdapter(mContext, listitem, itemClickListener);
        mRecyclerView.setAdapter(kidWorksxRecyclerAdapter);
    }
    RecycleItemClickListener itemClickListener=new RecycleItemClickListener(){
        /**
         * item 点击事件，position 含列表头部，故减一
         */
        @Override
        public void onItemClick(View view, int position) {
            // For example, the first work arrives as position 1 and reads listitem.get(0).
            Map mapitem = listitem.get((position-1));
            String from = "kidworks";
            // The row map is passed on together with the source tag "kidworks".
            NewsDetailForNewActivity.lanuch(mContext, mapitem,from);
        }
    };

    private void getData() {
        // Captures the page this request is for, so the response can be checked against pagenum,
        // which other callbacks may have changed by the time it arrives.
        final int requestPage = pagenum;
        new HttpRequestMethod(mContext,
                new GetKidWorksRequest(userid,kidid,schoolid,appType,pagenum,pagesize,appKey,timeSpan,mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        // A later page that a refresh has overtaken is dropped.
                        if (requestPage > pagenum) {
                            // For example, page 3 answering after a refresh has reset pagenum to 1
                            // gives 3 > 1, so its rows never reach the new first page. The
                            // load-more spinner is still ended.
                            mRecyclerView.loadMoreComplete();
                            return;
                        }
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // An empty first page empties the list; an empty later page
                                // changes nothing.
                                List<Map> listAll = MapUtil.getSafeMapWhenInteger((List<Map>)resultMap.get("data"));
                                if(listAll.size()>0){
                                    // Page 1 replaces the rows so a refresh does not duplicate
                                    // them; any later page is appended.
                                    if (requestPage==1){
                                        listitem.clear();
                                        listitem.addAll(listAll);
                                    }else {
                                        listitem.addAll(listAll);
                                    }

                                   kidWorksxRecyclerAdapter.notifyDataSetChanged();
                                }else if (requestPage==1){
                                    listitem.clear();
                                    kidWorksxRecyclerAdapter.notifyDataSetChanged();
                                }
                            } else if("-11".equals(status)){
                                // Status "-11" is handed to UIManger.signDialog with the whole
                                // response instead of showing the generic failure tip.
                                UIManger.signDialog(mContext,resultMap);
                                // Only the newest load-more is rolled back. If page 2 fails while
                                // pagenum is still 2, pagenum returns to 1 and the next load-more
                                // asks for page 2 again. Page 1 and overtaken pages leave it
                                // alone.
                                if (requestPage > 1 && requestPage == pagenum) {
                                    pagenum--;
                                }
                            }else {
                                Tip.tipshort(mContext, "获取宝贝作品列表失败");
                                if (requestPage > 1 && requestPage == pagenum) {
                                    pagenum--;
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions thrown inside the try, such as a data field that cannot
                            // be cast to a list, are printed and listitem keeps its previous rows.
                            e.printStackTrace();
                        }
                    }
                }
                , true
        ).start();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the launched screen reloads from page 1, whatever the request code.
        if(resultCode == RESULT_OK){
            pagenum = 1;
            getData();
        }
    }

    /**
     * Grid adapter that fills kid_works_grid_item rows from the maps in datas. It reuses a
     * passed-in row and its ViewHolder when one is given.
     */
    class KidWorksAdapter extends ItemAdapter{

        public KidWorksAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view==null){
                view=inflater.inflate(R.layout.kid_works_grid_item,null);
                holder=new ViewHolder();
                holder.cover = (ImageView) view.findViewById(R.id.iv_kid_work_cover);
                holder.clock = (ImageView) view.findViewById(R.id.iv_kid_work_clock);
                holder.coverName = (TextView) view.findViewById(R.id.tv_kid_work_cover);
                holder.name = (TextView) view.findViewById(R.id.tv_kid_work_name);
                holder.time = (TextView) view.findViewById(R.id.tv_kid_work_time);
                view.setTag(holder);
            }else{
                holder=(ViewHolder) view.getTag();
            }
            // The cover URL is converted by GetThumbnail before it is loaded with the options
            // built in onCreate.
            String url = MapUtil.getValueStr(datas.get(position),"CoverPhoto");
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage(""+url, holder.cover, options);
            String isread = MapUtil.getValueStr(datas.get(position),"isread");
            // The clock icon shows only when isread is exactly "0"; any other value, including
            // empty, hides it.
            if("0".equals(isread)){
                holder.clock.setVisibility(View.VISIBLE);
            }else{
                holder.clock.setVisibility(View.GONE);
            }
            String title = MapUtil.getValueStr(datas.get(position),"Title");
            try {
                // Lone '%' signs not followed by two hex digits are escaped to %25 first, so
                // URLDecoder does not throw on them. For example, "50%off" becomes "50%25off" and
                // decodes back to "50%off". A '+' still decodes to a space.
                title = URLDecoder.decode(title.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            holder.coverName.setText(title);
            holder.name.setText(MapUtil.getValueStr(datas.get(position),"Poster"));
            // Shows only the first ten characters of AddTime; a value shorter than ten characters
            // throws StringIndexOutOfBoundsException.
            holder.time.setText(MapUtil.getValueStr(datas.get(position),"AddTime").substring(0,10));
            return view;
        }
        }
    /**
     * Caches one grid row's child views, so getView looks them up only when the row is first
     * inflated.
     */
    class ViewHolder{
        ImageView cover,clock;
        TextView coverName,name,time;
    }

    /**
     * Opens the detail screen for the map at the clicked index of listAll, tagged "kidworks".
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String from = "kidworks";
            NewsDetailForNewActivity.lanuch(mContext, listAll.get(i),from);
        }
    }
}
