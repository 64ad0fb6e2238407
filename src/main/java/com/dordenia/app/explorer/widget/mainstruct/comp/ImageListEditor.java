/*
 * Works like the image group editor but reports its value in imglist format, renaming the archive
 * to match.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.io.File;

public class ImageListEditor extends ImageGroupEditor {

	private static final String FORMAT = "imglist";
		
	public ImageListEditor(EditorState state) {
		super(state);
		setBtnText(UIAdapterUtil.getInstance().getLocalString("ImagelistEditor_Button_Add"));
	}
	
	public int getMinHeight() {
		return this.getMainPane().getPreferredSize().height;
	}
	
	/**
	 * Swaps the extension at the end of the path: "/t/open-5.zip" becomes "/t/open-5.imglist". The
	 * path changes only if the file is missing or the rename succeeds, but the format is set to
	 * imglist either way.
	 */
	@Override
	public Object getValue() {
		UnstruData data = (UnstruData) super.getValue();
		if (data != null && !data.getFormat().equals(FORMAT)) {
			String path = data.getPath();
			if (path != null) {
				File file = new File(path);
				path = path.substring(0, path.length() - data.getFormat().length()) +FORMAT;
				if (!file.exists() || file.renameTo(new File(path))) {
					data.setPath(path);
				}
			}
			data.setFormat(FORMAT);
		}
		return data;
	}
}
