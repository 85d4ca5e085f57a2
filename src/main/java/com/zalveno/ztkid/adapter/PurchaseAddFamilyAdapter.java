/*
 * Lists family members from Map records with photo and name, marking which ones can be added and
 * which are chosen. Each row is inflated anew on every getView call.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseAddFamilyAdapter extends BaseAdapter{

    private Context mContext;
    private List<Map> mList;
    private ArrayList<Integer> list;

    public PurchaseAddFamilyAdapter(Context context, List<Map> mList, ArrayList<Integer> list) {
        mContext = context;
        this.mList = mList;
        this.list = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        view = View.inflate(mContext, R.layout.purchase_add_family_list_item, null);

        CircleImageView ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);

        // PhotoUrl is loaded by Glide straight into the round image view.
        Glide.with(mContext).load(MapUtil.getValueStr(mList.get(position), "PhotoUrl")).into(ivPhoto);
        tvName.setText(MapUtil.getValueStr(mList.get(position), "Name"));

        // An add_flag of "1" shows the marker; any other value hides it.
        String add_flag = MapUtil.getValueStr(mList.get(position), "add_flag");
        if("1".equals(add_flag)) {
            iv_selected.setVisibility(View.VISIBLE);
        }else {
            iv_selected.setVisibility(View.GONE);
        }
        // list holds the chosen positions; a match switches the marker to btn_press, otherwise it
        // keeps the layout's image. list.get(i) unboxes to int, so the comparison is by value.
        for (int i = 0; i < list.size(); i++)
        {
            if(position == list.get(i)) {
                iv_selected.setImageResource(R.mipmap.btn_press);
            }
        }

        return view;
    }

}
