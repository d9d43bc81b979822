/*
 * Groups ViewPager helpers; PageChangeAdapter implements OnPageChangeListener with empty
 * callbacks, so a subclass or anonymous class overrides only the page events it needs.
 */
package com.sollenex.android.community.status;

import android.support.v4.view.ViewPager;

/**
 * 表示类中的内容属于 ViewPager 相关语义
 */
public interface ViewPagerListeners {

    /**
     * ViewPager 监听器的空实现，子类只需覆盖需要的方法。
     */
    class PageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
