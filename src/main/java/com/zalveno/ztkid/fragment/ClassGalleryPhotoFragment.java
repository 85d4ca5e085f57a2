/*
 * Shows photo albums as a paged, pull-to-refresh XListView in which each row has the album's
 * "Title" and "birthday" values and up to eight thumbnails. onCreate reads the ids and request
 * keys once. onResume, onRefresh and onLoadMore all go through getData, which requests the page
 * held in pagenum. Its callback replaces or extends listItem, hands it to KidGalleryAdapter and
 * switches between the list and an empty view inflated from a ViewStub. Tapping a thumbnail opens
 * ImageDetailGalleryActivity at that picture, while albums of nine or more pictures open
 * KidGalleryDetailActivity from the More button, title and birthday. setFragment hands out one
 * static instance, and onDestroy clears it.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.KidGalleryDetailActivity;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidGalleryPhotoRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级相册图片列表
 */
@SuppressLint("NewApi")
public class ClassGalleryPhotoFragment extends Fragment implements XListView.IXListViewListener {

    public static final String TAG = ClassGalleryPhotoFragment.class.getSimpleName();
    /**
     * The instance returned by setFragment. onDestroy sets it back to null so the next call builds
     * a new fragment.
     */
    private static ClassGalleryPhotoFragment classGalleryPhotoFragment;
    private XListView xlistView;
    protected Activity mActivity;
    protected SpUtil sp;
    /**
     * Read once in onCreate from SpUtil and sent unchanged with every request; a missing entry
     * becomes an empty string.
     */
    private String userid,kidid,schoolid;
    private String appType, appKey, timeSpan,mobileSerialNum;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Rows from every page loaded so far. It is cleared only when page 1 comes back with data, so
     * an empty first page leaves earlier rows in place behind the empty view.
     */
    private ArrayList<Map> listItem=new ArrayList<>();
    /**
     * Sent as the page size with every request and never changed here.
     */
    private int pagesize = 5;
    /**
     * One-based page of the latest request. onLoadMore advances it, onRefresh and onResume reset
     * it to 1, and stopLoading steps it back when a later page fails.
     */
    private int pagenum = 1;
    KidGalleryAdapter myAdapter ;
    /**
     * emptyView stays null until the stub is first inflated; after that the inflated view is shown
     * or hidden instead of the stub.
     */
    private ViewStub stubView;
    private View emptyView;
    /**
     * Rebuilt on each thumbnail tap and passed to ImageDetailGalleryActivity. imgid gets one more
     * entry than imgurl, the from value, so an album of 3 pictures gives 3 URLs and 4 ids ending
     * in "class".
     */
    ArrayList<String> imgurl=new ArrayList<>();
    ArrayList<String> imgid=new ArrayList<>();
    /**
     * Sent as-is in each GetKidGalleryPhotoRequest.
     */
    private int galleryType=2;
    private int picType=1;//相册图片
    /**
     * Appended to imgid and put in the "from" extra for KidGalleryDetailActivity.
     */
    private String from="class";

