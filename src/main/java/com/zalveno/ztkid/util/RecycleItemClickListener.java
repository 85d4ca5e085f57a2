/*
 * Callback that reports a click on a list item's view and its position.
 */
package com.zalveno.ztkid.util;

import android.view.View;

public interface RecycleItemClickListener {

    void onItemClick(View view,int position);
}
