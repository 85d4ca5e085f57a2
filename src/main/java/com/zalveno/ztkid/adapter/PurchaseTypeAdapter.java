/*
 * Shows purchase durations, one Map per grid cell, as the "day_num" value followed by the day
 * string, with an optional discount badge read from "discount". Selection styling works as in the
 * package list: the cell at selectedPosition gets the filled circle and white text, the rest get
 * the gray border and main-color text. setSelectedPosition just stores the index for the next
 * redraw.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;

import java.util.List;
import java.util.Map;

public class PurchaseTypeAdapter extends BaseAdapter {
    protected Context mContext;
    private List<Map> mList;
    private int selectedPosition = -1;

    public PurchaseTypeAdapter(Context mContext, List<Map> mList, int selectedPosition) {
        this.mContext = mContext;
        this.mList = mList;
        this.selectedPosition = selectedPosition;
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

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh cell and discards convertView, so badge visibility from an
        // earlier row never leaks into this one.
        convertView = View.inflate(mContext, R.layout.purchase_type_grid_item, null);

        TextView tv_purchase_type = (TextView) convertView.findViewById(R.id.tv_purchase_type);
        TextView tv_purchase_type_discount = (TextView) convertView.findViewById(R.id.tv_purchase_type_discount);

        // For a day_num of 30 the label is 30 followed by the R.string.day text.
        tv_purchase_type.setText(MapUtil.getValueStr(mList.get(position), "day_num") + mContext.getResources().getString(R.string.day));

        String discountStr = MapUtil.getValueStr(mList.get(position), "discount");
        // When discount is empty, the badge visibility is left as the layout sets it.
        if (!StringUtil.isEmpty(discountStr)) {

            // Integer.parseInt throws NumberFormatException on text that is not a whole number,
            // such as a decimal.
            int discount = Integer.parseInt(discountStr);

            // The badge shows only for a parsed integer strictly between 0 and 1, with discount*10
            // placed before the discount suffix; any other value sets it to GONE.
            if (1 > discount && discount > 0) {
                tv_purchase_type_discount.setVisibility(View.VISIBLE);
                tv_purchase_type_discount.setText(discount*10 + mContext.getResources().getString(R.string.kid_online_purchase_type_discount));
            } else {
                tv_purchase_type_discount.setVisibility(View.GONE);
            }
        }

        if (position == selectedPosition) {
            tv_purchase_type.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_circle));
            tv_purchase_type.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv_purchase_type.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_border_circle));
            tv_purchase_type.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }

        return convertView;
    }
}
