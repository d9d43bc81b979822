/*
 * Static helpers that copy bundled assets and disk files to target paths, read them fully into
 * memory, and delete directory trees. Every copy ends in writeStreamToFile. That method first
 * makes sure the target file and its parent directories exist, then streams the data in 8 KiB
 * chunks, and closes the source on every path. Reads go through readFully, which also closes what
 * it reads. Failures are printed and reported as false or null rather than thrown, except in
 * deleteDirectory.
 */
package com.sollenex.gear.common.util;

import com.rensara.framework.FrameworkApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class AssetUtils {

    /**
     * 将asset的资源拷贝到指定目录，asset的源可以为目录
     * @param assetPath 资源的相对路径
     * @param targetPath 目标的路径
     */
    public static boolean copyAssets(String assetPath, String targetPath) {
        try {
            // For a directory this lists its entries; an empty listing is taken to mean a single
            // file, which is then opened instead.
            String[] list = FrameworkApp.application.getAssets().list(assetPath);
            if (list == null) {
                return false;
            }

            if (list.length > 0) {
                boolean result = true;
                for (String name : list) {
                    // &= keeps copying after a failure, so every entry is tried and a single false
                    // makes the whole result false.
                    result &= copyAssets(assetPath + "/" + name, targetPath + "/" + name);
                }
                return result;
            } else {
                // append is false, so an existing target is overwritten from the start.
                return copyStreamToPath(targetPath, FrameworkApp.application.getAssets().open(assetPath), false);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The text of an asset file, read as UTF-8, or null when it can't be read.
     */
    public static String readAsset(String assetPath) {
        try {
            ByteArrayOutputStream out = readFully(FrameworkApp.application.getAssets().open(assetPath));
            return out.toString(Charset.forName("UTF-8").name());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readAssetFile(String assetPath) {
        return readAsset(assetPath);
    }

    public static String readAssetText(String assetPath) {
        return readAsset(assetPath);
    }

    /**
     * The bytes of a file on disk, or null when it can't be read.
     */
    public static ByteArrayOutputStream readToStream(String path) {
        // A null, empty or whitespace-only path returns null without touching the disk.
        if (isBlank(path)) {
            return null;
        }
        try {
            return readFully(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a file, overwriting the target; false when the source can't be read or the target
     * written.
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        if (isBlank(sourcePath)) {
            return false;
        }
        try {
            // The FileInputStream constructor's FileNotFoundException lands in this catch. Write
            // failures come back as false from copyStreamToPath instead.
            return copyStreamToPath(targetPath, new FileInputStream(sourcePath), false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the directory with everything in it; a missing directory is no error.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (directory == null || !directory.exists()) {
            return;
        }
        // listFiles is null for an unreadable or non-directory path, and the delete below then
        // decides the outcome.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Children are removed depth first, so each directory is empty when its own
                    // delete runs. The first failure throws and leaves the remaining entries in
                    // place.
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("cannot delete " + child);
                }
            }
        }
        if (!directory.delete()) {
            throw new IOException("cannot delete " + directory);
        }
    }

    /**
     * Reads the whole stream into memory in 8 KiB chunks and closes the source even when a read
     * throws.
     */
    private static ByteArrayOutputStream readFully(InputStream source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[8 * 1024];
            int count;
            while ((count = source.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            source.close();
        }
        return out;
    }

    private static boolean copyStreamToPath(String path, InputStream source, boolean append) {
        return writeStreamToFile(toFile(path), source, append);
    }

    /**
     * 写输入流到目标文件
     * @param target 目标文件
     * @param source 输入流
     * @param append 是否以追加的方式写
     */
    private static boolean writeStreamToFile(File target, InputStream source, boolean append) {
        // The source is closed here too, so a caller's stream is closed whether or not anything
        // was written.
        if (!ensureFile(target) || source == null) {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        OutputStream os = null;
        try {
            // With append false, FileOutputStream truncates the file that ensureFile just checked
            // or created.
            os = new BufferedOutputStream(new FileOutputStream(target, append));
            byte[] data = new byte[8 * 1024];
            int bytesCount;
            while ((bytesCount = source.read(data, 0, data.length)) != -1) {
                os.write(data, 0, bytesCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes both streams before false is returned.
            return false;
        } finally {
            // This method always closes the source stream it was given, so callers
            // must not reuse it.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private static File toFile(String path) {
        // A blank path becomes null, which ensureFile rejects.
        return isBlank(path) ? null : new File(path);
    }

    /**
     * 保证这个文件存在，用于创建新文件等
     * @param target 目标文件
     * @return 如果文件不存在并且创建失败，返回 false
     */
    private static boolean ensureFile(File target) {
        if (target == null) {
            return false;
        } else if (target.exists()) {
            // An existing directory at the target path is refused rather than written into.
            return target.isFile();
        } else if (!ensureDirectory(target.getParentFile())) {
            return false;
        } else {
            try {
                // The parent directories exist by now, so this only creates the empty file that
                // the copy then fills.
                return target.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 保证这个目录存在，用于新建目录等
     * @param target 目标目录
     * @return 如果目录不存在并且创建失败，返回 false
     */
    private static boolean ensureDirectory(File target) {
        // A path with no parent, such as a bare "out.txt", gives a null parent here and is
        // rejected. An existing plain file where a directory is needed also fails.
        return target != null && (target.exists() ? target.isDirectory() : target.mkdirs());
    }

    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Character.isWhitespace decides, so both "" and " \t" count as blank.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
