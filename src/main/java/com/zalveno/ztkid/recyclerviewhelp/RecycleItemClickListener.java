package com.zalveno.ztkid.recyclerviewhelp;

import android.view.View;

/**
 * recycleView item 点击事件
 */
public interface RecycleItemClickListener {
    //参数分别为view和对应的position
    public void onItemClick(View view, int position);
}
