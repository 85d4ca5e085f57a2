/*
 * Shows a list of Map records as avatar cells with a caption and a check marker, where the
 * constructor's url and name arguments are the map keys read for the image address and the
 * caption. Avatars load through Universal Image Loader with one shared set of options, and taps on
 * the avatar go to the listener set by setOnRecyclerViewItemClickListener. setSelectedPosition
 * marks one row as chosen, and the next bind draws that row's marker as pressed.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

    protected Context mContext;
    protected ImageLoader imageLoader= ImageLoader.getInstance();
    private List<Map> mList;
    private DisplayImageOptions options;
    private String url;
    private String name;
    /**
     * -1 means no row is selected, since positions start at 0.
     */
    private int selectedPosition = -1;

    public MyAdapter(Context context, List<Map> list, String url, String name) {
        this.mContext = context;
        this.mList = list;
        this.url = url;
        this.name = name;

        // Built once and reused for every bind: cached in memory and on disk, EXIF orientation
        // applied, RGB_565 using two bytes per pixel instead of four for ARGB_8888, and head_man
        // shown on failure.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getItemCount(){
        return mList.size();
    }

    /**
     * Inner class, so it reaches the mListener of the adapter instance that created it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView iv_parent;
        TextView tv_parent;
        ImageView has_submit;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_parent = (CircleImageView) itemView.findViewById(R.id.iv_parent);
            tv_parent = (TextView) itemView.findViewById(R.id.tv_parent);
            has_submit = (ImageView) itemView.findViewById(R.id.has_submit);
            // Only the avatar takes taps, not the whole row.
            iv_parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mListener != null){
                // getAdapterPosition gives the item's current adapter position; taps before a
                // listener is set are ignored.
                mListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view ,int position);
    }

    private OnRecyclerViewItemClickListener mListener;
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.myinfofragment_kid_grid_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(inflate);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        String photoUrl = MapUtil.getValueStr(mList.get(position), url);
        imageLoader.displayImage(""+photoUrl, holder.iv_parent, options);
        holder.tv_parent.setText(MapUtil.getValueStr(mList.get(position), name));

        // Both branches show the marker; only its image tells the selected row from the others.
        if(position == selectedPosition){
            holder.has_submit.setVisibility(View.VISIBLE);
            holder.has_submit.setImageResource(R.mipmap.inspection_btn_press);
        }else{
            holder.has_submit.setVisibility(View.VISIBLE);
            holder.has_submit.setImageResource(R.mipmap.inspection_btn_default);
        }

    }

    /**
     * Does not notify the adapter, so the caller must trigger a rebind for the change to show.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

}
