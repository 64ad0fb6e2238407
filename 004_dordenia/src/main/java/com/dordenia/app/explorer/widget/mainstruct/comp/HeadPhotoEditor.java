/*
 * Shows a user head image, defaulting to a bundled head image, and exchanges it as bytes through
 * the editor contract. setValue accepts a BufferedImage or image bytes and falls back to the
 * default when the value is missing, one byte or shorter, undecodable or of another type. It marks
 * an image as loaded only when one was supplied. A click opens the framework's head chooser, whose
 * result arrives in procSelectedImage and sets the dirty flag; getValue encodes the current image
 * only when it is dirty or loaded, otherwise returns null.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class HeadPhotoEditor extends OUserHeadIcon implements CommonEditor,
		HeadImageChangeHandler {

	// 脏标志
	private boolean dirty = false;
	private UIAdapterUtil uIAdapterUtil;
	private String imagePath = "/basic/head/head.png";
	private boolean imageLoaded = false;
	public HeadPhotoEditor() {
		super();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.setDefaultHead();
	}

	private void setDefaultHead() {
		this.setImage(uIAdapterUtil.getGlobalImage(imagePath));
		// Resetting imageLoaded keeps getValue from returning the default head unless the user
		// later picks a new image.
		this.imageLoaded = false;
	}

	@Override
	public void setValue(Object data) {
		if (data == null || data == JSONObject.NULL) {
			this.setDefaultHead();
		} else {
			// 长度不大于1的字节数据视为无图片，显示默认头像
			if (data instanceof BufferedImage) {
				this.setImage((BufferedImage)data);
				this.imageLoaded = true;
			} else if (data instanceof byte[]) {
				byte[] bytes = (byte[]) data;
				if (bytes.length > 1) {
					BufferedImage rImage = OFileTool.bytesToImage(bytes);
					if (rImage != null) {
						this.setImage(rImage);
						this.imageLoaded = true;
					} else {
						this.setDefaultHead();
					}
				} else {
					this.setDefaultHead();
				}
			} else {
				this.setDefaultHead();
			}
		}
	}

	@Override
	public Object getValue() {
		//如果图片被修改过或者载入过
		if(this.dirty || this.imageLoaded){

			BufferedImage img = (BufferedImage) this.getImage();
			byte[] headImg = OFileTool.imageToBytes(img);

			return headImg;
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
		this.selectUserHead();
	}

	/**
	 * 选择用户头像
	 */
	public void selectUserHead() {
		// Passes itself as the handler so the chosen image comes back through procSelectedImage.
		this.chooseHeadIcon(uIAdapterUtil.getLocalString("ISEditor_HeadPhotoEditor_Title"),(BufferedImage)this.getImage(),
				this);
	}

	/**
	 * 处理选择的图片
	 * @param bi 图片
	 */
	@Override
	public void procSelectedImage(BufferedImage bi) {
		this.setImage(bi);
		this.repaint();

		this.dirty = true;
	}

	/**
	 * 是否变化过
	 */
	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	/**
	 * No listeners are registered, so layout templates receive no events from this editor.
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
	}

	/**
	 * 清脏状态
	 */
	@Override
	public void clearDirty() {
		this.dirty = false;
	}
}
