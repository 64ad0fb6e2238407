/*
 * Keeps FileItems whose description marks a folder, disk or drive, and any other FileItem whose
 * lowercased extension appears as a token in the dformat string given to setDformat; objects that
 * are not FileItems always pass.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import javax.swing.filechooser.FileSystemView;

public class OFileListTableFileFilter implements OListTableFilter {
    private String dformat = "";
    private FileSystemView fileSystemView;

    public OFileListTableFileFilter() {
        fileSystemView = FileSystemView.getFileSystemView();
    }

    /**
     * 功 能：对文件进行过滤
     *
     * @param obj
     * @return
     */
    @Override
    public Boolean filterData(final Object obj) {
        // A null format is replaced by "" and stored back, so getDformat then returns ""; with ""
        // every FileItem that reaches the extension check is rejected.
        if (dformat == null) {
            dformat = "";
        }
        final String fullDformat = dformat;
        if (obj instanceof FileItem) {
            final FileItem fileItem = (FileItem) obj;
            final String type = fileItem.getDescription();
            if (type.contains("文件夹") || type.contains("磁盘") || type.contains("驱动器")) {
                return true;
            }
            final String ext = OFileTool.getExtensionName(fileItem.getName()).toLowerCase();
            // The extension must equal one entry of the format list, e.g. ".cybak" or
            // "(*.jpg, *.png)".
            if (!containsFormat(fullDformat, ext)) {
                return false;
            }
        }

        return true;
    }

    private static boolean containsFormat(final String formats, final String ext) {
        // Rejecting an empty ext first stops it from matching the empty leading token that a
        // format such as "(*.jpg" produces.
        if (ext.isEmpty()) {
            return false;
        }
        // Splitting on runs of non-letter, non-digit characters turns "(*.jpg, *.png)" into "",
        // "jpg", "png", so an ext matches only when it is exactly one letter-digit token.
        for (final String format : formats.split("[^\\p{L}\\p{N}]+")) {
            if (format.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 功 能：返回支持格式
     *
     * @return
     */
    public String getDformat() {
        return dformat;
    }

    /**
     * 功 能：设置支持的格式
     *
     * @param dformat
     */
    public void setDformat(final String dformat) {
        this.dformat = dformat;
    }
}
