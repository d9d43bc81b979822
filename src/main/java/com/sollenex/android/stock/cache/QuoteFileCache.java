/*
 * Caches each quote's raw JSON as a text file, named from the quote id, in a quote_cache folder
 * under the app cache directory. Before each write it measures the folder, and if the folder
 * exceeds 1 MB or holds 100 or more entries it deletes their files, so the cache is cleared
 * wholesale rather than trimmed. readFile returns the stored text, "" when there is no file, and
 * null on a read error.
 */
package com.sollenex.android.stock.cache;

import android.content.Context;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.stock.StockQuote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class QuoteFileCache {

    /**
     * 1024 × 1024 = 1,048,576 bytes.
     */
    private static final long MAX_SIZE = 1024 * 1024;// 缓存最大为1M
    private static final int MAX_FILES_COUNT = 100;// 文件最大数量
    /**
     * 写入到缓存文件 若超出大小 会将原有缓存清空并写入当前最新数据
     */
    public static void cacheQuote(String quoteId, StockQuote quote) {
        File dir = getQuoteCacheDir(AppEngine.getInstance().getContext());
        long size = sizeOf(dir);
        int fileNum = countFiles(dir);
        // The limits are checked before the write, so the folder can end up one file past them.
        // For example, at 99 files this write makes 100, and the next write clears the folder and
        // then leaves 1.
        if (size > MAX_SIZE || fileNum >= MAX_FILES_COUNT) {
            deleteRecursively(dir);
        }
        writeFile(quoteId, quote._originalJson, dir);

    }

    public static void clearCache() {
        File dir = getQuoteCacheDir(AppEngine.getInstance().getContext());
        deleteRecursively(dir);
    }

    private static void writeFile(String quoteId, String information, File
            cacheDir){
        // The quote id is used directly as the file name, so writing the same id replaces that
        // quote's file.
        String fileName = quoteId + ".txt";
        try {
            File cacheFile = new File(cacheDir, fileName);
            if(cacheFile.exists()) {
                cacheFile.delete();
            }
            cacheFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            try {
                // Encoded with the platform default charset, which readFile's new String(...) also
                // uses.
                fileOutputStream.write(information.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Files are deleted, but directories are only emptied and kept, so the quote_cache folder
     * itself survives a clear.
     */
    private static void deleteRecursively(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        } else if (directory.exists()) {
            directory.delete();
        }
    }

    private static File getQuoteCacheDir(Context context) {
        // Created on demand, so every caller gets an existing folder.
        File cacheDir = new File(context.getCacheDir().getPath() + "/quote_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    private static long sizeOf(File directory){
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            long size = 0;
            for (int i = 0; i < files.length; i++) {
                size += sizeOf(files[i]);
            }
            return size;
        } else {
            return directory.length();
        }
    }

    /**
     * Counts direct entries only, and subdirectories count as one each.
     */
    private static int countFiles(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            return files.length;
        }else {
            return 0;
        }
    }

    public static String readFile(String quoteId) {
        try {
            // Uses the same folder and "<id>.txt" naming as writeFile.
            File cacheFile= new File(getQuoteCacheDir(AppEngine.getInstance().getContext()), quoteId + ".txt");
            if(!cacheFile.exists()) {
                return "";
            }
            FileInputStream fileInputStream = new FileInputStream(cacheFile);
            byte[] b = new byte[1024];
            int n;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Reads in 1 KB chunks until end of file, collecting the bytes in memory.
                while ((n = fileInputStream.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
            } finally {
                fileInputStream.close();
            }
            byte[] readData = bos.toByteArray();
            bos.close();
            return new String(readData);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
