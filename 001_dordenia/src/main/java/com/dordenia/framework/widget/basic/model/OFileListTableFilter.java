package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Class OFileListTableFilter
 * 功 能：对列表文件进行过滤的类
 */
public class OFileListTableFilter implements OListTableFilter {

    private String dformat = "";

    private FileSystemView fileSystemView;

    /**
     * 功 能：构造方法
     */
    public OFileListTableFilter() {
        super();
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
        if (dformat == null) {
            dformat = "";
        }
        // The ",infosnippet:is" suffix is always appended, so its entries are always accepted,
        // whatever dformat holds.
        final String fullDformat = dformat + ",infosnippet:is";
        // A File takes its type from FileSystemView, and a FileItem takes its stored description.
        // Folder, disk and drive types pass. Any other type must have a lowercased extension
        // equal to one entry of fullDformat. Objects of other types pass.
        if (obj instanceof File) {
            final File file = (File) obj;
            final String type = fileSystemView.getSystemTypeDescription(file);
            if (type.contains("文件夹") || type.contains("磁盘")
                    || type.contains("驱动器")) {
                return true;
            } else {
                // Lowercased here but not in dformat, so format entries must be lowercase.
                final String ext = OFileTool.getExtensionName(file.getName())
                        .toLowerCase();
                if (!containsFormat(fullDformat, ext)) {
                    return false;
                }
            }

        } else if (obj instanceof FileItem) {
            final FileItem fileItem = (FileItem) obj;
            final String type = fileItem.getDescription();
            if (type.contains("文件夹") || type.contains("磁盘")
                    || type.contains("驱动器")) {
                return true;
            } else {
                final String ext = OFileTool.getExtensionName(fileItem.getName())
                        .toLowerCase();
                if (!containsFormat(fullDformat, ext)) {
                    return false;
                }
            }

        }
        return true;
    }

    private static boolean containsFormat(final String formats, final String ext) {
        for (final String token : formats.split("[^\\p{L}\\p{N}]+")) {
            if (!token.isEmpty() && token.equals(ext)) {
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
