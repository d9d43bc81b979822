/*
 * Holds app-wide static RxJava subjects that any component can publish to or subscribe to. Each
 * subject allows many subscribers, and each subscriber gets every later item. A PublishSubject
 * gives a new subscriber only the items sent after it subscribes. Each BehaviorSubject first
 * replays its latest value, starting from 0, which suits counts a screen must show as soon as it
 * subscribes.
 */
package com.sollenex.android.base;

import com.snowballfinance.messageplatform.io.Command;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

/**
 * 一些RxJava的事件流，支持多消费者
 */
public class RxEventBus {

    /**
     * Emits whole lists of BizMessage per event, so consumers receive a batch, not single
     * messages.
     */
    public static final rx.subjects.PublishSubject<List<BizMessage>> bizMessagesSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Read> readSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Boolean> loadingStateSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<List<Talk>> talkListSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Command.Typing> typingSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Command.DeleteMessages> deleteMessagesSubject = rx.subjects.PublishSubject.create();

    /**
     * Built with create(0) as a BehaviorSubject, unlike the other fields, so it starts from an initial count
     * of 0.
     */
    public static final rx.subjects.BehaviorSubject<Integer> unreadCountSubject = rx.subjects.BehaviorSubject.create(0);

    /**
     * These per-category unread counts are PublishSubjects, so a subscriber sees nothing until the
     * next count is sent.
     */
    public static final rx.subjects.PublishSubject<Integer> unreadTalkCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadAtCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadLikeCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadFollowCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadNoticeCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadChatCountSubject = rx.subjects.PublishSubject.create();
    public static final rx.subjects.PublishSubject<Integer> unreadSystemCountSubject = rx.subjects.PublishSubject.create();

    /**模拟账户*/
    public static final rx.subjects.PublishSubject<List<SimulateAccount>> simulateAccountListSubject = rx.subjects.PublishSubject.create();

    /**
     * Like unreadCountSubject, this replays its latest count to each new subscriber, starting from
     * 0.
     */
    public static final rx.subjects.BehaviorSubject<Integer> tradeAccountCountSubject = rx.subjects.BehaviorSubject.create(0);


}
