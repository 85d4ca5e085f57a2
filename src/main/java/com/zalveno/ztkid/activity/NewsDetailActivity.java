/*
 * Shows one school news item that arrives as a serializable map in the launch Intent: its title,
 * time, school name and body, its image attachments, and the parents who have read it. The flow is
 * lanuch, then onCreate, initData, initActivity and initView. initView lays out the attachments in
 * one of two ways: a single full image, or up to nine thumbnails in fixed cells with a "+N" button
 * when there are ten or more. Tapping a cell opens the gallery at that index with every full
 * attachment URL. Reader avatars start as a logo placeholder and are replaced as background
 * downloads finish.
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

public class NewsDetailActivity extends CommonActivity{

	private TextView title,time,garden,content;
	/**
	 * The nine fixed thumbnail cells, g1 to g9. They are added to galleryView in that order, so
	 * list index i is cell i+1.
	 */
	private ImageView item_g1,item_g2,item_g3,item_g4,item_g5,item_g6,item_g7,item_g8,item_g9;
	private TextView tvIsread;
	private Button item_btn;
	private LinearLayout llParentGridview;
	private DisplayImageOptions options;
	private Map dataMap;
	/**
	 * Replaced in initData by the "Attachments" list from the Intent map. Each entry's
	 * "attachmentUrl" is the image address.
	 */
	private List<Map> imageList = new ArrayList<Map>();
	/**
	 * Replaced in initData by the "readList" entries. Each entry supplies "PhotoUrl" and
	 * "readName" for one reader cell.
	 */
	private List<Map> readList = new ArrayList<Map>();
	private ImageView photoIv;
	private RelativeLayout photoMulti;
	/**
	 * The Universal Image Loader shared instance. It loads each attachment with the options built
	 * in onCreate.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		// Runs before the views are looked up. initView reads dataMap, imageList and readList, so
		// they must be filled first.
		initData();
		// Every image shows the logo while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565. A corner radius of 0 keeps the
		// corners square.
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.zalveno_logo) 
        .showImageForEmptyUri(R.mipmap.zalveno_logo) 
        .showImageOnFail(R.mipmap.zalveno_logo) 
        .cacheInMemory(true) 
        .cacheOnDisk(true) 
        .considerExifParams(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(0)) 
        .build();
		// Called last because initView passes options to every displayImage call; if options were
		// still unset at that point, the thumbnails would not get these settings.
		initActivity();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		super.initData();
		// The map put in by lanuch. It must hold the keys "Attachments", "readList", "Title",
		// "AddTime", "SchoolName" and "Content".
		dataMap = (Map) getIntent().getSerializableExtra("data");
		imageList = MapUtil.getSafeMapWhenInteger((List<Map>)dataMap.get("Attachments"));
		readList = MapUtil.getSafeMapWhenInteger((List<Map>)dataMap.get("readList"));
	}
	
	/**
	 * Starts this screen with the news map under the "data" extra. The map must be Serializable at
	 * runtime, or the cast throws ClassCastException.
	 */
	public static void lanuch(Context context,Map data){
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("data", (Serializable) data);
		context.startActivity(intent);
	}
	
	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight("校园新闻详情");
		title = (TextView) findViewById(R.id.tv_notify_detail_title);		
		time = (TextView) findViewById(R.id.tv_notify_detail_time);		
		garden = (TextView) findViewById(R.id.tv_notify_detail_garden);		
		content = (TextView) findViewById(R.id.tv_notify_detail_content);		
		tvIsread=(TextView) findViewById(R.id.tv_isread);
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
		item_btn = (Button) findViewById(R.id.item_btn);
		// Adding in this order makes galleryView.get(i) the cell that initView fills for
		// imageList.get(i).
		galleryView.add(item_g1);
		galleryView.add(item_g2);
		galleryView.add(item_g3);
		galleryView.add(item_g4);
		galleryView.add(item_g5);
		galleryView.add(item_g6);
		galleryView.add(item_g7);
		galleryView.add(item_g8);
		galleryView.add(item_g9);
		llParentGridview=(LinearLayout) findViewById(R.id.ll_parent_gridview);
		LayoutInflater.from(mContext).inflate(R.layout.parent_grid_item, null);
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		title.setText(MapUtil.getValueStr(dataMap, "Title"));
		time.setText(MapUtil.getValueStr(dataMap, "AddTime"));
		garden.setText(MapUtil.getValueStr(dataMap, "SchoolName"));
		content.setText(MapUtil.getValueStr(dataMap, "Content"));
		
		
		// With a null list, both the single photo and the grid are hidden. An empty list instead
		// falls through, so no image view is made visible and no click listeners are attached.
		if (imageList == null) {
			photoIv.setVisibility(View.GONE);
			photoMulti.setVisibility(View.GONE);
		}
		else {
			if(imageList.size()>=1){
				// With exactly one attachment, the full URL goes into the single large view, not a
				// thumbnail.
				if (imageList.size() == 1) {
					photoIv.setVisibility(View.VISIBLE);
					String url = MapUtil.getValueStr(imageList.get(0), "attachmentUrl");
					imageLoader.displayImage(""+url, photoIv, options);
				}else{
					photoMulti.setVisibility(View.VISIBLE);
					
					// Reached only with at least two images. So this branch fills 2 to 9 cells;
					// for example, 4 images fill g1 to g4 with Qiniu thumbnail URLs.
					if (imageList.size() < 10) {
						for (int i = 0; i < imageList.size(); i++) {
							String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
							String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
							imageLoader.displayImage(""+imageurlSLT, galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE); 
						}
					} else {
						// With ten or more images, only the first nine cells get thumbnails. The
						// rest are reachable through the button.
						for (int i = 0; i < 9; i++) {
							String url = MapUtil.getValueStr(imageList.get(i), "attachmentUrl");
							String imageurlSLT = GetThumbnail.getQiNiuThumbnail(url);
							imageLoader.displayImage(""+imageurlSLT, galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE);
						}
						item_btn.setVisibility(View.VISIBLE);
						// The button shows the total count, not the hidden remainder. For example,
						// 12 attachments give "+12".
						item_btn.setText("+"+imageList.size());
					}
				}
				// Every cell listener rebuilds imgurl from all attachments, using their full URLs
				// rather than thumbnails, and opens the gallery at its own index. For example,
				// tapping g3 opens at index 2.
				item_g1.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						imgurl.clear();
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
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
						for (int i = 0; i < imageList.size(); i++) {
							String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
							imgurl.add(url);
						}
						ImageDetailGalleryActivity.lanuch(mContext, 7, imgurl);
					}
				});
				if (item_btn.getVisibility() == View.VISIBLE) {
					item_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imgurl.clear();
							for (int i = 0; i < imageList.size(); i++) {
								String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
								imgurl.add(url);
							}
							ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
						}
					});
				}
				else {
					item_g9.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imgurl.clear();
							for (int i = 0; i < imageList.size(); i++) {
								String url = MapUtil.getValueStr(imageList.get(i),"attachmentUrl");
								imgurl.add(url);
							}
							ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
						}
					});
				}
			}
		}
		//展示已读家长
		final GridView gridview = (ParentGridView) this.findViewById(R.id.paret_gridview);
		// One map per reader, in readList order. It holds "ItemImage" (a resource id or a Bitmap)
		// and "ItemText" (the reader's name).
		ArrayList<HashMap<String,Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		if(readList.size()>0){
			System.out.println("有已读家长");
			llParentGridview.setVisibility(View.VISIBLE); 
			tvIsread.setVisibility(View.VISIBLE); 
			for (int i=0;i<readList.size();i++) {
				// Declared final so the background thread and its UI runnable can replace this
				// cell's image entry later.
				final HashMap<String,Object> map=new HashMap<String,Object>();
				final String photoUrl=MapUtil.getValueStr(readList.get(i), "PhotoUrl");
				String readName=MapUtil.getValueStr(readList.get(i), "readName");
				// The logo resource id is the placeholder. The thread below downloads the Bitmap
				// only when PhotoUrl is non-empty and not the literal text "null", and swaps it in
				// on the main thread, which then redraws the grid.
				map.put("ItemImage",R.mipmap.zalveno_logo);//加入图片到map
				map.put("ItemText", readName);//加入标题到map
				// A one-element array lets the anonymous thread store the downloaded Bitmap in a
				// variable the inner runnable can read.
				final Bitmap[] bmp = {null};
				new Thread(){
					@Override
					public void run() {
						if(photoUrl!=null&&!photoUrl.equals("")&&!photoUrl.equals("null")){
							bmp[0]= ImageUtil.returnBitMap(photoUrl);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									map.put("ItemImage",bmp[0]);//加入图片到map
									((SimpleAdapter) gridview.getAdapter()).notifyDataSetChanged();
								}
							});
						}
					}
				}.start();
				// Added right away with the placeholder. The thread later changes this same map
				// object, and the adapter sees the change.
				lstImageItem.add(map);
			}
			//生成适配类的map项，与动态数组对应的元素相对应
			SimpleAdapter saImageItems = new SimpleAdapter(mContext, lstImageItem, R.layout.parent_grid_item, 
					new String[]{"ItemImage","ItemText"}, new int[]{R.id.iv_parent,R.id.tv_parent});    
			// SimpleAdapter cannot bind a Bitmap to an ImageView by itself. This binder handles
			// that case and returns true.
			saImageItems.setViewBinder(new SimpleAdapter.ViewBinder(){
				
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
				    if ((view instanceof ImageView) & (data instanceof Bitmap)) {   
			             ImageView iv = (ImageView) view;   
			             Bitmap bm = (Bitmap) data;  
			             iv.setImageBitmap(bm);   
			             return true;   
			         }
					// Returning false hands integer resource ids and name text back to
					// SimpleAdapter's default binding.
					return false;
				}
			});
			gridview.setAdapter(saImageItems);
		}else{
			System.out.println("没有已读家长");
			// With no readers, both the reader grid and its label are hidden.
			llParentGridview.setVisibility(View.GONE); 
			tvIsread.setVisibility(View.GONE); 
		}
	}
	
	/**
	 * Filled once per initActivity call. Field initializers run at construction, so the list
	 * exists before onCreate adds to it.
	 */
	List<ImageView> galleryView = new ArrayList<ImageView>();
	/**
	 * Shared by all gallery listeners. Each click clears and refills it before launching, so
	 * nothing is left over from an earlier tap.
	 */
	ArrayList<String> imgurl = new ArrayList<String>();
	
}
