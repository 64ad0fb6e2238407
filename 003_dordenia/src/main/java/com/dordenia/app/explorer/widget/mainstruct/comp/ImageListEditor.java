/*
 * Saves the image group as an "imglist" file instead of a zip: it keeps the 9-image maximum and
 * only changes the add button's text. getValue renames the file that the parent wrote.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.io.File;

/**
 * 
 * @see 图集结构化编辑器
 *
 */
public class ImageListEditor extends ImageGroupEditor {

	private static final String FORMAT = "imglist";

	public ImageListEditor(EditorState state) {
		super(state,9);
		this.setBtnText(UIAdapterUtil.getInstance().getLocalString("ImagelistEditor_Button_Add"));
	}
	
	/**
	 * 
	 * @see 获得编辑器最小高度
	 * 
	 */
	public int getMinHeight(){
		return this.getMainPane().getPreferredSize().height;
	}
	
	public Object getValue(){
		UnstruData data = (UnstruData)super.getValue();
		// Example: /t/open-5.zip with format zip loses its last 3 characters and gets imglist
		// appended, giving /t/open-5.imglist. The path changes only if the file was absent or the
		// rename worked; the format becomes imglist either way.
		if (data != null && !data.getFormat().equals(FORMAT)){
			String path = data.getPath();//原zip的路径
			//文件扩展名修改
			if(path != null) {
				File file = new File(path);//修改文件扩展名
				path = path.substring(0,path.length()-data.getFormat().length())
						+ FORMAT;
				if(!file.exists() || file.renameTo(new File(path)))
					data.setPath(path);
			}
			data.setFormat(FORMAT);
		}
		return data;
	}
	
}
