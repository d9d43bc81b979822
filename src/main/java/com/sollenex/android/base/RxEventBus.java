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
     * Every field here is a static shared stream, so all subscribers across screens see the same
     * events.
     */
    public static final rx.e.c<List<BizMessage>> bizMessagesSubject = rx.e.c.m();
    public static final rx.e.c<Read> readSubject = rx.e.c.m();
    public static final rx.e.c<Boolean> loadingStateSubject = rx.e.c.m();
    public static final rx.e.c<List<Talk>> talkListSubject = rx.e.c.m();
    public static final rx.e.c<Command.Typing> typingSubject = rx.e.c.m();
    public static final rx.e.c<Command.DeleteMessages> deleteMessagesSubject = rx.e.c.m();

    /**
     * Built with c(0) instead of m(), unlike the other fields, so it starts from an initial count
     * of 0.
     */
    public static final rx.e.b<Integer> unreadCountSubject = rx.e.b.c(0);

    public static final rx.e.c<Integer> unreadTalkCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadAtCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadLikeCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadFollowCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadNoticeCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadChatCountSubject = rx.e.c.m();
    public static final rx.e.c<Integer> unreadSystemCountSubject = rx.e.c.m();

    /**模拟账户*/
    public static final rx.e.c<List<SimulateAccount>> simulateAccountListSubject = rx.e.c.m();

    public static final rx.e.b<Integer> tradeAccountCountSubject = rx.e.b.c(0);


}
