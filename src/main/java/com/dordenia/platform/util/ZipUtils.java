/*
 * Packs a file or a folder tree into a zip with java.util.zip, and unpacks a zip into a folder.
 * zipFiles walks the tree through the recursive add, which streams each file through copy.
 * unZipFiles first reads the entry names as UTF-8 and reopens the archive as GBK when that fails,
 * then checks where each entry would land before writing it. No state is kept between calls.
 */
package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具: packs a folder into a zip and unpacks a zip into a folder. Entry names are written in UTF-8; a zip whose
 * names are not UTF-8 (as Chinese Windows writes them) is read as GBK.
 */
public class ZipUtils {

    /** Packs the file, or everything inside the folder (names relative to it), into the zip file. */
    public static void zipFiles(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("not found: " + srcPath);
        }
        File zip = new File(zipPath);
        // A bare file name has no parent, so the zip then goes into the working folder.
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // Skips the zip itself when it is being written inside the folder it
                        // packs, so it is never read while it grows.
                        if (!child.getAbsoluteFile().equals(zip.getAbsoluteFile())) {
                            add(out, child, child.getName());
                        }
                    }
                }
            } else {
                add(out, src, src.getName());
            }
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A folder becomes an entry ending in "/", so empty folders survive: folder a holding
            // b.txt gives "a/" and then "a/b.txt".
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unpacks the zip file into the folder destPath (made when missing). */
    public static void unZipFiles(String destPath, String zipPath) throws IOException {
        File dest = new File(destPath);
        dest.mkdirs();
        ZipFile zip = new ZipFile(new File(zipPath), Charset.forName("UTF-8"));
        try {
            // Walking the entries decodes every name. A name that is not valid UTF-8 makes the
            // walk throw IllegalArgumentException, which switches the whole archive to GBK.
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                e.nextElement();
            }
        } catch (IllegalArgumentException e) {
            zip.close();
            zip = new ZipFile(new File(zipPath), Charset.forName("GBK"));
        }
        try {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                File target = new File(dest, entry.getName());
                String root = dest.getCanonicalPath();
                String path = target.getCanonicalPath();
                // Canonical paths resolve "..": an entry "../x" under /out becomes /x, which
                // neither equals /out nor starts with "/out/", so unpacking stops with an
                // IOException and the files already written stay.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries can arrive without their folder entries, so each file makes its own
                // parent folders.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // With a non-empty buffer, read returns -1 only at the end and never 0 before it, so "> 0"
        // stops only at the end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
