/*
 * RecyclerView whose fling speed is capped on both axes before the normal fling runs.
 */
package com.sollenex.android.common.widget.banner.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 轮播RecyclerView
 */
public class CBLoopViewPager extends RecyclerView {

    /**
     * Static, so the setting covers every instance at once.
     */
    private static boolean flingLimited = true;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重写方法来限定滚动速度
     *
     * @param velocityX 水平方向滚动速度
     * @param velocityY 垂直方向滚动速度
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Clamping only changes the starting speed; super.fling still applies its own minimum and
        // maximum velocity checks.
        if(flingLimited){
            velocityX = limitVelocity(velocityX);
            velocityY = limitVelocity(velocityY);
        }
        return super.fling(velocityX, velocityY);
    }

    /**
     * 将滚动速度限定在±3000之内
     */
    private int limitVelocity(int v){

        // Keeps the sign: 4500 becomes 3000, -5000 becomes -3000, and 0 stays 0.
        if(v > 0){
            return Math.min(v, 3000);
        }
        else return Math.max(v, -3000);

    }
}
