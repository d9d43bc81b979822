/*
 * Posts events on the static MessageBus and checks that observe(type) delivers every posted object
 * that is an instance of that type, subclasses included, until its subscription is disposed.
 */
package com.rensara.framework.message;

import com.rensara.framework.message.bus.MessageBus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;

/**
 * An event reaches those who observe its class or a superclass, while they observe.
 */
public class MessageBusTest {

    static class AccountEvent {
        final String name;

        AccountEvent(String name) {
            this.name = name;
        }
    }

    static class LogoutEvent extends AccountEvent {
        LogoutEvent() {
            super("logout");
        }
    }

    @Test
    public void eventsReachTheObserversOfTheirType() {
        List<String> account = new ArrayList<>();
        List<String> logout = new ArrayList<>();
        Disposable a = MessageBus.observe(AccountEvent.class).subscribe(e -> account.add(e.name));
        Disposable b = MessageBus.observe(LogoutEvent.class).subscribe(e -> logout.add(e.name));

        MessageBus.post(new AccountEvent("login"));
        MessageBus.post(new LogoutEvent());
        // A String matches neither observed type, so neither list grows.
        MessageBus.post("theme changed");
        b.dispose();
        MessageBus.post(new LogoutEvent());
        a.dispose();

        // The account list gets login, logout and the logout posted after b was disposed, three
        // names in all; the logout list gets only the first LogoutEvent.
        assertEquals(3, account.size());
        assertEquals("login", account.get(0));
        assertEquals(1, logout.size());
    }
}
