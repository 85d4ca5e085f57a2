/*
 * Shows a list of image urls as square thumbnails and opens the full-screen viewer on a tap.
 * setImages rebuilds one ImageView per shown url and requests layout. onMeasure then sizes every
 * child as an exact square cell and derives the height from the row count, and onLayout places
 * each child by its index. The column count depends on how many children exist, so measure and
 * layout follow whatever setImages last built.
 */
package com.zalveno.ztkid.fragment.news.nineimage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.fragment.news.nineimage.ui.ViewImageActivity;
import com.zalveno.ztkid.fragment.news.nineimage.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine square thumbnails (three a row; four pictures make a 2x2 grid). Tapping one
 * opens ViewImageActivity on the full list at that picture. An empty list shows nothing.
 */
public class MultiNineView extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /**
     * Holds every url given to setImages, not only the nine shown; click listeners read it when
     * tapped.
     */
    private final ArrayList<String> mImages = new ArrayList<>();
    private final int mGap;

    public MultiNineView(Context context) {
        this(context, null);
    }

    public MultiNineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4dp gap between cells is converted once; at density 3 it is (12 + 0.5) truncated to
        // 12px.
        mGap = Util.dp2px(context, 4);
    }

    /** Shows the first nine of images (urls). */
    public void setImages(List<String> images) {
        // Children from an earlier call are dropped, so repeated calls do not stack thumbnails.
        removeAllViews();
        mImages.clear();
        mImages.addAll(images);
        int count = Math.min(mImages.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xFFEEEEEE);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ViewImageActivity.class);
                    // The whole list, including urls past the ninth, is copied at tap time, so the
                    // viewer receives urls beyond the grid.
                    intent.putExtra(ViewImageActivity.IMAGES_DATA_LIST, new ArrayList<>(mImages));
                    intent.putExtra(ViewImageActivity.IMAGE_NUM, index);
                    getContext().startActivity(intent);
                }
            });
            addView(imageView);
            Glide.with(getContext()).load(mImages.get(i)).into(imageView);
        }
        requestLayout();
    }

    private int columns() {
        return getChildCount() == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        // Cells stay one third of the inner width even when four images use two columns. Example:
        // width 1000, no padding and a gap of 12 give (1000 - 24) / 3 = 325.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - 2 * mGap) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = cellSize(width);
        // Rounds up: five images in three columns give (5 + 2) / 3 = 2 rows.
        int rows = (count + columns() - 1) / columns();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Two rows of 325 with one 12px gap between them and no padding give a height of 662.
        int height = rows * cell + (rows - 1) * mGap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % cols) * (cell + mGap);
            int top = getPaddingTop() + (i / cols) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
