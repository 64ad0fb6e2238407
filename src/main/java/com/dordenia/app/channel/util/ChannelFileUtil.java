/*
 * Builds the channel's file locations under the shared app and temp data directories, with temp
 * subfolders for receiving, sending and saving that are created on first request. clearTempFiles
 * deletes the whole temp tree. Every method here that creates or deletes directories is
 * synchronized on the class, so a clear cannot run at the same time as one of them.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.net.URI;

import org.apache.commons.io.FileUtils;

public class ChannelFileUtil {

    public static final String APP_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS + "channel" + File.separator;
    public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "channel" + File.separator;


    public static synchronized void clearTempFiles() {
        OFileTool.deleteDirectory(TEMP_DIR);
    }

    /**
     * Only the receive directory is created here, not the file. For example, fileID "a1" with
     * extension "txt" gives receive/a1.txt under the temp directory.
     */
    public static synchronized File getReceiveTempFile(String fileID, String extension) {
        String path = TEMP_DIR + "receive" + File.separator;
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File tempDir = new File(path, fileID+"."+extension);

        return tempDir;
    }

    public static synchronized String getSendPath() {
        String path = TEMP_DIR + "send" + File.separator;
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        } 
        
        return path;
    }

    public static void copyFile(final String source, final String dest) throws Exception{
        File sFile = null;
        File dFile = null;
        // A "file:" prefix is parsed as a URI, so percent-escapes are decoded; anything else is
        // used as a plain path.
        if(source.startsWith("file:")) {
            sFile = new File(new URI(source));
        } else {
            sFile = new File(source);
        }
        if(dest.startsWith("file:")) {
            dFile = new File(new URI(dest));
        } else {
            dFile = new File(dest);
        }

        FileUtils.copyFile(sFile, dFile);
    }


    public static synchronized String getSavePath() {
        // A millisecond timestamp folder keeps most calls apart, but two calls in the same
        // millisecond get the same folder.
        String path = TEMP_DIR + "save" + File.separator + System.currentTimeMillis() + File.separator;
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        } 
        return path;
    }

}
