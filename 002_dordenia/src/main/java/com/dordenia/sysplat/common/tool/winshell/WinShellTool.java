/*
 * Produces thumbnail images through a native helper and decides by file extension whether a
 * thumbnail should be tried. The image-returning variant builds on the path-based one: the native
 * call writes a PNG to a temporary file, ImageIO reads it back, and the file is deleted. Each call
 * makes its own ONativeFunctions object, so calls share nothing but the public list of disabled
 * extensions.
 */
package com.dordenia.sysplat.common.tool.winshell;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.platform.util.Utils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Windows 系统Shell调用
 */
public class WinShellTool {

    /**
     * Slash-separated extensions. The checks below test this string with String.contains, so any
     * substring of it also counts as disabled, for example "ml" or "x".
     */
    public static String disabledThumbnailType = "html/htmlx/txt/doc/docx/ppt/pptx/xls/xlsx/pdf/zip/rar";

    public static boolean createThumbnail(String filePath, String destPath) {
        ONativeFunctions nat = new ONativeFunctions();
        boolean ret = nat.CreateThumbnail(filePath, destPath, 256);
        nat = null;
        return ret;
    }

    public static BufferedImage createThumbnail(String filePath) {
        // Names are built from the millisecond clock, so two calls in the same millisecond get the
        // same temp path.
        String tmpDestPath = Utils.TEMP_DIR+ System.currentTimeMillis()+".png";
        BufferedImage image = null;
        boolean ret = createThumbnail(filePath, tmpDestPath);
        if (ret) {
            File destFile = new File(tmpDestPath);
            if (destFile.exists()) {
                try {
                    image = ImageIO.read(destFile);
                } catch (IOException ex) {
                    Logger.getLogger(WinShellTool.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The file is deleted whether or not the read succeeded. Null is returned when the
                // native call fails, no file appears, or reading throws.
                destFile.delete();
            }
        }

        return image;
    }

    public static boolean isEnableThumbnail(String filePath)
    {
        boolean isEnable = false;
        if (filePath != null && !filePath.isEmpty()) {
            String extName = OFileTool.getExtensionName(filePath);
            if(! disabledThumbnailType.contains(extName.toLowerCase()))
            {
                isEnable = true;
            }
        }

        return isEnable;
    }
    
    public static boolean isEnableThumbnailByExtname(String extName)
    {
        boolean isEnable = false;
        if (extName != null && !extName.isEmpty()) {
            if(! disabledThumbnailType.contains(extName.toLowerCase()))
            {
                isEnable = true;
            }
        }

        return isEnable;
    }

}
