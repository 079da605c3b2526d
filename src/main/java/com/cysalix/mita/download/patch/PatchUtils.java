/*
 * Unpacks zip archives from local files onto disk. Both extraction methods first make sure the
 * target directory exists through createDirectoryIfNeeded, then read entries one at a time from a
 * ZipInputStream, making folders for directory entries and copying file entries in 1 KB chunks.
 * unzip rebuilds each entry's path under the target directory, while unzipToShopbaseDb sends file
 * data to one file named shopbase.db there.
 */
package com.cysalix.mita.download.patch;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PatchUtils {
    /**
     * Extracts every entry of zipFile under descDir, creating descDir and any parent folders
     * first. The streams are closed however the extraction ends.
     */
    public static void unzip(File zipFile, String descDir) throws IOException {
        createDirectoryIfNeeded(descDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String szName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, so dropping the last character
                    // turns, for example, "assets/" into "assets" before mkdirs.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(descDir + File.separator + szName);
                    folder.mkdirs();
                } else {
                    Log.e("utils", "szName=" + szName);
                    File file = new File(descDir + File.separator + szName);
                    // skip entries that would be written outside the target directory
                    if (!file.getCanonicalPath().startsWith(new File(descDir).getCanonicalPath() + File.separator)) {
                        // Canonical paths resolve "..", so an entry "../x" under "/d" becomes
                        // "/x", fails the prefix test and is skipped; the appended separator also
                        // keeps a sibling such as "/d2/x" from matching "/d".
                        continue;
                    }
                    // An archive can list a file before its folder entry, or with no folder entry
                    // at all, so the parent is created here.
                    createDirectoryIfNeeded(file.getParent());
                    file.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so this loop copies exactly one entry.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        }
    }

    /**
     * Directory entries still create folders named as in the archive, but file entry names are
     * only logged; their bytes go to descDir/shopbase.db.
     */
    public static void unzipToShopbaseDb(File zipFile, String descDir) throws IOException {
        createDirectoryIfNeeded(descDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String szName = entry.getName();
                if (entry.isDirectory()) {
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(descDir + File.separator + szName);
                    folder.mkdirs();
                } else {
                    Log.e("utils", "szName=" + szName);
                    if (szName.contains("")) {
                        File file = new File(descDir + File.separator + "shopbase.db");
                        createDirectoryIfNeeded(file.getParent());
                        file.createNewFile();
                        // Opening this stream truncates shopbase.db, so a later file entry
                        // replaces what an earlier one wrote.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                out.flush();
                            }
                        }
                    } else {
                        // Returning stops reading the archive; the try block still closes the
                        // stream.
                        return;
                    }
                }
            }
        }
    }

    /**
     * 创建文件夹
     */
    public static String createDirectoryIfNeeded(String folderPath) {
        File file = new File(folderPath);

        // mkdirs runs when the path is missing or is not a directory; its result is not checked,
        // and the input string is returned unchanged.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        return folderPath;
    }
}
