/*
 * Shows a grid of family members for a purchase screen, with one cell per map in the list and one
 * extra cell after them that opens the invite-parents screen. Each member cell reads its fields
 * from its map by key. It marks itself by comparing its position with two lists of positions that
 * the caller passes in: one list of selected cells and one of cells that cannot be bought. The
 * adapter keeps those lists by reference and reads them on every bind, so changes to them show
 * only when the grid rebinds.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.InviteParentsActivity;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridPurchaseAdapter extends BaseAdapter {

	protected Context mContext;
	private List<Map> mList;
	/**
	 * Positions in the grid, not user IDs, of the cells drawn with the no-pay background.
	 */
	private ArrayList<Integer> connotBuyList;
	private ArrayList<Integer> listSelected;
	/**
	 * ID of the current user, compared with each row's UserID to show the "me" marker, so it must
	 * not be null.
	 */
	private String userid;

	public GridPurchaseAdapter(Context context, List<Map> list, ArrayList<Integer> connotBuyList, ArrayList<Integer> listSelected, String userid) {
		this.mContext = context;
		this.mList = list;
		this.connotBuyList=connotBuyList;
		this.listSelected=listSelected;
		this.userid=userid;
	}

	@Override
	public int getCount() {
		// The extra cell is the invite cell: a list of 3 members gives 4 cells, with positions 0
		// to 2 for members and position 3 for the invite.
		return mList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so cells are built from the list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so the marker
		// visibility and backgrounds set below never carry over from another position.
		View view = View.inflate(mContext, R.layout.purchase_grid_item, null);
		RelativeLayout ll_puchase_family = (RelativeLayout) view.findViewById(R.id.ll_puchase_family);
		LinearLayout ll_pruchase_parents = (LinearLayout) view.findViewById(R.id.ll_pruchase_parents);
		LinearLayout ll_invate_parents = (LinearLayout) view.findViewById(R.id.ll_invate_parents);
		ImageView iv_select= (ImageView) view.findViewById(R.id.iv_select);
		ImageView iv_me= (ImageView) view.findViewById(R.id.iv_me);
		CircleImageView iv_parent = (CircleImageView) view.findViewById(R.id.iv_parent);
		TextView tv_parent = (TextView) view.findViewById(R.id.tv_parent);
		TextView tv_tel= (TextView) view.findViewById(R.id.tv_tel);
		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		TextView tv_surplus = (TextView) view.findViewById(R.id.tv_surplus);
		// Only the last position, which equals the list size, becomes the invite cell; every other
		// position indexes the list.
		if (position==mList.size()) {
			ll_invate_parents.setVisibility(View.VISIBLE);
			ll_invate_parents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InviteParentsActivity.lanuch(mContext,InviteParentsActivity.class);
				}
			});
		} else {
			ll_pruchase_parents.setVisibility(View.VISIBLE);
            String UserID = MapUtil.getValueStr(mList.get(position), "UserID");
            if (userid.equals(UserID)) {
				iv_me.setVisibility(View.VISIBLE);
			}else {
				iv_me.setVisibility(View.GONE);
			}
			Glide.with(mContext).load(MapUtil.getValueStr(mList.get(position), "PhotoUrl")).into(iv_parent);
			tv_parent.setText(MapUtil.getValueStr(mList.get(position), "NickName"));
			tv_tel.setText(MapUtil.getValueStr(mList.get(position), "mobile"));
			// Shows the row's lookLogNum value as a watched count.
			tv_count.setText("已观看" + MapUtil.getValueStr(mList.get(position), "lookLogNum") + "次");
			// Flags "1" and "2" each get their own resource text on a gray badge, and any other
			// value falls through to the date or days text.
			String subscription_flag = MapUtil.getValueStr(mList.get(position), "subscription_flag");
			if ("1".equals(subscription_flag)) {
				tv_surplus.setText(mContext.getResources().getString(R.string.kid_online_purchase_expire));
				tv_surplus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_more_gray_circle));
			}else if ("2".equals(subscription_flag)) {
				tv_surplus.setText(mContext.getResources().getString(R.string.kid_online_purchase_no_subscription));
				tv_surplus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_more_gray_circle));
			} else {
				// end_flag=1 显示截止日期 end_time，否则显示剩余天数 buy_day_num
				String end_flag = MapUtil.getValueStr(mList.get(position), "end_flag");
				if ("1".equals(end_flag)) {
					tv_surplus.setText("截止到" + MapUtil.getValueStr(mList.get(position), "end_time"));
				} else {
					tv_surplus.setText(MapUtil.getValueStr(mList.get(position), "buy_day_num") + "天后到期");
				}
			}
			// Each selected position gets the selected background and shows the check icon.
			for (int i = 0; i < listSelected.size(); i++) {
				if (position==listSelected.get(i)) {
					ll_puchase_family.setBackground(mContext.getResources().getDrawable(R.mipmap.family_bg_pre));
					iv_select.setVisibility(View.VISIBLE);
				}
			}
			// This loop runs after the selection loop, so a position in both lists ends with the
			// no-pay background while its check icon stays visible: position 2 in both lists shows
			// family_bg_no_pay with iv_select shown.
			for (int i = 0; i <connotBuyList.size(); i++) {
				if (position==connotBuyList.get(i)) {
					ll_puchase_family.setBackground(mContext.getResources().getDrawable(R.mipmap.family_bg_no_pay));
				}
			}
		}

		return view;
	}
}
