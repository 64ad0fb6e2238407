/*
 * Opens an HTMLX file as a zip archive and returns the bytes of the first non-directory entry
 * whose name ends with ".html", in the order ZipFile lists its entries. If no entry matches, it
 * returns null. An IOException, such as a missing file or one that is not a valid zip, is logged
 * at SEVERE and also gives null.
 */
package com.dordenia.sysplat.common.tool.converter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * HTMLX相关实用接口
 *
 */
public class HtmlxUtil {

    /**
     * 获取HTMLX中的html文件内容
     */
    public static byte[] getHtmlFileBytes(File file) {
        // Stays null when no entry matches, which becomes the method's result.
        byte[] data = null;
        try (ZipFile zf = new ZipFile(file);
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry ze;
            Enumeration<?> entries = zf.entries();

            while (entries.hasMoreElements()) {
                ze = (ZipEntry) entries.nextElement();
                if (ze.isDirectory()) {
                    continue;
                }

                // The suffix match is case-sensitive, so ".HTML" or ".htm" entries are skipped,
                // and the break stops at the first match.
                if (ze.getName().endsWith(".html")) {
                    InputStream entryIn = zf.getInputStream(ze);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // 单次read可能读不满，循环直到读完
                    int n;
                    // Copies the entry in 4096-byte chunks until read reports the end of the
                    // entry.
                    while ((n = entryIn.read(buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                    break;
                }
            }
            zin.closeEntry();
            zin.close();
            zf.close();

            return data;
        } catch (IOException ex) {
            Logger.getLogger(HtmlxUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }
}
