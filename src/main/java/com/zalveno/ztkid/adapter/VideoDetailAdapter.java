/*
 * Lists VideoEntity items as rows, each showing a thumbnail, a name and a formatted duration.
 * getView inflates a row, fills a ViewHolder with its three views, tags the row with it and passes
 * the holder to initializeViews, which does the binding. setObjects swaps the backing list and
 * returns it. The row count follows the new list only after the view is refreshed.
 */
package com.zalveno.ztkid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.TimeChange;
import com.zalveno.ztkid.util.VideoEntity;
import com.zalveno.ztkid.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint about inflating with a null parent and about not reusing views through a holder,
 * both of which getView does.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class VideoDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<VideoEntity> objects = new ArrayList<VideoEntity>();

    public VideoDetailAdapter(Context context, List<VideoEntity> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }
    // Replaces the list reference without notifying observers; getCount and getItem read the new
    // list from the next call on.
    public List<VideoEntity> setObjects(List<VideoEntity> objects) {
        this.objects = objects;
        return objects;
    }
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public VideoEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so the holder is
        // rebuilt each time.
        View view = layoutInflater.inflate(R.layout.video_detail_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgv = (ImageView) view.findViewById(R.id.image);
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.time = (TextView) view.findViewById(R.id.time);

        view.setTag(viewHolder);

        initializeViews(getItem(position), (ViewHolder) view.getTag());
        return view;
    }

    private void initializeViews(VideoEntity object, ViewHolder holder) {
        // The thumbnail is produced from the entity's URI through VideoUtil each time a row is
        // bound.
        holder.imgv.setImageBitmap(VideoUtil.getVideoThumbnail(object.getUri()));
        holder.name.setText(object.getName());
        holder.time.setText(TimeChange.setTime(object.getDuration()));
    }

    protected class ViewHolder {
        private ImageView imgv;
        private TextView name;
        private TextView time;
    }
}
