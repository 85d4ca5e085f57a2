/*
 * Shows purchase packages, one Map per row, as a title taken from the "name" value and a
 * description line built from "people_num" and "not_pay_num". The row whose index equals
 * selectedPosition gets the filled circle background and white text, and every other row gets the
 * gray bordered background and main-color text. setSelectedPosition only stores the index, so the
 * caller must refresh the list for the highlight to move.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;

import java.util.List;
import java.util.Map;

public class PurchasePackageAdapter extends BaseAdapter {
    protected Context mContext;
    private List<Map> mList;
    /**
     * -1 matches no row index, so nothing is highlighted until a real position is set.
     */
    private int selectedPosition = -1;


    public PurchasePackageAdapter(Context mContext, List<Map> mList, int selectedPosition) {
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
        // Returns null rather than the Map, so callers read row data from their own list by
        // position.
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

        // convertView is ignored and a new row is inflated on every call, so no recycled styling
        // carries over.
        convertView = View.inflate(mContext, R.layout.purchase_package_list_item, null);

        TextView tv_purchase_package = (TextView) convertView.findViewById(R.id.tv_purchase_package);
        TextView tv_purchase_package_describe = (TextView) convertView.findViewById(R.id.tv_purchase_package_describe);

        tv_purchase_package.setText(MapUtil.getValueStr(mList.get(position), "name"));
        // With people_num 5 and not_pay_num 1 the line reads 购买5人份，其中1人免费使用.
        tv_purchase_package_describe.setText("购买" + MapUtil.getValueStr(mList.get(position), "people_num") + "人份，" +
                "其中" + MapUtil.getValueStr(mList.get(position), "not_pay_num") + "人免费使用");

        if (position == selectedPosition) {
            tv_purchase_package.setBackground(mContext.getResources().getDrawable(R.drawable.bg_btn_circle));
            tv_purchase_package.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv_purchase_package.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_border_circle));
            tv_purchase_package.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }

        return convertView;
    }
}
