/*
 * Resolves file extensions to a type name and a type name to a bundled snapshot image, both
 * through FileTypeUtil's mappings.
 */
package com.dordenia.framework.widget.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.image.BufferedImage;
import java.util.List;

public class FileHelper {

    public static String getFileTypeByName(String name) {
	if (name == null || name.isEmpty()) {
	    return null;
	}
	name = name.toLowerCase();

	// "none" maps to the default type; otherwise the first registered tool is the type, and an
	// unknown name gives null.
	if (name.equals("none")) {
	    return FileTypeUtil.DEFAULT_DFORMAT;
	}

	List<String> tools = FileTypeUtil.getInstance().getTools(name);
	if (tools != null && !tools.isEmpty()) {
	    return tools.get(0);
	}
	return null;
    }

    public static BufferedImage createFileTypeSnapshot(String fileType) {
	BufferedImage snapshot = null;

	StringBuilder builder = new StringBuilder("/explorer/content/snapshot/");
	// An unmapped type leaves icon null, which StringBuilder appends as "null".
	String icon = FileTypeUtil.getInstance().getFileIconMap().get(fileType);
	builder.append(icon);
	builder.append(".png");
	snapshot = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(builder.toString());

	return snapshot;
    }
}
