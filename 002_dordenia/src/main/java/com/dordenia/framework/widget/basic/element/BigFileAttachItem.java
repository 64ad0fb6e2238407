/*
 * Shows one attached file as a clickable item with separate save and open hit zones. The
 * constructor looks up the platform icon for the file's type by creating and then deleting an
 * empty temporary file, and falls back to a default image. Layout code elsewhere assigns the save
 * and open rectangles through the setters. procMouseEvent then compares a mouse point against them
 * and records which of the two buttons was hit, which callers read back through isSaveClick and
 * isOpenClick.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.UUID;

import javax.swing.SwingUtilities;

import sun.awt.shell.ShellFolder;

public class BigFileAttachItem extends FileAttachItem {
    Object userobj;
    String filtype;
    Boolean linked;
    Image img_save, img_open;
    private Rectangle saveArea, openArea;
    private boolean saveClick, openClick;

    public BigFileAttachItem(String title, String filtype, long size, Object userobj) {
        this.title = title;
        this.filtype = filtype;
        this.size = size;
        this.linked = false;
        this.userobj = userobj;

        // Create a temporary file with the same name to obtain the system icon for this file type
        File fil = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "framework/" + UUID.randomUUID().toString() + this.title);
        fil.deleteOnExit();
        try {
            // The parent directory must exist before createNewFile, or the call throws and only
            // the default icon is used.
            File dir = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP + "framework");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            fil.createNewFile();
            ShellFolder sf = ShellFolder.getShellFolder(fil);
            Image icon = sf.getIcon(true);
            this.icon = icon;
            fil.delete();
        } catch (Throwable ex) {
            OriLog.getLogger(BigFileAttachItem.class).error("文件图标获取异常！" + ex);
            fil.delete();
        } finally {
            // The local icon is out of scope here, so this checks the inherited field and fills in
            // the default image when the lookup left it null.
            if (icon == null) {
                icon = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/filedefault.png");
            }
        }
        img_save = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/save.png");
        img_open = UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/open.png");
        saveClick = false;
        openClick = false;
    }

    public BigFileAttachItem(String title, String filtype, long size) {
        this(title, filtype, size, null);
    }

    public Boolean getLinked() {
        return linked;
    }

    public void setLinked(Boolean linked) {
        this.linked = linked;
    }

    public Object getUserobj() {
        return userobj;
    }

    public void setUserobj(Object userobj) {
        this.userobj = userobj;
    }

    public Rectangle getOpenArea() {
        return openArea;
    }

    public void setOpenArea(Rectangle openArea) {
        this.openArea = openArea;
    }

    public Rectangle getSaveArea() {
        return saveArea;
    }

    public void setSaveArea(Rectangle saveArea) {
        this.saveArea = saveArea;
    }

    /**
     * Returns this item when the point lies in its whole area and null otherwise, so a caller can
     * scan a list of items for the hit one. Points outside the area leave both flags as they were.
     */
    public BigFileAttachItem procMouseEvent(MouseEvent e, Point pt) {
        Point point = (Point) pt.clone();
        if (this.getArea().contains(point)) {//本身对应的整个区域
            // A left click inside the save zone sets saveClick and clears openClick; any other
            // event inside the item clears saveClick.
            if ((saveArea != null && saveArea.contains(point)) && SwingUtilities.isLeftMouseButton(e)) {
                saveClick = true;
                openClick = false;
            } else {
                saveClick = false;
            }

            // Checked after save, so if the two zones overlap, open wins and saveClick is reset.
            if ((openArea != null && openArea.contains(point)) && SwingUtilities.isLeftMouseButton(e)) {
                openClick = true;
                saveClick = false;
            } else {
                openClick = false;
            }
            return this;
        }
        return null;
    }

    public boolean isOpenClick() {
        return openClick;
    }

    public boolean isSaveClick() {
        return saveClick;
    }

    public Image getImg_open() {
        return img_open;
    }

    public Image getImg_save() {
        return img_save;
    }

}
