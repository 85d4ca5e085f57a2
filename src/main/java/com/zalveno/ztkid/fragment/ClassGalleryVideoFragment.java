/*
 * Shows a paged list of class gallery entries, each with up to eight video cover thumbnails, and
 * opens a player or a gallery detail screen on tap. onAttach stores the activity, onCreate reads
 * the family, kid and school ids from SpUtil and builds the image options, and onViewCreated wires
 * the XListView to this fragment's refresh and load-more callbacks. Every resume, refresh or
 * load-more sets pagenum and calls getData, whose callback merges the page into listItem, hands it
 * to the adapter and switches between the list and the empty view. The adapter builds each row
 * from that row's map and starts activities using position tags stored on the row's views.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.zalveno.ztkid.activity.KidGalleryDetailActivity;
import com.zalveno.ztkid.activity.VideoPlayActivity;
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
 * Class gallery video list.
 */
@SuppressLint("NewApi")
public class ClassGalleryVideoFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Single shared instance handed out by setFragment and cleared by onDestroy; being static, it
     * outlives any one activity until that clear runs.
     */
    private static ClassGalleryVideoFragment classGalleryVideoFragment;
    public static final String TAG = "ClassGalleryVideoFragment";
    protected SpUtil sp;
    protected Activity mActivity;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private XListView xlistView;
    /**
     * Pages received so far, in server order; page 1 replaces its contents and later pages are
     * appended, and the adapter is given this list after each non-empty page.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    /**
     * Created in onViewCreated, which runs before onResume sends the first request, so the
     * response callback always finds it set.
     */
    KidGalleryAdapter myAdapter;
    /**
     * These ids are filled once in onCreate and sent unchanged with every page request; missing
     * preferences leave them as empty strings.
     */
    private String userid;
    private String schoolid;
    private String appType;
    private String appKey;
    /**
     * Read once in onCreate, so every later request from this fragment reuses the same value.
     */
    private String timeSpan;
    private String kidid;
    private String mobileSerialNum;
    private DisplayImageOptions options;
    /**
     * pagenum starts at 1, is reset to 1 by resume and refresh, and is raised by one for each
     * load-more.
     */
    private int pagesize = 5;
    private int pagenum = 1;
    /**
     * Both are sent unchanged in every list request; the value 2 is also passed as picType to the
     * detail screen.
     */
    private int galleryType = 2;
    private int picType = 2;
    /**
     * The stub is inflated at most once per view into emptyView, which stays null until
     * showErrorView or hintErrorView first runs.
     */
    private ViewStub stubView;
    private View emptyView;
    /**
     * Sent as the from extra to both the video player and the detail screen.
     */
    private String from = "class";

    /**
     * Runs before onCreate, so mActivity is already set when onCreate builds SpUtil from it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Returns the shared instance, creating it on the first call under a class lock; the second
     * null check stops two threads that both saw null from creating two instances. Callers get the
     * same fragment back until onDestroy clears the field.
     */
    public static Fragment setFragment() {
        if (classGalleryVideoFragment == null) {
            synchronized (ClassGalleryVideoFragment.class) {
                if (classGalleryVideoFragment == null) {
                    classGalleryVideoFragment = new ClassGalleryVideoFragment();
                }
            }
        }

        return classGalleryVideoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_kid_gallery_photo, container, false);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SpUtil needs a context, which is why onAttach must have set mActivity first.
        sp = new SpUtil(mActivity);
        // The kid slot comes from VAULE_KID, falling back to the VALUE_TAG value, which itself
        // falls back to 0. Example: if VAULE_KID is unset and VALUE_TAG holds 2, tag is 2 and the
        // ids below are read from keys ending in 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // appType, appKey and timeSpan are taken once here and reused by every request this
        // fragment sends.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        // All three placeholder cases use the same default image. RGB_565 stores 2 bytes per pixel
        // instead of 4, and a corner radius of 0 leaves the bitmaps unrounded.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_img)
                .showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only when it still points at this instance, so a newer instance
        // stored by setFragment is not dropped.
        if (classGalleryVideoFragment == this) {
            classGalleryVideoFragment = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on the host activity's window progress indicator before the first request is sent.
        mActivity.setProgressBarVisibility(true);
        xlistView = (XListView) view.findViewById(R.id.lv_kid_gallery_photo);
        // Pull-to-refresh is on from the start, but load-more stays off until a non-empty page
        // arrives in getData.
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        xlistView.setPullLoadEnable(false);
        myAdapter = new KidGalleryAdapter(mActivity);
        xlistView.setAdapter(myAdapter);
        stubView = (ViewStub) view.findViewById(R.id.emptyView);
        // Reset because a new view brings its own uninflated stub; a ViewStub can be inflated only
        // once, and the null checks in the two view helpers rely on this field to avoid inflating
        // it twice.
        emptyView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests page 1 again, which replaces the list.
        pagenum = 1;
        getData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, so the callback replaces listItem instead of
        // appending.
        pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // pagenum is advanced before the request and stepped back if the server reports a failure.
        pagenum++;
        getData();
    }

    /**
     * Loads the current page of gallery videos.
     */
    @SuppressWarnings("unchecked")
    private void getData() {
        // The requested page is captured because pagenum can change, through a refresh or another
        // load-more, before the response arrives; the callback compares the two.
        final int page = pagenum;
        // Sends the stored ids with pagenum and pagesize; the listener receives the raw response
        // text in isdone.
        new HttpRequestMethod(
                mActivity,
                new GetKidGalleryPhotoRequest(userid, kidid, schoolid, appType,
                        galleryType, picType, pagenum, pagesize, appKey,
                        timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        // Drops a stale load-more reply. Example: page 3 is pending when the user
                        // pulls to refresh, so pagenum becomes 1; the page 3 reply only stops the
                        // footer and is ignored. Page 1 replies are never dropped here.
                        if (page > 1 && page != pagenum) {
                            xlistView.stopLoadMore();
                            return;
                        }
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        // Read before the success check so a failed reply can be tested for the
                        // -11 status below.
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // The data array is passed through MapUtil.getSafeMapWhenInteger
                                // before use; each element becomes one list row.
                                List<Map> list = MapUtil
                                        .getSafeMapWhenInteger((List) resultMap.get("data"));
                                if (list.size() > 0) {
                                    // Page 1 replaces the rows and shows the list again; later
                                    // pages append. Example: with 5 per page, two full pages give
                                    // 10 rows.
                                    if (page == 1) {
                                        listItem.clear();
                                        listItem.addAll(list);
                                        hintErrorView();
                                    } else {
                                        listItem.addAll(list);
                                    }
                                    // Load-more is enabled only once a page has brought rows.
                                    xlistView.setPullLoadEnable(true);
                                    xlistView.setPullRefreshEnable(true);
                                    myAdapter.setData(listItem);
                                } else {
                                    // An empty page turns load-more off and shows the empty view;
                                    // for pages after 1, hintErrorView further down shows the list
                                    // again, so only an empty first page leaves the empty text on
                                    // screen.
                                    xlistView.setPullLoadEnable(false);
                                    showErrorView();
                                }
                                // These calls run for empty pages too, so the refresh header or
                                // load-more footer spinner always stops. The stop call matches the
                                // gesture that the requested page implies.
                                if (page == 1) {
                                    // After page 1 the list is told its data is new; later pages
                                    // use notifyDataSetChanged because rows were only appended.
                                    myAdapter.notifyDataSetInvalidated();
                                    xlistView.stopRefresh();
                                } else {
                                    myAdapter.notifyDataSetChanged();
                                    xlistView.stopLoadMore();
                                    hintErrorView();
                                }

                                // The header's last-refresh label is updated on every successful
                                // reply, including empty ones.
                                String refreshTime = DateUtil.getCurrentDateTime();
                                xlistView.setRefreshTime(refreshTime);
                            } else {
                                // A status of "-11" hands the whole result map to
                                // UIManger.signDialog. Every other failure shows a short
                                // toast.
                                if (page == 1) {
                                    // On failure the spinner for the matching gesture is stopped
                                    // before any dialog or toast is shown.
                                    xlistView.stopRefresh();
                                } else {
                                    xlistView.stopLoadMore();
                                    // Undoes the advance made in onLoadMore so the next load-more
                                    // asks for the same page. Example: page 2 fails, pagenum goes
                                    // from 2 back to 1, and the next pull asks for page 2 again.
                                    if (pagenum == page) {
                                        pagenum--;
                                    }
                                }
                                if ("-11".equals(status)) {
                                    UIManger.signDialog(mActivity,resultMap);
                                } else {
                                    Tip.tipshort(mActivity, "获取宝贝相册列表失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },true).start();
    }

    /**
     * Inflates the stub on first use. The empty-state text is set on every call, as hintErrorView
     * inflates without it.
     */
    private void showErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        ((TextView) emptyView.findViewById(R.id.empty_text))
                .setText("当前班级相册没有视频，快去上传吧！");
        // Shows the empty text in place of the list; the list comes back only through
        // hintErrorView.
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    /**
     * Inflates the stub if needed so emptyView is set, then hides it and shows the list; called
     * after a non-empty first page and after every successful later page.
     */
    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one row per gallery entry from ItemAdapter's datas, using the inflater inherited from
     * ItemAdapter.
     */
    class KidGalleryAdapter extends ItemAdapter {

        public KidGalleryAdapter(Context context) {
            super(context);
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each row
            // starts from the layout's default visibility; that is why the code below only sets
            // thumbnails and the more button visible and never hides them. Reusing convertView
            // would require resetting them.
            View view = inflater.inflate(R.layout.kid_gallery_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.kid_gallery_time);
            // Each clickable view stores its row position as a tag, which the click handlers read
            // back to find the row in datas at click time.
            viewHolder.time.setTag(position);
            viewHolder.kidAge = (TextView) view.findViewById(R.id.kid_gallery_kid_age);
            viewHolder.kidAge.setTag(position);
            viewHolder.rlKidGallery = (RelativeLayout) view.findViewById(R.id.rl_kid_gallery);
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
            viewHolder.kidGalleryMore = (Button) view.findViewById(R.id.kid_gallery_item_btn);
            viewHolder.kidGalleryMore.setTag(position);
            view.setTag(viewHolder);
            ViewHolder viewHolder1 = (ViewHolder) view.getTag();
            // Slot order matches gallery order: gallery item i is drawn in galleryView.get(i).
            List<ImageView> galleryView = new ArrayList<ImageView>();
            galleryView.add(viewHolder1.kidGalleryOne);
            galleryView.add(viewHolder1.kidGalleryTwo);
            galleryView.add(viewHolder1.kidGalleryThree);
            galleryView.add(viewHolder1.kidGalleryFour);
            galleryView.add(viewHolder1.kidGalleryFive);
            galleryView.add(viewHolder1.kidGallerySix);
            galleryView.add(viewHolder1.kidGallerySeven);
            galleryView.add(viewHolder1.kidGalleryEight);
            // time
            viewHolder1.time.setText(MapUtil.getValueStr(datas.get(position),
                    "Title"));
            // kidage
            viewHolder1.kidAge.setText(MapUtil.getValueStr(datas.get(position),
                    "birthday"));

            // gallery
            List<Map> gallery;
            // A row without a GallerypicList key leaves the thumbnail area at its layout default;
            // a present but empty list hides it.
            if (datas.get(position).containsKey("GallerypicList")) {
                gallery = (List<Map>) datas.get(position).get("GallerypicList");
                if (gallery.size() > 0) {
                    viewHolder1.rlKidGallery.setVisibility(View.VISIBLE);
                    // Up to eight entries fill that many slots; nine or more fill all eight and
                    // show the button with the total count. Example: 12 videos show eight covers
                    // and the label +12.
                    if (gallery.size() < 9) {
                        String url;
                        for (int i = 0; i < gallery.size(); i++) {
                            url = MapUtil.getValueStr(gallery.get(i),
                                    "attachmentcoverUrl");
                            // Covers load from the URL returned by GetThumbnail.getQiNiuThumbnail,
                            // while a tap plays the entry's attachmentUrl instead.
                            url = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + url,
                                    galleryView.get(i),
                                    options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                    } else {
                        String url;
                        for (int i = 0; i < 8; i++) {
                            url = MapUtil.getValueStr(gallery.get(i),
                                    "attachmentcoverUrl");
                            url = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + url,
                                    galleryView.get(i),
                                    options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                        viewHolder1.kidGalleryMore.setVisibility(View.VISIBLE);
                        viewHolder1.kidGalleryMore.setText("+" + gallery.size());
                    }
                    // The first seven thumbnail handlers differ only in the gallery index they
                    // read, 0 to 6; each re-reads the row's list from datas at click time, passes
                    // the entry's attachmentUrl as the intent data and its ID, run through
                    // StringUtil.hasPoint, as the id extra.
                    viewHolder1.kidGalleryOne
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The tag is the row position set in getView, not the slot
                                    // index.
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(0),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(0), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    // Same as the first handler but for gallery index 1.
                    viewHolder1.kidGalleryTwo
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(1),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(1), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    // Same pattern for gallery index 2.
                    viewHolder1.kidGalleryThree
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(2),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(2), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    viewHolder1.kidGalleryFour
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(3),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(3), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    viewHolder1.kidGalleryFive
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(4),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(4), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    viewHolder1.kidGallerySix
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(5),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(5), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    viewHolder1.kidGallerySeven
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get(
                                            "GallerypicList");
                                    String url = MapUtil.getValueStr(
                                            gallery.get(6),
                                            "attachmentUrl");
                                    String id = MapUtil.getValueStr(
                                            gallery.get(6), "ID");
                                    id = StringUtil.hasPoint(id);
                                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                    intent.putExtra("from", from);
                                    intent.putExtra("id", id);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });

                    // The button is visible only when the row has nine or more entries, since rows
                    // are never reused. Then the button, title and age open the detail screen and
                    // the eighth slot gets no handler; otherwise the eighth slot plays its video
                    // and the title and age get no handler.
                    if (viewHolder1.kidGalleryMore.getVisibility() == View.VISIBLE) {
                        viewHolder1.kidGalleryMore
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int index = (Integer) v.getTag();
                                        String IDStr = StringUtil.hasPoint(MapUtil
                                                .getValueStr(datas.get(index), "ID"));
                                        // The detail screen gets the row ID as an int, so
                                        // hasPoint's result must be a plain integer string or
                                        // Integer.parseInt throws NumberFormatException.
                                        int ID = Integer.parseInt(IDStr);
                                        Intent intent = new Intent(mActivity,
                                                KidGalleryDetailActivity.class);
                                        intent.putExtra("from", from);
                                        intent.putExtra("galleryid", ID);
                                        // This 2 matches the picType field sent with the list
                                        // request.
                                        intent.putExtra("picType", 2);
                                        startActivity(intent);
                                    }
                                });
                        // Title and age open the same detail screen as the button, with the same
                        // row ID.
                        viewHolder1.time
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int index = (Integer) v.getTag();
                                        String IDStr = StringUtil.hasPoint(MapUtil
                                                .getValueStr(datas.get(index), "ID"));
                                        int ID = Integer.parseInt(IDStr);
                                        Intent intent = new Intent(mActivity,
                                                KidGalleryDetailActivity.class);
                                        intent.putExtra("from", from);
                                        intent.putExtra("galleryid", ID);
                                        intent.putExtra("picType", 2);
                                        startActivity(intent);
                                    }
                                });
                        viewHolder1.kidAge
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int index = (Integer) v.getTag();
                                        String IDStr = StringUtil.hasPoint(MapUtil
                                                .getValueStr(datas.get(index), "ID"));
                                        int ID = Integer.parseInt(IDStr);
                                        Intent intent = new Intent(mActivity,
                                                KidGalleryDetailActivity.class);
                                        intent.putExtra("from", from);
                                        intent.putExtra("galleryid", ID);
                                        intent.putExtra("picType", 2);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        // Plays gallery index 7, built the same way as the other slot handlers.
                        viewHolder1.kidGalleryEight
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int index = (Integer) v.getTag();
                                        List<Map> gallery = (List<Map>) datas.get(index).get("GallerypicList");
                                        String url = MapUtil.getValueStr(
                                                gallery.get(7),
                                                "attachmentUrl");
                                        String id = MapUtil.getValueStr(
                                                gallery.get(7), "ID");
                                        id = StringUtil.hasPoint(id);
                                        Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                                        intent.putExtra("from", from);
                                        intent.putExtra("id", id);
                                        Uri uri = Uri.parse(url);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                    }
                } else {
                    // A GallerypicList present but empty hides the whole thumbnail area.
                    viewHolder1.rlKidGallery.setVisibility(View.GONE);
                }
            }
            return view;
        }

    }

    /**
     * Row view references filled in getView; the eight image views go into galleryView in
     * declaration order, and the clickable views carry their row position as a tag.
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
}
