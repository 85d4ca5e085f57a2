/*
 * Binds a list of work records, each a Map read through MapUtil, to grid cells showing a cover
 * image, an unread marker, a decoded title, the poster and the date. The caller supplies the list
 * and a click listener; every created holder gets that listener and reports the clicked position
 * to it.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.recyclerviewhelp.RecycleItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

public class KidWorksxRecyclerAdapter extends RecyclerView.Adapter<KidWorksxRecyclerAdapter.NewRecyclerView>{
    protected Context mContext;
    /**
     * Listener for item clicks in this adapter's list.
     */
    private RecycleItemClickListener itemClickListener;
    /**
     * Kept by reference, not copied, so changes the caller makes show up once the adapter is
     * notified.
     */
    private ArrayList<Map> mList;

    public KidWorksxRecyclerAdapter(Context context, ArrayList<Map> list, RecycleItemClickListener listener){
        this.mContext = context;
        this.mList = list;
        itemClickListener=listener;
    }
    @Override
    public NewRecyclerView onCreateViewHolder(ViewGroup viewGroup, int i) {
        //绑定item布局文件
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.kid_works_grid_item,viewGroup,false);
        NewRecyclerView holder = new NewRecyclerView(itemView);
        // Each holder keeps the adapter's listener so its own onClick can report taps.
        holder.clickListener = itemClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(NewRecyclerView newRecyclerView, int i) {
        String url = MapUtil.getValueStr(mList.get(i), "CoverPhoto");
        // An empty CoverPhoto shows the default image; otherwise the URL loads with kidart shown
        // while loading and on error.
        if("".equals(url)) {
            Glide.with(mContext).load(R.mipmap.default_img).dontAnimate().into(newRecyclerView.cover);
        }else {
            Glide.with(mContext).load(url).dontAnimate().placeholder(R.mipmap.kidart).error(R.mipmap.kidart).into(newRecyclerView.cover);
        }
        String isread = MapUtil.getValueStr(mList.get(i), "isread");
        // Only an isread value of "0" shows the clock marker; any other value, including empty,
        // hides it.
        if("0".equals(isread)) {
            newRecyclerView.clock.setVisibility(View.VISIBLE);
        }else{
            newRecyclerView.clock.setVisibility(View.GONE);
        }
        String title =  MapUtil.getValueStr(mList.get(i), "Title");
        try {
            // Each % not followed by two hex digits becomes %25 first, so URLDecoder does not
            // throw on it: "50%off" becomes "50%25off", which decodes to "50%off". URLDecoder also
            // turns "+" into a space.
            title = URLDecoder.decode(title.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        newRecyclerView.coverName.setText(title);
        newRecyclerView.name.setText(MapUtil.getValueStr(mList.get(i), "Poster"));
        // Keeps the first ten characters, the date part of "yyyy-MM-dd HH:mm:ss". Shorter values
        // are shown as they are.
        String addTime = MapUtil.getValueStr(mList.get(i), "AddTime");
        newRecyclerView.time.setText(addTime.length() > 10 ? addTime.substring(0,10) : addTime);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class NewRecyclerView extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover;
        private ImageView clock;
        private TextView coverName;
        private TextView name;
        private TextView time;
        private RecycleItemClickListener clickListener;

        public NewRecyclerView(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_kid_work_cover);
            clock = (ImageView) itemView.findViewById(R.id.iv_kid_work_clock);
            coverName= (TextView) itemView.findViewById(R.id.tv_kid_work_cover);
            name= (TextView) itemView.findViewById(R.id.tv_kid_work_name);
            time= (TextView) itemView.findViewById(R.id.tv_kid_work_time);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Calls the listener without a null check, so the adapter must be given one;
            // getPosition gives the holder's position in the layout.
            clickListener.onItemClick(v, getPosition());
        }

    }

}
