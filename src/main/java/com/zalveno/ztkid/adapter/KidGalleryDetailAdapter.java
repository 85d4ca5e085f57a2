/*
 * Lists gallery groups, each row showing a title and a nested grid of thumbnails built from that
 * row's picList. Tapping a thumbnail opens either a full-screen gallery of every item in that grid
 * or a video player for the tapped item, chosen by the first item's sType. Stored preferences pick
 * the current kid's index and the IDs saved for it. A single Universal Image Loader option set is
 * shared by every thumbnail.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.VideoPlayActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.view.ParentGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KidGalleryDetailAdapter extends ItemAdapter {
    protected Context mContext;
    public KidGalleryDetailAdapter(Context context, String from) {
        super(context);
        mContext = context;
        this.from = from;
        sp = new SpUtil(mContext);
        // The kid index falls back to the stored VALUE_TAG value when VAULE_KID is missing, and to
        // 0 when neither is stored. Each ID below is read under its key constant followed by that
        // index, so with index 2 the family ID comes from VAULE_FAMILYID + 2.
        int valueTag = sp.readInt(Constants.VALUE_TAG, 0);
        int kidTag = sp.readInt(Constants.VAULE_KID, valueTag);
        userid = sp.readString(Constants.VAULE_FAMILYID + kidTag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + kidTag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + kidTag, "");
        DataRequestManager dataRequestManager = new DataRequestManager();
        appType = dataRequestManager.getAppType();
        appKey = dataRequestManager.getAppKey();
        timeSpan = dataRequestManager.getTimeSpan();
        // The stub, empty-URI and failure cases all show default_img, and images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.mipmap.default_img)
                .showImageForEmptyUri(R.mipmap.default_img)
                .showImageOnFail(R.mipmap.default_img)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();

    }

    /**
     * Field initializers run before the constructor body, so the loader and the lists exist before
     * any view is bound.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These two lists are shared by every nested grid of this adapter and are cleared and refilled
     * on each tap of a gallery image.
     */
    ArrayList<String> imgurl = new ArrayList<String>();
    ArrayList<String> imgid = new ArrayList<String>();
    private String appType;
    private String appKey;
    private String timeSpan;
    private DisplayImageOptions options;
    private String from;
    protected SpUtil sp;
    private String userid;
    private String kidid;
    private String schoolid;
    /**
     * Holds only the grid adapter created by the latest row bind.
     */
    KidGalleryDetailGridViewAdapter myAdapter;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row views are recycled, and the holder keeps the title and grid lookups so a reused view
        // skips findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.kid_gallery_detail_item, null);
            holder.time = (TextView) convertView.findViewById(R.id.kid_gallery_detail_time);
            holder.gvKidGalleryDetail = (ParentGridView) convertView.findViewById(R.id.gv_kid_gallery_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText(MapUtil.getValueStr(datas.get(position), "Title"));
        // A new grid adapter is made on every bind, because a recycled row must show the new
        // position's pictures.
        myAdapter = new KidGalleryDetailGridViewAdapter(mContext);
        // The row map must hold a List of maps under picList, or this cast throws
        // ClassCastException.
        List<Map> picList = (List<Map>) datas.get(position).get("picList");
        myAdapter.setData(picList);
        holder.gvKidGalleryDetail.setAdapter(myAdapter);

        return convertView;
    }

    class KidGalleryDetailGridViewAdapter extends ItemAdapter {

        public KidGalleryDetailGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final Holder holder;

            if (view == null) {
                view = inflater.inflate(
                        R.layout.kid_gallery_detail_item_gridview_item, null);
                holder = new Holder();

                holder.iamge = (ImageView) (view.findViewById(R.id.home_kid_iv));
                // The click handler reads the cell's index from this tag.
                holder.iamge.setTag(position);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // The thumbnail comes from attachmentcoverUrl, while taps open attachmentUrl.
            String url = MapUtil.getValueStr(datas.get(position), "attachmentcoverUrl");
            imageLoader.displayImage("" + url, holder.iamge, options);
            // The media type is read from the first item only and applies to every cell in the
            // grid.
            final String sType=StringUtil.hasPoint(MapUtil.getValueStr(datas.get(0),"sType"));
            holder.iamge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer)v.getTag();
                    // For type "1", the full URLs and IDs of all items are gathered so the gallery
                    // can page through the whole grid, starting at the tapped index.
                    if ("1".equals(sType)){
                        imgurl.clear();
                        imgid.clear();
                        for (int i = 0; i < datas.size(); i++) {
                            String url = MapUtil.getValueStr(datas.get(i), "attachmentUrl");
                            imgurl.add(url);
                            String id = MapUtil.getValueStr(datas.get(i), "ID");
                            id = StringUtil.hasPoint(id);
                            imgid.add(id);
                        }
                        // from is appended after the IDs, so imgid holds one more entry than
                        // imgurl: 3 pictures give 3 URLs and 4 IDs, the last of which is from.
                        imgid.add(from);
                        ImageDetailGalleryActivity.lanuch(mContext, index, imgurl, imgid.toArray());
                    }else {
                        // Any other type plays only the tapped item, passing its URL as the intent
                        // data and from and its ID as extras.
                        String url = MapUtil.getValueStr(datas.get(index), "attachmentUrl");
                        String id=MapUtil.getValueStr(datas.get(index), "ID");
                        id = StringUtil.hasPoint(id);
                        Intent intent=new Intent(mContext, VideoPlayActivity.class);
                        intent.putExtra("from",from);
                        intent.putExtra("id",id);
                        Uri videoUrl = Uri.parse(url);
                        intent.setData(videoUrl);
                        mContext.startActivity(intent);
                    }
                }
            });

            return view;
        }

    }

    class Holder {
        ImageView iamge;
    }

    public final class ViewHolder {
        public TextView time;
        public ParentGridView gvKidGalleryDetail;
    }
}
