/*
 * Base class of no-op hooks that the web fragment calls across its lifecycle, URL routing, menu,
 * file chooser and permission results; subclasses override only what they need. By default
 * rewriteUrl returns its input, and interceptUrl and shouldOverrideUrl return false, leaving
 * routing to the fragment's own steps. The only state is currentUrl, which the fragment sets from
 * the session URL in onCreate before onInit runs.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.rensara.design.web.SnowballWebView;

import java.util.List;

public class WebViewPresenter {

    /**
     * Set by the fragment in onCreate from the session URL, before onInit; protected so subclasses
     * can read it.
     */
    protected String currentUrl;

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public void onInit() {

    }

    public void onHostAttached(JsWebHost delegate) {

    }

    public void onViewReady() {

    }

    public void onWebViewReady(SnowballWebView webView) {

    }

    public void setupActionBar(ActionBar actionBar) {

    }

    public void onViewAttached(View contentView) {

    }

    public void onFragmentAttached(WebViewFragment fragment) {

    }

    public void onActivityAttached(SnowballWebViewActivity activity) {

    }

    public void onDestroy() {

    }

    public void onJsMessage(String name, String appId, String data) {

    }

    public void onPause() {

    }

    public void onTitleChanged(CharSequence title) {

    }

    public void onProgressChanged(int progress) {

    }

    public void onBackPressed() {

    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

    }

    public void saveState(Bundle outState) {

    }

    public void restoreState(Bundle savedState) {

    }

    /**
     * Called only for the first load when the session carries no byte data; its return value is
     * the URL the web view loads.
     */
    public String rewriteUrl(String url) {
        return url;
    }

    public void onUrlChanged(String url) {

    }

    /**
     * Checked first for every navigation the web view reports; returning true ends all further
     * routing in the fragment.
     */
    public boolean interceptUrl(@Nullable String url) {
        return false;
    }

    /**
     * Reached only for URLs starting with http or ftp that no bridge handler, tel rule or fallback
     * handler claimed; the result becomes the navigation callback's answer.
     */
    public boolean shouldOverrideUrl(String url, JsWebHost delegate) {
        return false;
    }

    public void onH5Event(H5Event event) {
    }

    public void onRetry(int what) {
    }

    /**
     * The fragment ignores this return value and reports the chooser as handled whether or not
     * this is overridden.
     */
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void onResume() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * The fragment ignores this return value and returns the superclass result instead.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data) {
    }

    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
    }

    public void onPermissionsGranted(
            int requestCode,
            @NonNull List<String> perms) {
    }

    public void onPermissionsDenied(
            int requestCode,
            @NonNull List<String> perms) {
    }

    /**
     * Called first in the fragment's onCreate with the fragment's activity, before
     * onActivityAttached.
     */
    public void onAttach(Activity activity) {

    }

}
