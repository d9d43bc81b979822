/*
 * Detects the soft keyboard by watching the height of the window's visible frame on every global
 * layout pass of the decor view. The first measurement becomes the baseline. A shrink of more than
 * 200 pixels counts as the keyboard opening, and a growth of more than 200 counts as it closing;
 * either event moves the baseline. attach is the only way to set the listener, and the layout
 * listener added in the constructor stays registered for the life of the view tree.
 */
package com.sollenex.android.stock.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 检测软键盘高度变化
 */
public class KeyboardHeightWatcher {
    private KeyboardListener listener;
    /**
     * Zero means no baseline has been taken yet.
     */
    int lastHeight;

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    private View rootView;

    public KeyboardHeightWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = r.height();
                System.out.println("" + screenHeight);
                // The first pass only records the height and reports nothing.
                if (lastHeight == 0) {
                    lastHeight = screenHeight;
                    return;
                }
                if (lastHeight == screenHeight) {
                    return;
                }
                //The keyboard is opened
                if (lastHeight - screenHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShow(lastHeight - screenHeight);
                    }
                    lastHeight = screenHeight;
                } else if (screenHeight - lastHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHide( screenHeight - lastHeight);
                    }
                    lastHeight = screenHeight;
                }
            }
        });
    }

    /**
     * Private, so the listener can be set only through attach; until then, changes still move the
     * baseline but nobody is told.
     */
    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * No reference to the watcher is returned, so callers cannot change its listener after
     * attaching it.
     */
    public static void attach(Activity activity, KeyboardListener listener) {
        KeyboardHeightWatcher watcher = new KeyboardHeightWatcher(activity);
        watcher.setListener(listener);
    }
}
