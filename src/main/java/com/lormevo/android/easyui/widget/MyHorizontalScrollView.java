/*
 * Builds a horizontally scrolling strip whose items all live in one inner horizontal
 * MyLinearLayout, made in the constructor; the item methods add, remove, count and fetch children
 * of that inner layout, not of the scroll view. Visibility helpers wrap setVisibility, and
 * visibility changes reach the overridable onShow or onHide hooks. makeLayout stores a MyLayout
 * and applies its params to this view.
 */
package com.lormevo.android.easyui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lormevo.android.easyui.UIConf;
import com.lormevo.android.util.ViewUtil;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private MyLayout myLayout;
    /**
     * The scroll view's only child; every item method delegates to it.
     */
    MyLinearLayout layout;

    public MyHorizontalScrollView(Context context) {
        super(context);
        ViewUtil.setViewID(this);
        layout = new MyLinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
    }

    public void addItem(View view) {
        layout.addView(view);
    }

    // A scroll view holds a single child, so any previous one is replaced
    @Override
    public void addView(View view) {
        this.removeAllViews();
        super.addView(view);
    }

    /**
     * The view must have been built with an Activity as its context, or this cast throws
     * ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) this.getContext();
    }

    /**
     * Returns null when the index is outside the inner layout's children.
     */
    public View getItemAt(int index) {
        return layout.getChildAt(index);
    }

    public int getItemCount() {
        return layout.getChildCount();
    }

    /**
     * Stays null until one of the makeLayout methods has run.
     */
    public MyLayout getMyLayout() {
        return myLayout;
    }

    public void gone() {
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isGone() {
        return getVisibility() == View.GONE;
    }

    public boolean isHide() {
        return getVisibility() == View.INVISIBLE;
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    public MyLayout makeLayout() {
        myLayout = new MyLayout(UIConf.WRAP_CONTENT, UIConf.WRAP_CONTENT);
        this.setLayoutParams(myLayout.get());
        return myLayout;
    }

    public MyLayout makeLayout(int width, int height) {
        myLayout = new MyLayout(width, height);
        this.setLayoutParams(myLayout.get());
        return myLayout;
    }

    public void onHide() {
    }

    public void onShow() {
    }

    /**
     * Android also calls this when an ancestor's visibility changes, so hiding a parent fires
     * onHide here too; GONE and INVISIBLE both count as hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            onShow();
        } else {
            onHide();
        }
    }

    public void removeAllItem() {
        layout.removeAllViews();
    }

    public void removeItem(View view) {
        layout.removeView(view);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
