/*
 * Shows one homework entry that arrives as a Map in the "data" extra, as lanuch puts it there.
 * onCreate builds the image options, then initData reads the entry with its "Attachments" and
 * "readList" lists. initActivity binds the views and calls initView, which fills the text fields
 * and lays out the images and the reader grid. Attachments appear as one large image or as up to
 * nine thumbnails plus a count button. Tapping a thumbnail opens ImageDetailGalleryActivity at
 * that position with every attachment URL. Readers fill a SimpleAdapter grid whose logo
 * placeholders are swapped for avatars downloaded on background threads.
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

public class HomeWorkDetailActivity extends CommonActivity {
    private TextView title;
    private TextView time;
    private TextView garden;
    private TextView content;
    private ImageView photoIv;
    /**
     * item_g1 to item_g9 are the nine thumbnail slots of the multi-image layout.
     */
    private ImageView item_g1;
    private ImageView item_g2;
    private ImageView item_g3;
    private ImageView item_g4;
    private ImageView item_g5;
    private ImageView item_g6;
    private ImageView item_g7;
    private ImageView item_g8;
    private ImageView item_g9;
    /**
     * Made visible only when there are ten or more attachments; its text is "+" followed by the
     * total count.
     */
    private Button item_btn;
    private RelativeLayout photoMulti;
    private TextView tvIsread;
    private LinearLayout llParentGridview;
    /**
     * The homework entry from the intent; initData must fill it before initView reads Title,
     * AddTime, SchoolName and Content.
     */
    private Map dataMap;
    /**
     * Attachment maps, each read for its "attachmentUrl" entry.
     */
    private List<Map> imageList = new ArrayList<Map>();
    /**
     * Reader maps with "PhotoUrl" and "readName" entries, shown in the parent grid.
     */
    private List<Map> readList = new ArrayList<Map>();
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Cleared and refilled on every tap with all attachment URLs, not just the visible nine, then
     * handed to the gallery.
     */
    ArrayList<String> imgurl=new ArrayList<String>();
    /**
     * Holds the slots in order, so attachment i is drawn into galleryView.get(i).
     */
    List<ImageView> galleryView=new ArrayList<ImageView>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_detail);
        // Built before initData and initActivity, because initView, reached through initActivity,
        // loads every image with these options.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.zalveno_logo) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.zalveno_logo)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.zalveno_logo)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(0))  //圆角弧度0
                .build();
        // initData must come first: initActivity ends by calling initView, which reads dataMap,
        // imageList and readList.
        initData();
        initActivity();
    }

    public void initData() {
        super.initData();
        // The "data" extra must be present. A missing extra leaves dataMap null, and the get call
        // on the next line then throws NullPointerException.
        dataMap = (Map) getIntent().getSerializableExtra("data");
        imageList = MapUtil.getSafeMapWhenInteger((List) dataMap.get("Attachments"));
        readList=MapUtil.getSafeMapWhenInteger((List) dataMap.get("readList"));
    }

    /**
     * Puts the map under "data", the key initData reads. The map must be Serializable at runtime,
     * or the cast throws ClassCastException.
     */
    public static void lanuch(Context context, Map map) {
        Intent intent = new Intent(context, HomeWorkDetailActivity.class);
        intent.putExtra("data", (Serializable) map);
        context.startActivity(intent);
    }

    /**
     * Binds every view before initView runs and fills galleryView in slot order g1 to g9.
     */
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight("每日作业详情");
        title = (TextView) findViewById(R.id.tv_notify_detail_title);
        time = (TextView) findViewById(R.id.tv_notify_detail_time);
        garden = (TextView) findViewById(R.id.tv_notify_detail_garden);
        content = (TextView) findViewById(R.id.tv_notify_detail_content);
        tvIsread = (TextView) findViewById(R.id.tv_isread);
        photoIv = (ImageView) findViewById(R.id.iv_gallery_single);
        photoMulti = (RelativeLayout) findViewById(R.id.iv_gallery_multi);
        item_g1 = (ImageView) findViewById(R.id.item_g1);
        item_g2 = (ImageView) findViewById(R.id.item_g2);
        item_g3 = (ImageView) findViewById(R.id.item_g3);
        item_g4 = (ImageView) findViewById(R.id.item_g4);
        item_g5 = (ImageView) findViewById(R.id.item_g5);
        item_g6 = (ImageView) findViewById(R.id.item_g6);
        item_g7 = (ImageView) findViewById(R.id.item_g7);
        item_g8 = (ImageView) findViewById(R.id.item_g8);
        item_g9 = (ImageView) findViewById(R.id.item_g9);
        item_g9 = (ImageView) findViewById(R.id.item_g9);
        item_btn = (Button) findViewById(R.id.item_btn);
        // Order matters: position i in galleryView must be slot i+1, so that thumbnail i and the
        // gallery index of its listener match.
        galleryView.add(item_g1);
        galleryView.add(item_g2);
        galleryView.add(item_g3);
        galleryView.add(item_g4);
        galleryView.add(item_g5);
        galleryView.add(item_g6);
        galleryView.add(item_g7);
        galleryView.add(item_g8);
        galleryView.add(item_g9);

        llParentGridview = (LinearLayout) findViewById(R.id.ll_parent_gridview);
        LayoutInflater.from(mContext).inflate(R.layout.parent_grid_item, null);
        initView();
    }

    public void initView() {
        super.initView();
        title.setText(MapUtil.getValueStr(dataMap, "Title"));
        time.setText(MapUtil.getValueStr(dataMap, "AddTime"));
        garden.setText(MapUtil.getValueStr(dataMap, "SchoolName"));
        content.setText(MapUtil.getValueStr(dataMap, "Content"));

        // A null list hides both image layouts. An empty list skips every branch here and leaves
        // both layouts as the XML sets them.
        if (imageList != null) {
            if (imageList.size() >= 1) {
                // A single attachment is shown in the large view from its original URL, not a
                // thumbnail.
                if (imageList.size() == 1) {
                    photoIv.setVisibility(View.VISIBLE);
                    String url = MapUtil.getValueStr(imageList.get(0),"attachmentUrl");
                    imageLoader.displayImage("" + url, photoIv, options);
                } else {
                    photoMulti.setVisibility(View.VISIBLE);
                    // Up to nine attachments each get one slot. From ten on, only the first nine
                    // are drawn and item_btn shows the total. Example: twelve attachments fill g1
                    // to g9, and the button reads "+12".
                    if(imageList.size()<10) {
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            // Slots load the URL returned by GetThumbnail.getQiNiuThumbnail, while
                            // taps pass the original URLs to the gallery.
                            String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + imageurlSLT, galleryView.get(i), options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                    }else {
                        for (int i=0;i<9;i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
                            imageLoader.displayImage("" + imageurlSLT, galleryView.get(i), options);
                            galleryView.get(i).setVisibility(View.VISIBLE);
                        }
                        item_btn.setVisibility(View.VISIBLE);
                        item_btn.setText("+"+imageList.size());
                    }
                }
                // Each slot's listener opens the gallery at its own index, from 0 for g1 up to 7
                // for g8. The listeners are attached whatever the number of attachments is.
                item_g1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }

                        ImageDetailGalleryActivity.lanuch(mContext, 0, imgurl);
                    }
                });
                item_g2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);

                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 1, imgurl);
                    }
                });
                item_g3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 2, imgurl);
                    }
                });
                item_g4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 3, imgurl);
                    }
                });
                item_g5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 4, imgurl);
                    }
                });
                item_g6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 5, imgurl);
                    }
                });
                item_g7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 6, imgurl);
                    }
                });
                item_g8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgurl.clear();
                        for (int i=0;i<imageList.size();i++){
                            String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                            imgurl.add(url);
                        }
                        ImageDetailGalleryActivity.lanuch(mContext, 7, imgurl);
                    }
                });
                // Index 8 goes to item_btn when the button is shown, so with ten or more
                // attachments a tap on the button opens the ninth image. Otherwise the ninth slot
                // itself carries the index 8 listener.
                if(item_btn.getVisibility()==View.VISIBLE){
                    item_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imgurl.clear();
                            for (int i=0;i<imageList.size();i++){
                                String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                                imgurl.add(url);
                            }
                            ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                        }
                    });
                }else {
                    item_g9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imgurl.clear();
                            for (int i=0;i<imageList.size();i++){
                                String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
                                imgurl.add(url);
                            }
                            ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                        }
                    });
                }
            }
        } else {
            photoIv.setVisibility(View.GONE);
            photoMulti.setVisibility(View.GONE);
        }

        // The reader grid is filled only when readList has entries; otherwise its container and
        // the read label are both hidden.
        final GridView gridview = (ParentGridView) findViewById(R.id.paret_gridview);
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        if(readList.size()>0){
            llParentGridview.setVisibility(View.VISIBLE);
            tvIsread.setVisibility(View.VISIBLE);
            for(int i=0;i<readList.size();i++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                final String photoUrl = MapUtil.getValueStr(readList.get(i),"PhotoUrl");
                String readName = MapUtil.getValueStr(readList.get(i),"readName");
                // Each item starts with the logo resource id, which SimpleAdapter's own binding
                // draws until an avatar arrives.
                map.put("ItemImage", R.mipmap.zalveno_logo);//添加图像资源的ID
                map.put("ItemText", readName);//已读人姓名做ItemText

                // A one-element array lets the background thread pass the downloaded Bitmap to the
                // inner Runnable, since captured locals must be effectively final.
                final Bitmap bmp[] = new Bitmap[1];
                // mm refers to the same map that is added to lstImageItem, so replacing its
                // ItemImage changes what the adapter shows for this reader.
                final HashMap<String, Object> mm = map;
                // 在后台线程下载头像并替换默认图
                new Thread() {
                    @Override
                    public void run() {
                        // Null, empty and the literal text "null" are skipped. Otherwise the
                        // download runs off the main thread, and the Bitmap replaces the logo id in
                        // this item's map on the main thread, which then redraws the grid.
                        if((photoUrl!=null)&&(!photoUrl.equals(""))&&(!photoUrl.equals("null"))){
                            bmp[0] = ImageUtil.returnBitMap(photoUrl);
                            // Posted from a background thread while initView runs on the main
                            // thread, so the Runnable runs only after setAdapter below, and
                            // getAdapter then returns the SimpleAdapter.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mm.put("ItemImage", bmp[0]);
                                    ((SimpleAdapter) gridview.getAdapter()).notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }.start();
                lstImageItem.add(map);
            }
            // Binds ItemImage to iv_parent and ItemText to tv_parent in each parent_grid_item
            // cell.
            SimpleAdapter saImageItems = new SimpleAdapter(mContext, lstImageItem,//数据来源
                    R.layout.parent_grid_item,//parent_grid_item的XML实现
                    new String[]{"ItemImage", "ItemText"},
                    new int[]{R.id.iv_parent, R.id.tv_parent});
            // Returning true binds a downloaded Bitmap directly to the ImageView. Returning false
            // leaves the logo resource id and the reader's name to SimpleAdapter's default
            // binding.
            saImageItems.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    if (view instanceof ImageView && data instanceof Bitmap) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap((Bitmap) data);
                        return true;
                    } else
                        return false;
                }
            });
            gridview.setAdapter(saImageItems);
        }else {
            llParentGridview.setVisibility(View.GONE);
            tvIsread.setVisibility(View.GONE);
        }

    }
}
