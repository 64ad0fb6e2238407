/*
 * Pairs a PerPath with an icon, a file extension and an info snippet id; the constructor sets the
 * first three, and the id stays null until setInfoSnippetId is called.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import java.awt.Image;

/**
 * <pre>用于headBox的每个盒子存放一个titlebox对象，该对象封装了文件路径的类，用于修改，和拼装
 * 
 * </pre>
 * 
 */
public class PerTitle {

    /** 图标 */
    private Image icon;

    /** 文件路径 */
    private PerPath perPath;

    /** 信息片段ID */
    private String infoSnippetId;

    /** 文件扩展名 */
    private String fileExtName;

    public PerTitle(PerPath perPath, Image icon, String fileExtName) {
        this.perPath = perPath;
        this.icon = icon;
        this.fileExtName = fileExtName;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public PerPath getPerPath() {
        return perPath;
    }

    /**
     * The PerPath is held by reference, so changes made through it show wherever the same object
     * is used.
     */
    public void setPerPath(PerPath perPath) {
        this.perPath = perPath;
    }

    public String getInfoSnippetId() {
        return infoSnippetId;
    }

    public void setInfoSnippetId(String infoSnippetId) {
        this.infoSnippetId = infoSnippetId;
    }

    public String getFileExtName() {
        return fileExtName;
    }

    public void setFileExtName(String fileExtName) {
        this.fileExtName = fileExtName;
    }

}
