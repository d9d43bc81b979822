/*
 * Keeps a row of indicator images in step with the selected page and forwards every page event to
 * an optional inner listener set through setPageChangeListener. Scroll events pass straight
 * through; a selection first restyles the indicators, then is forwarded.
 */
package com.sollenex.android.common.widget.banner.listener;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 指示器监听器
 */
public class IndicatorPageListener implements PageChangeListener {

    private PageChangeListener listener;

    private ArrayList<ImageView> indicators;

    private int[] indicatorResIds;

    public IndicatorPageListener(ArrayList<ImageView> indicators, int[] indicatorResIds) {
        this.indicators = indicators;
        this.indicatorResIds = indicatorResIds;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(null != listener){
            listener.onScrollStateChanged(recyclerView,newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(null != listener){
            listener.onScrolled(recyclerView,dx,dy);
        }
    }

    @Override
    public void onPageSelected(int index) {
        // The selected indicator gets indicatorResIds[1] and every other one gets
        // indicatorResIds[0], so the array needs two entries and index must lie within the
        // indicator list: with index 2 of four indicators, images 0, 1 and 3 get the first id.
        for(int i = 0; i < indicators.size(); i++){
            indicators.get(index).setImageResource(indicatorResIds[1]);
            if(index != i){
                indicators.get(i).setImageResource(indicatorResIds[0]);
            }
        }
        if(null != listener){
            listener.onPageSelected(index);
        }
    }

    public void setPageChangeListener(PageChangeListener listener){
        this.listener = listener;
    }


}
