/*
 * Shows a user head picture that can be set from a BufferedImage or from encoded image bytes,
 * falls back to a bundled default image, and lets the user pick a new picture on click. Two flags
 * decide what getValue returns: imageLoaded marks a picture set through setValue, and dirty marks
 * one chosen through procSelectedImage. With neither set, getValue returns null; otherwise it
 * returns the shown image encoded as bytes.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class HeadPhotoEditor extends OUserHeadIcon implements CommonEditor, HeadImageChangeHandler {

    /**
     * Set only by procSelectedImage and reset only by clearDirty; setValue leaves it unchanged.
     */
    private boolean dirty = false;

    private UIAdapterUtil uIAdapterUtil;

    private String imagePath = "/basic/head/head.png";

    private boolean imageLoaded = false;

    public HeadPhotoEditor() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        setDefaultHead();
    }

    /**
     * Clearing imageLoaded keeps getValue from returning the default picture unless the user has
     * picked one since.
     */
    private void setDefaultHead() {
        setImage(uIAdapterUtil.getGlobalImage(imagePath));
        imageLoaded = false;
    }

    @Override
    public void setValue(Object data) {
        // null, JSONObject.NULL, byte arrays of length 0 or 1, bytes that do not decode, and any
        // other type all show the default head. In those cases imageLoaded is cleared.
        if (data == null || data == JSONObject.NULL) {
            setDefaultHead();
        } else if (data instanceof BufferedImage) {
            setImage((BufferedImage) data);
            imageLoaded = true;
        } else {
            if (data instanceof byte[]) {
                byte[] bytes = (byte[]) data;
                if (bytes.length > 1) {
                    BufferedImage rImage = OFileTool.bytesToImage(bytes);
                    if (rImage != null) {
                        setImage(rImage);
                        imageLoaded = true;
                    } else {
                        setDefaultHead();
                    }
                } else {
                    setDefaultHead();
                }
            } else {
                setDefaultHead();
            }
        }
    }

    @Override
    public Object getValue() {
        // Example: after setValue(null), getValue returns null. After the user picks an image, it
        // returns that image's bytes until clearDirty, then null again unless imageLoaded is set.
        if (dirty || imageLoaded) {
            return OFileTool.imageToBytes((BufferedImage) getImage());
        }
        return null;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        selectUserHead();
    }

    public void selectUserHead() {
        // Passing this as the handler routes the chosen image back into procSelectedImage.
        chooseHeadIcon(uIAdapterUtil.getLocalString("ISEditor_HeadPhotoEditor_Title"), (BufferedImage) getImage(),
                HeadPhotoEditor.this);
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }

    @Override
    public void procSelectedImage(BufferedImage bi) {
        setImage(bi);
        this.repaint();
        dirty = true;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // 点击头像编辑区域,直接弹出选择框,不需要注册事件
    }

}
