/*
 * Shows the details of one school notice that arrives as a serializable Map: its title, time,
 * school name and content, its image attachments, and a grid of the people who read it. onCreate
 * builds the image display options, then initData unpacks the map into the attachment and reader
 * lists, then initActivity finds the views and ends by calling initView, which fills them.
 * initView therefore depends on both earlier steps having run. Attachments show either as one full
 * image or as up to nine thumbnails, plus a count button when there are more. Tapping a slot opens
 * ImageDetailGalleryActivity on the full URL list at that slot's index, and reader avatars are
 * downloaded on background threads and pushed into the grid as they arrive.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Normally started through lanuch, which puts the "data" extra that initData reads.
 */
public class NotifyDetailActivity extends CommonActivity {

    private ImageView photoIv;
    private RelativeLayout photoMulti;


    private ImageView item_g1;
    private ImageView item_g2;
    private ImageView item_g3;
    private ImageView item_g4;
    private ImageView item_g5;
    private ImageView item_g6;
    private ImageView item_g7;
    private ImageView item_g8;
    private ImageView item_g9;
    private Button item_btn;



    private Map dataMap;
    private TextView title;
    private TextView time;
    private TextView garden;
    private TextView content;
    /**
     * Attachment maps taken from the "Attachments" entry, each read through its "attachmentUrl"
     * key; initData replaces the initial empty list.
     */
    private List<Map> imageList=new ArrayList<>();
    /**
     * Reader maps taken from the "readList" entry, each read through "PhotoUrl" and "readName";
     * initView calls size() on this list directly.
     */
    private List<Map> readList=new ArrayList<>();
    private LinearLayout llParentGridview;
    private TextView tvIsread;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Scratch list of full-size attachment URLs; each click handler clears and refills it, so the
     * gallery gets every current URL rather than the thumbnails.
     */
    ArrayList<String> imgurl=new ArrayList<>();
    /**
     * The nine grid slots in visual order; slot i shows attachment i, so a slot's position is also
     * the gallery index it opens.
     */
    List<ImageView> galleryView=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        // The app logo stands in while loading, for an empty URI and on failure; RGB_565 uses two
        // bytes per pixel instead of four for ARGB_8888. This is built before initActivity because
        // initView, reached from there, uses it.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.zalveno_logo)
                .showImageForEmptyUri(R.mipmap.zalveno_logo)
                .showImageOnFail(R.mipmap.zalveno_logo)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
         // dataMap is dereferenced on the next lines, so the activity needs the "data" extra that
         // lanuch puts.
         dataMap= (Map)getIntent().getSerializableExtra("data");
        imageList= MapUtil.getSafeMapWhenInteger((List<Map>) dataMap.get("Attachments")) ;
        readList= MapUtil.getSafeMapWhenInteger((List<Map>) dataMap.get("readList")) ;
    }

    /**
     * The cast to Serializable only succeeds if the concrete map type is serializable, as HashMap
     * is.
     */
    public static void lanuch(Context context,Map map){
        Intent intent = new Intent(context, NotifyDetailActivity.class);
        intent.putExtra("data", (Serializable) map);
        context.startActivity(intent);
    }

    @Override
    public void initActivity() {
        super.initActivity();

        setBackTitleBarNoRight("校园通知详情");

        title= (TextView) findViewById(R.id.tv_notify_detail_title);
        time= (TextView) findViewById(R.id.tv_notify_detail_time);
        garden= (TextView) findViewById(R.id.tv_notify_detail_garden);
        content= (TextView) findViewById(R.id.tv_notify_detail_content);
        tvIsread= (TextView) findViewById(R.id.tv_isread);


        photoIv = (ImageView) findViewById(R.id.iv_gallery_single);
        photoMulti = (RelativeLayout) findViewById(R.id.iv_gallery_multi);

        item_g1= (ImageView) findViewById(R.id.item_g1);
        item_g2= (ImageView) findViewById(R.id.item_g2);
        item_g3= (ImageView) findViewById(R.id.item_g3);
        item_g4= (ImageView) findViewById(R.id.item_g4);
        item_g5= (ImageView) findViewById(R.id.item_g5);
        item_g6= (ImageView) findViewById(R.id.item_g6);
        item_g7= (ImageView) findViewById(R.id.item_g7);
        item_g8= (ImageView) findViewById(R.id.item_g8);
        item_g9= (ImageView) findViewById(R.id.item_g9);
        item_btn= (Button) findViewById(R.id.item_btn);
        // Slots are added g1 through g9 so that galleryView.get(i) matches attachment index i in
        // initView.
        galleryView.add(item_g1);
        galleryView.add(item_g2);
        galleryView.add(item_g3);
        galleryView.add(item_g4);
        galleryView.add(item_g5);
        galleryView.add(item_g6);
        galleryView.add(item_g7);
        galleryView.add(item_g8);
        galleryView.add(item_g9);

        llParentGridview= (LinearLayout) findViewById(R.id.ll_parent_gridview);
        LayoutInflater parentInflater= LayoutInflater.from(mContext);
        parentInflater.inflate(R.layout.parent_grid_item,null);


        // Called last because it writes into the views looked up above.
        initView();

    }

    @Override
    public void initView() {
        super.initView();

        title.setText(MapUtil.getValueStr(dataMap,"Title"));
        time.setText(MapUtil.getValueStr(dataMap,"AddTime"));
        garden.setText(MapUtil.getValueStr(dataMap,"SchoolName"));
        content.setText(MapUtil.getValueStr(dataMap,"Content"));

        // A null list hides both image areas; an empty list enters neither branch below, so both
        // areas keep their layout visibility.
        if(imageList!=null){
            if (imageList.size() >= 1) {

                // Exactly one attachment: the full-size URL goes into the single image view, with
                // no thumbnail step.
                if (imageList.size() == 1) {
                    photoIv.setVisibility(View.VISIBLE);
                    String url = MapUtil.getValueStr(imageList.get(0), "attachmentUrl");
                    imageLoader.displayImage(url + "", photoIv, options);
                } else {
                    photoMulti.setVisibility(View.VISIBLE);
                    // Two to nine attachments fill slots 0 to size-1 with thumbnail URLs from
                    // GetThumbnail. For example, 4 attachments show g1 to g4 and leave g5 to g9
                    // untouched.
                    if (imageList.size() < 10) {
                        for (int i = 0; i < imageList.size(); i++) {
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage(imageurlSLT + "", galleryView.get(i), options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Ten or more attachments: only the first nine thumbnails are shown.
                        for (int i = 0; i < 9; i++) {
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage(imageurlSLT + "", galleryView.get(i), options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                        item_btn.setVisibility(View.VISIBLE);
                        // The button shows the total count, not the number hidden. For example, 12
                        // attachments give "+12".
                        item_btn.setText("+" + imageList.size());

                    }

                }
                // Each of g1 to g8 rebuilds imgurl from all attachments and opens the gallery at
                // its own index (g1 at 0 up to g8 at 7), so the viewer can page through every
                // image, not only those shown.
                item_g1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,0,imgurl);
                    }
                });
                item_g2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,1,imgurl);
                    }
                });
                item_g3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,2,imgurl);
                    }
                });
                item_g4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,3,imgurl);
                    }
                });
                item_g5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,4,imgurl);
                    }
                });
                item_g6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,5,imgurl);
                    }
                });
                item_g7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,6,imgurl);
                    }
                });
                item_g8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for(int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext,7,imgurl);
                    }
                });
                // The ninth position has one handler, either on the button or on g9. When the
                // button is visible it takes the click at index 8; otherwise g9 does. The check is
                // reliable because visibility was set earlier in this same pass.
                if(item_btn.getVisibility()==View.VISIBLE){
                    item_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imgurl.clear();
                            for(int i=0;i<imageList.size();i++){
                                String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                                imgurl.add(url);
                            }
                            ImageDetailGalleryActivity.lanuch(mContext,8,imgurl);
                        }
                    });
                }else {
                    item_g9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imgurl.clear();
                            for(int i=0;i<imageList.size();i++){
                                String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
                                imgurl.add(url);
                            }
                            ImageDetailGalleryActivity.lanuch(mContext,8,imgurl);
                        }
                    });
                }

            }
        }else{
            photoIv.setVisibility(View.GONE);
            photoMulti.setVisibility(View.GONE);
        }

        // The reader grid is a ParentGridView used through the GridView type.
        final GridView gridview= (ParentGridView) findViewById(R.id.paret_gridview);

        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>(); // 存入的是一个map，相当于把其中的选项显示到页面上，但是里面的东西需要调用解析器进行解析
        // Each reader becomes one adapter row map. It starts with the logo resource id as its
        // image and the reader's name as its text.
        if(readList.size()>0){
            llParentGridview.setVisibility(View.VISIBLE);
            tvIsread.setVisibility(View.VISIBLE);

            for(int i=0;i<readList.size();i++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                final  String photoUrl=MapUtil.getValueStr(readList.get(i),"PhotoUrl");
                 String readName=MapUtil.getValueStr(readList.get(i),"readName");
                map.put("ItemImage", R.mipmap.zalveno_logo);
                map.put("ItemText", readName);
                // A one-element array lets the anonymous thread assign the bitmap, since captured
                // locals must be effectively final.
                final Bitmap[] bmp = {null};
                // The download runs off the main thread. The fetched Bitmap is written, on the main
                // thread, into the same map object that lstImageItem, and so the adapter, holds,
                // and the grid is redrawn.
                new Thread() {
                    public void run() {
                        // Missing, empty or literal "null" URLs skip the download, so the logo
                        // placeholder stays.
                        if (photoUrl != null && !photoUrl.equals("") && !photoUrl.equals("null")) {
                            bmp[0] = ImageUtil.returnBitMap(photoUrl);
                            // This posts to the main thread. initView itself runs on the main
                            // thread, so the posted update runs only after this method returns, by
                            // which time setAdapter has happened and getAdapter() is not null.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    map.put("ItemImage", bmp[0]);
                                    ((SimpleAdapter) gridview.getAdapter()).notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }.start();
                lstImageItem.add(map);
            }

            // Binds "ItemImage" to iv_parent and "ItemText" to tv_parent in each parent_grid_item
            // row.
            SimpleAdapter saImageItems = new SimpleAdapter(mContext, lstImageItem, R.layout.parent_grid_item, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.iv_parent,
                    R.id.tv_parent });
            // The binder handles only a Bitmap bound to an ImageView. Returning false leaves
            // everything else to SimpleAdapter's default binding, including the Integer
            // placeholder resource id and the name text.
            saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {

                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        return true;
                    }
                    return false;
                }
            });
            gridview.setAdapter(saImageItems);
        }else {
            // With no readers, both the grid container and tvIsread are hidden.
            llParentGridview.setVisibility(View.GONE);
            tvIsread.setVisibility(View.GONE);
        }




    }


}