    // 附加到activity上
    @Override
    @SuppressLint("NewApi")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is the context for SpUtil in onCreate, the adapter, the HTTP request and every
        // screen launched here. onAttach runs before onCreate, so it is set by the time those read
        // it.
        this.mActivity = activity;

    }

    /**
     * Returns one shared instance until it is destroyed, created on first call under a class lock.
     * Later calls return that same object.
     */
    public static Fragment setFragment(){

        if (classGalleryPhotoFragment == null) {
            synchronized (ClassGalleryPhotoFragment.class) {
                if (classGalleryPhotoFragment == null) {
                    classGalleryPhotoFragment = new ClassGalleryPhotoFragment();
                }
            }
        }
        return classGalleryPhotoFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_kid_gallery_photo, container, false);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SpUtil(mActivity);
        // The record index comes from the VAULE_KID entry, falling back to the VALUE_TAG entry and
        // then to 0. The index is then appended to the family, kid and school keys, so with index
        // 2 the family id is read from Constants.VAULE_FAMILYID + 2.
        int valueTag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, valueTag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag,"");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum=sp.readString(Constants.MOBILESERIALNUMBER,"");
        // appType, appKey and timeSpan are taken once here, so every later request, even one made
        // much later, carries this same timeSpan.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        // The display options built next are shared by every thumbnail. They show default_img
        // while loading, for an empty URI and on failure, cache in memory and on disk, and decode
        // as RGB_565, which uses 2 bytes per pixel instead of 4.
        timeSpan = dataRequest.getTimeSpan();
        // 图片配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img)
                .showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only when it still points at this instance, so destroying an older
        // fragment cannot drop a newer one.
        if (classGalleryPhotoFragment == this) {
            classGalleryPhotoFragment = null;
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on the progress bar of the host activity; nothing in this class turns it off.
        mActivity.setProgressBarVisibility(true);
        xlistView = (XListView) view.findViewById(R.id.lv_kid_gallery_photo);
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until getData receives a non-empty page, so an empty list cannot
        // trigger onLoadMore.
        xlistView.setPullLoadEnable(false);
        // The adapter reads rows from the list passed to setData in the response callback.
        myAdapter=new KidGalleryAdapter(mActivity);
        xlistView.setAdapter(myAdapter);
        stubView = (ViewStub) view.findViewById(R.id.emptyView);
        // Each new view hierarchy has a fresh, uninflated stub, so the view inflated from an
        // earlier hierarchy must not be reused.
        emptyView = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is fetched again each time the fragment resumes, from page 1.
        pagenum = 1;
        // Because page 1 is requested, a non-empty response clears listItem before adding to it,
        // so coming back to the fragment does not duplicate rows.
        getData();

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Restarts from page 1; the response replaces the list instead of appending.
        pagenum = 1;
        getData();

    }
    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If the request fails while this page is still
        // current, stopLoading moves pagenum back, so the next pull asks for the same page again.
        pagenum++;
        getData();

    }
    private void getData() {
        // Captures the page this request is for, so the callback can tell its response apart from
        // later pagenum changes.
        final int page = pagenum;
        new HttpRequestMethod(mActivity, new GetKidGalleryPhotoRequest(userid,
                kidid, schoolid, appType,galleryType,picType,pagenum,pagesize, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Drops a response for a later page once pagenum has moved on. For example, if
                // page 3 is loading and the user pulls to refresh, pagenum becomes 1, and the
                // page-3 response only stops the load-more indicator. Page-1 responses are never
                // dropped here.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                // status is read only for the "-11" branch below; success is decided by
                // Apn.isSuccess on the whole map.
                String status = MapUtil.getValueStr(resultMap, "status");

                try {
                    if(Apn.isSuccess(resultMap)) {
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
                        if (list.size() > 0) {
                            // Page 1 replaces the rows and later pages append, so two full pages
                            // of 5 give 10 rows.
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);
                                hintErrorView();
                            } else {
                                listItem.addAll(list);
                            }
                            // A non-empty page re-enables load-more, which stays on until a page
                            // comes back empty.
                            xlistView.setPullLoadEnable(true);
                            xlistView.setPullRefreshEnable(true);
                            myAdapter.setData(listItem);

                        } else {
                            // An empty page turns load-more off for good, until a later non-empty
                            // page turns it back on.
                            xlistView.setPullLoadEnable(false);
                            showErrorView();
                        }


                        // Page 1 invalidates the whole adapter and ends the refresh, while later
                        // pages only notify a change and end load-more. The hintErrorView call
                        // there also hides the empty view that showErrorView just showed for an
                        // empty later page, so the list stays visible with loading switched off.
                        if (page == 1) {
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                            hintErrorView();
                        }
                        // The refresh time shown in the list header is updated only on success.
                        String refreshTime = DateUtil.getCurrentDateTime();
                        xlistView.setRefreshTime(refreshTime);

                    }else if("-11".equals(status)) {
                        // A status of "-11" stops the indicator and passes the whole result map to
                        // UIManger.signDialog instead of showing the failure tip.
                        stopLoading(page);
                        UIManger.signDialog(mActivity, resultMap);
                   }else{
                        stopLoading(page);
                        Tip.tipshort(mActivity,"获取宝贝相册列表失败");
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the response still stops the indicator
                    // and rolls back pagenum through stopLoading.
                    e.printStackTrace();
                    stopLoading(page);
                }


            }
        }, true).start();


    }
    /**
     * Ends the indicator that matches the page. For a later page it undoes the increment from
     * onLoadMore: when page 3 fails while pagenum is still 3, pagenum becomes 2. If pagenum has
     * already changed, it is left alone.
     */
    private void stopLoading(int page) {
        if (page == 1) {
            xlistView.stopRefresh();
        } else {
            xlistView.stopLoadMore();
            if (pagenum == page) {
                pagenum = page - 1;
            }
        }
    }
    private void showErrorView() {
        // A ViewStub can be inflated only once, so the inflated view is kept in emptyView and
        // reused. The message text is set on every call, as hintErrorView inflates without it.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        TextView title = (TextView) emptyView.findViewById(R.id.empty_text);
        title.setText("当前班级相册没有照片，快去上传吧！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }
    /**
     * Hides the empty view and shows the list. It inflates the stub if needed, so emptyView is
     * non-null afterwards and showErrorView only sets the text.
     */
    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }
    /**
     * Holds the views of one row. getView builds a new holder for every call and stores it as the
     * row's tag.
     */
    class ViewHolder {

        TextView time;
        TextView kidAge;
        RelativeLayout rlKidGallery;
        ImageView kidGalleryOne;
        ImageView kidGalleryTwo;
        ImageView kidGalleryThree;
        ImageView kidGalleryFour;
        ImageView kidGalleryFive;
        ImageView kidGallerySix;
        ImageView kidGallerySeven;
        ImageView kidGalleryEight;
        Button kidGalleryMore;


    }
    /**
     * Renders the rows in the adapter's datas list, one album per row, and attaches the click
     * handling for thumbnails and album details.
     */
    class KidGalleryAdapter extends ItemAdapter {

        public KidGalleryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is never reused, so each row
            // starts with the layout's default visibilities and no listeners.
            View view = inflater.inflate(R.layout.kid_gallery_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.kid_gallery_time);
            // Each clickable view carries its row position as a tag, and each listener reads the
            // tag back to find its album in datas.
            viewHolder.time.setTag(position);
            viewHolder.kidAge = (TextView) view.findViewById(R.id.kid_gallery_kid_age);
            viewHolder.kidAge.setTag(position);
            viewHolder.rlKidGallery= (RelativeLayout) view.findViewById(R.id.rl_kid_gallery);
            viewHolder.kidGalleryOne = (ImageView) view.findViewById(R.id.kid_gallery_item_g1);
            viewHolder.kidGalleryOne.setTag(position);
            viewHolder.kidGalleryTwo = (ImageView) view.findViewById(R.id.kid_gallery_item_g2);
            viewHolder.kidGalleryTwo.setTag(position);
            viewHolder.kidGalleryThree = (ImageView) view.findViewById(R.id.kid_gallery_item_g3);
            viewHolder.kidGalleryThree.setTag(position);
            viewHolder.kidGalleryFour = (ImageView) view.findViewById(R.id.kid_gallery_item_g4);
            viewHolder.kidGalleryFour.setTag(position);
            viewHolder.kidGalleryFive = (ImageView) view.findViewById(R.id.kid_gallery_item_g5);
            viewHolder.kidGalleryFive.setTag(position);
            viewHolder.kidGallerySix = (ImageView) view.findViewById(R.id.kid_gallery_item_g6);
            viewHolder.kidGallerySix.setTag(position);
            viewHolder.kidGallerySeven = (ImageView) view.findViewById(R.id.kid_gallery_item_g7);
            viewHolder.kidGallerySeven.setTag(position);
            viewHolder.kidGalleryEight = (ImageView) view.findViewById(R.id.kid_gallery_item_g8);
            viewHolder.kidGalleryEight.setTag(position);
            viewHolder.kidGalleryMore= (Button) view.findViewById(R.id.kid_gallery_item_btn);
            viewHolder.kidGalleryMore.setTag(position);
            view.setTag(viewHolder);

            ViewHolder viewHolder1 = (ViewHolder) view.getTag();
            // galleryView holds the eight thumbnails in order, so picture j of an album goes to
            // galleryView.get(j).
            List<ImageView> galleryView=new ArrayList<ImageView>();
            galleryView.add(viewHolder1.kidGalleryOne);
            galleryView.add(viewHolder1.kidGalleryTwo);
            galleryView.add(viewHolder1.kidGalleryThree);
            galleryView.add(viewHolder1.kidGalleryFour);
            galleryView.add(viewHolder1.kidGalleryFive);
            galleryView.add(viewHolder1.kidGallerySix);
            galleryView.add(viewHolder1.kidGallerySeven);
            galleryView.add(viewHolder1.kidGalleryEight);

            viewHolder1.time.setText(MapUtil.getValueStr(datas.get(position), "Title"));
            viewHolder1.kidAge.setText(MapUtil.getValueStr(datas.get(position),"birthday"));
            // Without a "GallerypicList" key the thumbnail area keeps the layout's default
            // visibility and no thumbnail listeners are set.
            if(datas.get(position).containsKey("GallerypicList")) {
                List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                if(gallery.size()>0) {
                    viewHolder1.rlKidGallery.setVisibility(View.VISIBLE);
                    // One to eight pictures fill that many thumbnails; nine or more fill all eight
                    // and also show the More button.
                    if(gallery.size()<9) {
                        for (int j=0;j<gallery.size();j++) {
                            String url = MapUtil.getValueStr(gallery.get(j), "attachmentcoverUrl");
                            // Thumbnails load the URL from GetThumbnail.getQiNiuThumbnail, but the
                            // tap handlers pass the unconverted "attachmentcoverUrl" values.
                            url = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + url, galleryView.get(j), options);
                            galleryView.get(j).setVisibility(View.VISIBLE);

                        }
                    }else {
                        for (int j=0;j<8;j++) {
                            String url = MapUtil.getValueStr(gallery.get(j), "attachmentcoverUrl");
                            url = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + url, galleryView.get(j), options);
                            galleryView.get(j).setVisibility(View.VISIBLE);


                        }
                        viewHolder1.kidGalleryMore.setVisibility(View.VISIBLE);
                        // The button shows the total count, not the hidden remainder: an album of
                        // 12 pictures shows "+12".
                        viewHolder1.kidGalleryMore.setText("+"+gallery.size());
                    }
                    // This listener and the six after it differ only in the start index passed to
                    // lanuch, which is the thumbnail's place from 0 to 6. They are set even when
                    // the album has fewer pictures than that.
                    viewHolder1.kidGalleryOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            // Collects every picture of the album, not only the eight shown, so
                            // the detail screen can page through all of them. Each ID goes through
                            // StringUtil.hasPoint before it is stored.
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            // from goes after the picture ids, so it is always the last element of
                            // the array passed on.
                            imgid.add(from);
                            ImageDetailGalleryActivity.lanuch(mActivity, 0, imgurl,imgid.toArray());

                        }
                    });
                    viewHolder1.kidGalleryTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);

                            ImageDetailGalleryActivity.lanuch(mActivity, 1, imgurl,imgid.toArray());

                        }
                    });
                    viewHolder1.kidGalleryThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);

                            ImageDetailGalleryActivity.lanuch(mActivity, 2, imgurl,imgid.toArray());
                        }
                    });
                    viewHolder1.kidGalleryFour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m), "ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);
                            ImageDetailGalleryActivity.lanuch(mActivity, 3, imgurl,imgid.toArray());
                        }
                    });
                    viewHolder1.kidGalleryFive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);

                            ImageDetailGalleryActivity.lanuch(mActivity, 4, imgurl,imgid.toArray());
                        }
                    });
                    viewHolder1.kidGallerySix.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);

                            ImageDetailGalleryActivity.lanuch(mActivity, 5, imgurl,imgid.toArray());
                        }
                    });
                    viewHolder1.kidGallerySeven.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                            imgurl.clear();
                            imgid.clear();
                            for (int m = 0; m < gallery.size(); m++) {
                                String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                imgurl.add(url);
                                String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                id1=StringUtil.hasPoint(id1);
                                imgid.add(id1);
                            }
                            imgid.add(from);

                            ImageDetailGalleryActivity.lanuch(mActivity, 6, imgurl,imgid.toArray());
                        }
                    });
                    // The More button is visible only when the branch above saw nine or more
                    // pictures, or when the layout shows it by default. In that case the button,
                    // title and birthday open the album detail and the eighth thumbnail gets no
                    // listener.
                    if(viewHolder1.kidGalleryMore.getVisibility()==View.VISIBLE) {
                        viewHolder1.kidGalleryMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                String IDStr = MapUtil.getValueStr(datas.get(position), "ID");
                                IDStr = StringUtil.hasPoint(IDStr);
                                // The album "ID", after StringUtil.hasPoint, must parse as an int,
                                // or Integer.parseInt throws NumberFormatException inside the
                                // click.
                                int ID = Integer.parseInt(IDStr);
                                Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
                                intent.putExtra("from", from);
                                // KidGalleryDetailActivity gets the album id, the from value and a
                                // picType of 1, the same value as the picType field.
                                intent.putExtra("galleryid", ID);
                                intent.putExtra("picType", 1);
                                startActivity(intent);
                            }
                        });
                        viewHolder1.time.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                String IDStr = MapUtil.getValueStr(datas.get(position), "ID");
                                IDStr = StringUtil.hasPoint(IDStr);
                                int ID = Integer.parseInt(IDStr);
                                Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
                                intent.putExtra("from", from);
                                intent.putExtra("galleryid", ID);
                                intent.putExtra("picType", 1);
                                startActivity(intent);
                            }
                        });
                        viewHolder1.kidAge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                String IDStr = MapUtil.getValueStr(datas.get(position), "ID");
                                IDStr = StringUtil.hasPoint(IDStr);
                                int ID = Integer.parseInt(IDStr);
                                Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
                                intent.putExtra("from", from);
                                intent.putExtra("galleryid", ID);
                                intent.putExtra("picType", 1);
                                startActivity(intent);
                            }
                        });
                    }else {
                        // With eight or fewer pictures the eighth thumbnail behaves like the other
                        // seven, opening the viewer at index 7.
                        viewHolder1.kidGalleryEight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
                                imgurl.clear();
                                imgid.clear();
                                for (int m = 0; m < gallery.size(); m++) {
                                    String url = MapUtil.getValueStr(gallery.get(m), "attachmentcoverUrl");
                                    imgurl.add(url);
                                    String id1 = MapUtil.getValueStr(gallery.get(m),"ID");
                                    id1=StringUtil.hasPoint(id1);
                                    imgid.add(id1);
                                }
                                imgid.add(from);

                                ImageDetailGalleryActivity.lanuch(mActivity, 7, imgurl,imgid.toArray());
                            }
                        });
                    }
                }else {
                    // An album whose picture list is empty hides the whole thumbnail area.
                    viewHolder1.rlKidGallery.setVisibility(View.GONE);
                }
            }
            return view;
        }


    }
}
