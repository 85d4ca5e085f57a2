/*
 * Shows a list of maps as rows inflated from one layout, with each row's text taken from the map's
 * relationshipName entry. The adapter gives each holder the listener passed to its constructor.
 * The holder turns a click on its whole row into a call with that row's layout position, which the
 * listener can use to index back into the same list.
 */
package com.zalveno.ztkid.recyclerviewhelp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.MapUtil;

import java.util.ArrayList;
import java.util.Map;

public class NewRecyclerAdapter extends RecyclerView.Adapter<NewRecyclerAdapter.NewRecyclerView> {

    /**
     * Each map is read by key only when its row is bound, so later edits to these maps appear once
     * the adapter is notified and the row is bound again.
     */
    private ArrayList<Map> mList;
    protected Context mContext;
    /**
     * Each adapter instance keeps its own listener and hands it to the holders it creates, so row
     * clicks reach the listener of the adapter that owns the row.
     */
    private RecycleItemClickListener itemClickListener;
    private String relationshipId;

    public NewRecyclerAdapter(Context context, ArrayList<Map> list, RecycleItemClickListener itemclicklistener,String relationshipid) {
        mContext = context;
        mList = list;
        itemClickListener = itemclicklistener;
        relationshipId=relationshipid;
    }

    @Override
    public NewRecyclerView onCreateViewHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.relationship_item,viewGroup,false);
        NewRecyclerView recyclerView = new NewRecyclerView(view);
        // The listener is set here and not in the holder constructor, so onClick has a listener
        // only for holders built by this method.
        recyclerView.itemClickListener = itemClickListener;
        return recyclerView;
    }

    @Override
    public void onBindViewHolder(NewRecyclerView newRecyclerView, int i) {
        String relationshipName=MapUtil.getValueStr(mList.get(i),"relationshipName");
        String relationshipID=MapUtil.getValueStr(mList.get(i),"relationshipID");
        // Only the name is shown; the row keeps no id, so a click reports just a position.
        newRecyclerView.textView.setText(relationshipName);
    }

    @Override
    public int getItemCount() {
        // One row per map, so an empty list gives an empty view with no bind calls.
        return mList.size();
    }

    public static class NewRecyclerView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private LinearLayout ll_bg;
        private RecycleItemClickListener itemClickListener;

        public NewRecyclerView(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.tv_relationShip);
            ll_bg= (LinearLayout) itemView.findViewById(R.id.ll_bg);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's place as of the last layout pass, which is the
            // index in mList unless the list changed since then.
            itemClickListener.onItemClick(view,getLayoutPosition());
        }
    }
}
