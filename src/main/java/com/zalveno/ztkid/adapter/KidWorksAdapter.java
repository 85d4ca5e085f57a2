/*
 * Backs an editable list of picked photos and videos whose state lives in static fields of Bimp:
 * drr holds file paths, bmp the thumbnails, editList the captions and coverIndex the cover row.
 * loading fills bmp from drr, starting at the Bimp.index cursor, and posts to handler so the list
 * redraws after each thumbnail. Each row's buttons delete an item or swap it with a neighbour,
 * changing drr, bmp and editList at the same position so the three stay aligned, while the text
 * watcher keeps captions in editList. Add, edit and empty-list events go out as broadcasts rather
 * than direct calls.
 */
package com.zalveno.ztkid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.PreViewActivity;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.VideoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KidWorksAdapter extends BaseAdapter {

    protected Context mContext;
    private LayoutInflater inflater;

    /**
     * 图片Item
     */
    public class ViewHolder {
        public ImageView iv_photo;
        public ImageView iv_delete;
        public EditText ed_photo;
        public Button add;
        public ImageView iv_cover;
        public Button iv_up;
        public Button iv_down;
    }

    public KidWorksAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // Resets the shared caption list to 30 empty strings on each construction, so captions
        // typed earlier are discarded; getView reads editList.get(position), which needs a slot
        // for each row.
        Bimp.editList = addData();
    }

    @Override
    public int getCount() {
        // The row count follows the paths in drr, so getView expects bmp and editList to hold an
        // entry for every index below drr.size().
        return Bimp.drr.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void update() {
        // Runs loading on the calling thread; it returns only once the cursor reaches the end of
        // drr.
        loading();
    }

    public List<String> addData() {
        List<String> mList = new ArrayList<>();
        for(int i = 0; i < 30; i++) {
            mList.add(i, "");
        }
        return mList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every call inflates a new row and builds a new holder. Each
        // control is tagged with the position, and the click handlers read that tag back as their
        // index.
        final ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.kid_works_item, parent, false);

        holder.add = (Button) view.findViewById(R.id.list_item_add);
        holder.add.setTag(position);

        holder.ed_photo = (EditText) view.findViewById(R.id.ed_photo);
        holder.ed_photo.setTag(position);

        holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        holder.iv_photo.setTag(position);

        holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        holder.iv_cover.setTag(position);

        holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        holder.iv_delete.setTag(position);

        holder.iv_up = (Button) view.findViewById(R.id.iv_up);
        holder.iv_up.setTag(position);
        holder.iv_down = (Button) view.findViewById(R.id.iv_down);
        holder.iv_down.setTag(position);

        view.setTag(holder);

        final ViewHolder finalHolder = (ViewHolder) view.getTag();

        // Reads bmp at this position, which holds null for a path whose thumbnail failed to load.
        finalHolder.iv_photo.setImageBitmap(Bimp.bmp.get(position));
        finalHolder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer index = (Integer) v.getTag();

                String from = "kidworks";
                PopWindow(finalHolder.iv_photo, index, from);
            }
        });

        //为ed_photo添加TextWatch
        finalHolder.ed_photo.addTextChangedListener(new MyTextWatcher(finalHolder));
        // The watcher is already attached, so this setText runs afterTextChanged, which writes the
        // same text back into editList at this position.
        finalHolder.ed_photo.setText(Bimp.editList.get(position));

        finalHolder.add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                Intent intent = new Intent();
                // The index travels as a String extra, not an int.
                intent.putExtra("index", "" + index);
                intent.setAction("onclick.add.sendKidWorksActivity");
                mContext.sendBroadcast(intent);

            }
        });
        finalHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                // Deleting the cover or any row above it resets the cover to row 0 instead of
                // shifting it; e.g. cover 3, delete row 1, cover becomes 0.
                if(index <= Bimp.coverIndex) {
                    Bimp.coverIndex = 0;
                }
                Iterator<Bitmap> it = Bimp.bmp.iterator();
                int position = 0;
                while (it.hasNext()){
                    Bitmap value = it.next();
                    // Matches by position, as null thumbnails are not unique. Removing through the
                    // iterator avoids a ConcurrentModificationException while scanning bmp.
                    if(position++ == index){
                        it.remove();
                        Bimp.drr.remove(index);
                        Bimp.editList.remove(index);
                        // Bimp.index is the load cursor of loading; when all rows are loaded, it
                        // and drr.size() drop together and stay equal.
                        Bimp.index--;
                        break;
                    }
                }
                notifyDataSetChanged();
                // An empty list is reported through the update.cover broadcast after the last row
                // is removed.
                if(Bimp.drr.size() == 0) {
                    Intent intent = new Intent();
                    intent.setAction("update.cover.sendKidWorksActivity");
                    mContext.sendBroadcast(intent);
                }
            }
        });
        //标记封面
        if ((int) finalHolder.iv_cover.getTag() == Bimp.coverIndex) {
            // Only the cover row is made visible here; other rows keep the visibility the layout
            // gives them.
            finalHolder.iv_cover.setVisibility(View.VISIBLE);
        }
        //设置按钮背景
        if ((int) finalHolder.iv_up.getTag() == 0) {
            // The first row cannot move up and the row at drr.size() - 1 cannot move down, so
            // their buttons get the disabled backgrounds; the click handlers also return early for
            // these rows.
            finalHolder.iv_up.setBackgroundResource(R.mipmap.btn_bg_shangyi_disable);
        } else {
            finalHolder.iv_up.setBackgroundResource(R.mipmap.btn_bg_shangyi);
        }
        if ((int) finalHolder.iv_down.getTag() == Bimp.drr.size() - 1) {
            finalHolder.iv_down.setBackgroundResource(R.mipmap.btn_bg_xiayi_disable);
        } else {
            finalHolder.iv_down.setBackgroundResource(R.mipmap.btn_bg_xiayi);
        }
        //上移按钮
        finalHolder.iv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                // The cover index follows the cover item: moving up the row just below the cover
                // swaps the two, so the cover goes down one (cover 2, tap up on 3, cover becomes
                // 3); moving the cover itself up lowers its index by one.
                if (index == Bimp.coverIndex + 1) {
                    Bimp.coverIndex += 1;
                } else if (index == Bimp.coverIndex && Bimp.coverIndex > 0) {
                    Bimp.coverIndex -= 1;
                }
                if (index != 0) {
                    Iterator<Bitmap> it = Bimp.bmp.iterator();
                    // The scan stops at the first element identical to bmp.get(index), which is
                    // always in the list, so the three swaps run once per click.
                    while (it.hasNext()) {
                        Bitmap value = it.next();
                        if (value == Bimp.bmp.get(index)) {
                            // Swapping drr, bmp and editList together keeps path, thumbnail and
                            // caption of each row at the same index.
                            Collections.swap(Bimp.drr, index - 1, index);
                            Collections.swap(Bimp.bmp, index - 1, index);
                            Collections.swap(Bimp.editList, index - 1, index);
                            break;
                        }
                    }
                } else {
                    return;
                }
                notifyDataSetChanged();
            }
        });
        //下移按钮
        finalHolder.iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                // Mirror of the up case: moving down the row just above the cover puts it in the
                // cover's place, so the cover goes up one (cover 2, tap down on 1, cover becomes
                // 1); moving the cover down raises its index by one unless it is the last row.
                if (index == Bimp.coverIndex - 1) {
                    Bimp.coverIndex -= 1;
                } else if (index == Bimp.coverIndex && Bimp.coverIndex < Bimp.drr.size() - 1) {
                    Bimp.coverIndex += 1;
                }
                if (index < Bimp.drr.size() - 1) {
                    Iterator<Bitmap> it = Bimp.bmp.iterator();
                    while (it.hasNext()) {
                        Bitmap value = it.next();
                        if (value == Bimp.bmp.get(index)) {
                            Collections.swap(Bimp.drr, index, index + 1);
                            Collections.swap(Bimp.bmp, index, index + 1);
                            Collections.swap(Bimp.editList, index, index + 1);
                            break;
                        }
                    }
                } else {
                    return;
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Created with the no-argument constructor, so messages run on the Looper of the thread that
     * builds the adapter; what 1 redraws the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    KidWorksAdapter.this.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Walks drr from the Bimp.index cursor and inserts each thumbnail into bmp at the same index,
     * so a later call loads only paths added since the previous one.
     */
    public void loading() {
        while (true){
            // The end check comes first, so a call with nothing new to load still sends one redraw
            // message.
            if(Bimp.index == Bimp.drr.size()){
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                break;
            }
            try {
                String path = Bimp.drr.get(Bimp.index);
                Bitmap bm;
                // A path containing mp4 in lower or upper case gets a video frame; any other path
                // gets a resized image.
                if(path.contains("mp4") || path.contains("MP4")) {
                    bm = VideoUtil.getVideoThumbnail(path);
                }else{
                    bm = Bimp.revitionImageSize(path);
                }
                Bimp.bmp.add(Bimp.index, bm);
                // Saves the thumbnail under the file name without folder and extension:
                // "/a/b/pic.jpg" gives "pic".
                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                if(bm != null) {
                    FileUtils.saveBitmap(bm, "" + newStr);
                }
                Bimp.index++;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
                // The path gets a null thumbnail and the loop goes on with the next one.
                if (Bimp.bmp.size() == Bimp.index) {
                    Bimp.bmp.add(Bimp.index, null);
                }
                Bimp.index++;
            }
        }
    }

    /**
     * Copies a row's caption into Bimp.editList after each edit; the row is found through the
     * position tag on the holder's EditText.
     */
    class MyTextWatcher implements TextWatcher {
        private ViewHolder mHolder;
        public MyTextWatcher(ViewHolder holder) {
            mHolder = holder;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            int index = (Integer) mHolder.ed_photo.getTag();
            Iterator<String> it = Bimp.editList.iterator();
            int position = 0;
            while (it.hasNext()){
                String value = it.next();
                // Removes the entry at index, then inserts the new text at index. The list length
                // stays unchanged.
                if(position++ == index){
                    it.remove();
                    break;
                }
            }
            Bimp.editList.add(index, s.toString());
        }
    }

    /**
     * Shows a popup for a thumbnail with preview, edit and cancel entries. mContext is cast to
     * Activity, so the adapter must be built with an Activity context.
     */
    public void PopWindow(View view, final Integer index, final String from) {
        PopWindow popWindow = new PopWindow.Builder((Activity)mContext).setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("预览", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onClick() {
                        Intent intent=new Intent(mContext, PreViewActivity.class);
                        // Preview passes the row index as an Integer extra under "ID".
                        intent.putExtra("ID", index);
                        mContext.startActivity(intent);
                    }

                }))
                .addItemAction(new PopItemAction("修改", PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onClick() {
                        // The edit entry acts only when from is "kidworks", the value getView
                        // passes; it broadcasts the index as a String.
                        if("kidworks".equals(from)) {
                            Intent intent = new Intent();
                            intent.putExtra("index", "" + String.valueOf(index));
                            intent.setAction("photo.update.sendKidWorksActivity");
                            mContext.sendBroadcast(intent);
                        }

                    }

                }))
                .addItemAction(new PopItemAction("取消", PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

}
