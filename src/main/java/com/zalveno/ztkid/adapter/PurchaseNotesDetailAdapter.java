/*
 * Shows purchase note entries from Map records as rows with a family member's name, mobile number
 * and an expiry field. Each row is inflated again on every getView call, and getItem returns null,
 * so callers work from positions.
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

public class PurchaseNotesDetailAdapter extends BaseAdapter{

    protected Context mContext;
    private List<Map> mList;

    public PurchaseNotesDetailAdapter(Context context, List<Map> list) {
        mContext = context;
        mList = list;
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
        view = View.inflate(mContext, R.layout.purchase_notes_detail_list_item, null);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvAccount = (TextView) view.findViewById(R.id.tv_account);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);

        tvName.setText(MapUtil.getValueStr(mList.get(position), "family_name"));
        tvAccount.setText(MapUtil.getValueStr(mList.get(position), "family_mobile"));
        String end_state = MapUtil.getValueStr(mList.get(position), "end_state");
        // An end_state of "0" shows the remaining days as 剩余 (remaining), the end_day_num value
        // and the day string resource; any other state shows end_time as stored. E.g. end_day_num
        // "5" gives "剩余5" followed by the day text.
        if("0".equals(end_state)) {
            tvTime.setText("剩余"+MapUtil.getValueStr(mList.get(position), "end_day_num")+ mContext.getResources().getString(R.string.day));
        }else{
            tvTime.setText(MapUtil.getValueStr(mList.get(position), "end_time"));
        }

        return view;
    }

}
