/*
 * Carries no data; posting one only signals that the theme was toggled.
 */
package com.sollenex.android.commonui.theme.event;

/**
 * 主题改变事件
 */

public class ThemeChangedEvent {

    public ThemeChangedEvent() {
    }
}
