/*
 * Pages through a fixed array of layout resource IDs, one page per ID. instantiateItem inflates
 * the layout at the requested position, adds it to the pager's container and returns that same
 * view as the page key. isViewFromObject matches the key by identity, and destroyItem removes the
 * view again.
 */
package com.ixvoza.sd4all.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvoza.sd4all.SDAllApplication;

public class IntroViewPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;

    /**
     * Layout resource IDs in page order; the array's length is the page count.
     */
    private int[] mScreens;

    public IntroViewPagerAdapter(int[] screens) {
        this.mScreens = screens;
    }

    @Override
    public int getCount() {
        return mScreens.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mInflater = (LayoutInflater) SDAllApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  mInflater.inflate(mScreens[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }
}
