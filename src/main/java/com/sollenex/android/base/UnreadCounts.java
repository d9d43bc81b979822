package com.sollenex.android.base;

import rx.subjects.PublishSubject;

/**
 * The unread counts that the message screens clear, under the name those screens use: the same
 * subjects as RxEventBus's, so that a count cleared here reaches every listener there.
 */
public class UnreadCounts {

    /** Unread comments and replies ("talks"). */
    public static final PublishSubject<Integer> unreadTalkCountSubject = RxEventBus.unreadTalkCountSubject;
}
