/*
 * Maps a file type name to a tool format by asking the tool manager, and builds a snapshot image
 * for a format from its icon name.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.image.BufferedImage;
import java.util.List;

public class FileHelper {
    /**
     * 获取文件的类型
     *
     * @param name
     * @return 文件类型，无法识别时返回默认类型
     */
    public static String getFileTypeByName(String name) {
        // Null, empty and "none" give the default format; other names are lower-cased before the
        // lookup.
        if (name == null || name.isEmpty()) {
            return ToolUtility.DEFAULT_DFORMAT;
        } else {
            name = name.toLowerCase();
        }
        if (name.equals("none")) {
            return ToolUtility.DEFAULT_DFORMAT;
        }
        List<String> tools = ToolManager.getToolManager().getFileType(name);
        if (tools == null || tools.isEmpty()) {
            return ToolUtility.DEFAULT_DFORMAT;
        } else {
            // When several formats match, the first one listed wins.
            return tools.get(0);
        }
    }

    /**
     * 根据文件类型创建文件图标
     *
     * @param fileType
     * @return
     */
    public static BufferedImage createFileTypeSnapshot(String fileType) {

        BufferedImage snapshot = null;
        //FIXME 硬编码的使用
        StringBuilder builder = new StringBuilder("/explorer/content/snapshot/");
        // The path is the fixed folder plus the icon name plus ".png"; for example, icon "doc"
        // gives "/explorer/content/snapshot/doc.png".
        String icon = ToolManager.getToolManager().getIconName(fileType);
        builder.append(icon);
        builder.append(".png");
        // The cast fails with ClassCastException if the global image is not a BufferedImage.
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(builder.toString());
        return snapshot;
    }
}
