/*
 * Draws the theme's list-divider drawable after each RecyclerView child and reserves matching
 * space for it. getItemOffsets adds the drawable's intrinsic height below each item in vertical
 * mode, or its intrinsic width to the right in horizontal mode, and onDraw paints it into that gap
 * for the same mode. The orientation is checked in setOrientation, which the constructor calls, so
 * only the two declared values are accepted.
 */
package com.app.buyhatke.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    /**
     * Single attribute read from the context's theme to get the divider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the drawable once at construction; recycle returns the TypedArray to the pool
        // after use.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }


    // Drawing horizontal Divider
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Vertical span is the parent's height minus its top and bottom padding, so dividers stay
        // inside the padded area.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts right of the child's right margin and follows its X translation, so dividers
            // move with animating items.
            final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


    // Drawing vertical divider
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child with bottom 200, bottom margin 8 and no translation, and a divider
            // of intrinsic height 2, gets a divider from 208 to 210, spanning the padded width.
            final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


    // item offset for canvas
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // The offset is added for every item, the last one included, so a divider gap also follows
        // the final row or column.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }


    // Drawing the dividers for the current orientation
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Must branch the same way as getItemOffsets, or dividers would be drawn where no space
        // was reserved.
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }


    // checking orientation
    public void setOrientation(int orientation) {
        // Throws IllegalArgumentException for any value other than HORIZONTAL_LIST (0) or
        // VERTICAL_LIST (1).
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

}
