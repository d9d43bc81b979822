package com.sollenex.gear.common.js;

import android.net.Uri;

import com.rensara.framework.log.debug.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileViewProcessor implements UrlInterceptor {
    private String modPath;
    private String modName;

    /**
     * Maps each decoded file name, with its .html suffix, to the raw name on disk; only the
     * constructor's scan writes to it.
     */
    private final Map<String, String> pageNames = new ConcurrentHashMap<>();


    FileViewProcessor(String mPath, String mName) {
        this.modPath = mPath;
        this.modName = mName;
        initPathMap2();
    }

    private void initPathMap2() {
        File file = new File(modPath);
        // A missing path or a plain file leaves the index empty, so every hasView2 call answers
        // false.
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        String[] subList = file.list();
        for (String subName : subList) {
            if (subName.endsWith(".html")) {
                try {
                    String viewName = URLDecoder.decode(subName, "UTF-8");
                    pageNames.put(viewName, subName);
                    Logger.Companion.d("initPathMap() key " + viewName);
                    Logger.Companion.d("initPathMap() name " + subName);
                } catch (UnsupportedEncodingException e) {
                    Logger.Companion.e("decode url failed: " + subName);
                }
            }
        }
    }

    //viewName -> filename
    @Override
    public boolean hasView2(String viewName) {
        Logger.Companion.d("hasView() path " + viewName);

        return pageNames.containsKey(viewName);
    }

    @Override
    public void display2(JsWebHost webHost, String urlPath) {
        Logger.Companion.d("display() modPath = " + modPath);
        Logger.Companion.d("display() modName = " + modName);
        Logger.Companion.d("display() urlPath = " + urlPath);

        Uri uri = Uri.parse(urlPath);
        String host = uri.getHost();
        Logger.Companion.d("display() host = " + host);

        String querys = "";
        if (urlPath.contains("?")) {
            int cut = urlPath.split("\\?")[0].length();
            querys = urlPath.substring(cut);
        }

        String lastPathSegment = uri.getLastPathSegment();
        String storedName = pageNames.get(lastPathSegment + ".html");
        String fileName = storedName != null ? Uri.encode(storedName) : lastPathSegment + ".html";
        String url = String.format("file://%s/%s%s", modPath, fileName, querys);
        Logger.Companion.d("display() url = " + url);

        webHost.loadUrl3(url);
    }

    @Override
    public String getModPath() {
        return modPath;
    }

}
