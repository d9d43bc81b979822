/*
 * Checks, under Robolectric, that the manifest's application finishes its first startup state on
 * creation and that an explicit request for state 1 finishes the second. The first test follows
 * the startup chain from AppStart.ensureStarted through the state manager to client info, theme,
 * HTTP client and notification channels. The second switches the environment while the app runs
 * and checks that the live HTTP client and UrlBuilder follow it. Both tests call ensureStarted
 * first, because an earlier test's application in the same process may already hold the first
 * state.
 */
package com.sollenex.android.base;

import android.app.NotificationManager;
import android.content.Context;

import com.rensara.framework.state.StateCallback;
import com.rensara.framework.state.StateManager;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.commonui.theme.SNBThemeManager;
import com.sollenex.android.commonui.theme.SNBThemeType;
import com.sollenex.android.foundation.FoundationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The application that the manifest names, created as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void createRunsTheFirstStateAndTheSplashRunsTheNext() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SnowBallApplication);
        // ensureStarted runs state 0 again only when tryState(0) reports it unfinished, so the
        // assertions below hold whichever test created the app first.
        AppStart.ensureStarted();
        // AppInitState ran at creation: client info, theme and the HTTP client are in place.
        assertTrue(StateManager.tryState(0));
        // Creation alone does not reach state 1; it needs the request made below.
        assertFalse(StateManager.tryState(1));
        assertEquals("official", EnvironmentManager.getInstance().getClientInfo().getChannelId());
        assertEquals(SNBThemeType.NIGHT, SNBThemeManager.getInstance().getTheme());
        assertTrue(FoundationManager.getInstance().getHttpClient() instanceof SNBFClientImpl);
        // The client serves the environment saved in settings.
        assertEquals(EnvironmentManager.getInstance().getEnvironment(),
                ((SNBFClientImpl) FoundationManager.getInstance().getHttpClient()).getEnvironment());

        // The splash asks for state 1: PostInitState makes the notification channels.
        final AtomicBoolean done = new AtomicBoolean();
        // The check just after this call expects onSuccess to have run before tryStateWithCallback
        // returns. onError rethrows as an AssertionError, so a failing state fails the test
        // instead of just leaving done false.
        StateManager.tryStateWithCallback(1, new StateCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(done.get());
        assertTrue(StateManager.tryState(1));
        // Read only after state 1 has finished.
        assertTrue(AppEngine.getInstance().isAppReady());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("snowball.news"));
        // The downloader channel must have default importance, not merely exist.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                notifications.getNotificationChannel("snowball.downloader").getImportance());
    }

    @Test
    public void environmentSwitchMovesTheRunningClient() {
        AppStart.ensureStarted();
        // The new environment reaches the client that already exists, with no restart. The
        // environment value keeps its trailing slash, while the UrlBuilder base drops it.
        EnvironmentManager.getInstance().setEnvironment("http://localhost:8123/");
        SNBFClientImpl client = (SNBFClientImpl) FoundationManager.getInstance().getHttpClient();
        assertEquals("http://localhost:8123/", client.getEnvironment());
        assertEquals("http://localhost:8123/", EnvironmentManager.getInstance().getEnvironment());
        assertFalse(EnvironmentManager.getInstance().isProduction());
        assertEquals("http://localhost:8123", UrlBuilder.getBaseUrl());

        String webHost = "https://app.example";
        // With PRODUCTION set, UrlBuilder returns the web host instead of the environment string.
        EnvironmentManager.getInstance().setEnvironment(EnvironmentManager.PRODUCTION);
        assertTrue(EnvironmentManager.getInstance().isProduction());
        assertEquals(webHost, UrlBuilder.getBaseUrl());
    }
}
