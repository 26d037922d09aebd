/*
 * Measures and deletes the app's internal and external cache directories. getCacheSizeText sums
 * getFolderSize over both directories and formats the total with formatSize. It counts the
 * external directory only when external storage is mounted. clearCache deletes the same two trees
 * with deleteRecursively under the same mounted check.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理
 */
public class CacheUtil {

    /**
     * 清理缓存（内部存储缓存 + 外部存储缓存）
     */
    public static void clearCache(Context context) {
        // This removes the cache directory itself as well as its contents.
        deleteRecursively(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursively(context.getExternalCacheDir());
        }
    }

    /**
     * Works depth-first, removing children before their parent because File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false,
     * leaving the rest in place.
     */
    private static boolean deleteRecursively(File file) {
        if (file == null) return false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * 获取缓存总大小（字节）
     */
    public static long getFolderSize(File file) {
        // Adds the lengths of regular files and recurses into subdirectories. A null file or an
        // unreadable listing adds nothing because of the null check and the catch.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File f : fileList) {
                    if (f.isDirectory()) {
                        size += getFolderSize(f);
                    } else {
                        size += f.length();
                    }
                }
            }
        } catch (Exception ignore) {}
        return size;
    }

    /**
     * 格式化大小
     */
    public static String formatSize(double size) {
        // Picks the first unit whose value is below 1024. For example, 1,572,864 bytes is 1536 K,
        // which is 1.5 M, so the result is "1.50M". Anything under 1 MB is shown in K, so 0 gives
        // "0.00K".
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        // Values of 1024 G and above fall through to terabytes.
        return new BigDecimal(teraByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    /**
     * 获取缓存显示文本
     */
    public static String getCacheSizeText(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(cacheSize);
    }
}
