package com.dordenia.platform.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.log4j.Logger;

/**
 * Zip files through zip4j, with an optional password (null or empty: none).
 */
public class Zip4jUtils {
    private static Logger log = Logger.getLogger(Zip4jUtils.class);

    /**
     * Packs the files and folders into the zip file at dest (a folder given as dest gets a zip named after the first
     * source); mkdirs makes dest's folder when missing. Returns the zip's path, null when it could not be written.
     */
    public static String zip(List<String> srcPaths, String dest, boolean mkdirs, String password) {
        File destFile = new File(dest);
        if (destFile.isDirectory() || dest.endsWith("/") || dest.endsWith("\\")) {
            String first = srcPaths.isEmpty() ? "files" : new File(srcPaths.get(0)).getName();
            int dot = first.lastIndexOf('.');
            destFile = new File(destFile, (dot > 0 ? first.substring(0, dot) : first) + ".zip");
        }
        File dir = destFile.getAbsoluteFile().getParentFile();
        if (mkdirs && dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        if (password != null && password.length() > 0) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            params.setPassword(password.toCharArray());
        }
        try {
            ZipFile zip = new ZipFile(destFile);
            for (String path : srcPaths) {
                File f = new File(path);
                if (f.isDirectory()) {
                    zip.addFolder(f, params);
                } else {
                    zip.addFile(f, params);
                }
            }
        } catch (ZipException e) {
            log.error("zip " + destFile + ": " + e.getMessage());
            return null;
        }
        return destFile.getAbsolutePath();
    }

    /** Unpacks the zip file into the folder dest (made when missing); returns the files it unpacked. */
    public static File[] unzip(String zipPath, String dest, String password) throws ZipException {
        ZipFile zip = new ZipFile(zipPath);
        File destDir = new File(dest);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        if (zip.isEncrypted() && password != null) {
            zip.setPassword(password.toCharArray());
        }
        zip.extractAll(dest);
        List<File> files = new ArrayList<File>();
        for (Object o : zip.getFileHeaders()) {
            FileHeader header = (FileHeader) o;
            if (!header.isDirectory()) {
                files.add(new File(destDir, header.getFileName()));
            }
        }
        return files.toArray(new File[0]);
    }
}
