/*
 * Holds one annotation choice for a tree node: the annotation type, the node name, an optional
 * keyword and id, and two icons derived from the type. The constructor that takes a type and
 * setAnnotationType both run setImage, so the icons follow the type. setIcon and setIconBlue can
 * replace them afterwards. The no-argument constructor leaves every field null until the setters
 * run.
 */
package com.dordenia.app.explorer.widget.basic.nodeanno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

/**
 * 节点备注数据实体
 *
 */
public class NodeAnnoData {
    private String     id;
    private AnnotationType annotationType;
    private String     nodename;
    /**
     * Small icon; it is null whenever the type is null or NONE.
     */
    private Image      icon;
    /**
     * Large blue icon; this is the one the list renderers draw, so it must be non-null for any
     * type other than NONE.
     */
    private Image      iconBlue;
    /**
     * Substring that the tip and rename renderers pass to LayoutUtil as the only keyword when they
     * paint the node name.
     */
    private String     keyword;

    public NodeAnnoData() {
    }

    public NodeAnnoData(AnnotationType annotationType, String nodename) {
        this.annotationType = annotationType;
        this.nodename = nodename;

        setImage();
    }

    /**
     * Rebuilds both icons from the type's getName(). For a name "x" it loads
     * "/isEditor/anno/x.png" and "/isEditor/anno/big/x_blue.png". The null test runs first so
     * equals is never called on a null type.
     */
    private void setImage() {
        if ( (this.annotationType == null)
             || annotationType.equals(AnnotationType.NONE) ) {
            icon = null;
            iconBlue = null;
        }
        else {
            String encat = annotationType.getName();
            String imgid = String.format("/isEditor/anno/%s.png", encat);
            String imgidBlue = String.format("/isEditor/anno/big/%s_blue.png",
                                             encat);
            this.icon = UIAdapterUtil.getInstance().getLocalImage(imgid);
            this.iconBlue = UIAdapterUtil.getInstance()
                                         .getLocalImage(imgidBlue);
        }

    }

    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    public void setAnnotationType(AnnotationType annotationType) {
        this.annotationType = annotationType;

        setImage();
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getIconBlue() {
        return iconBlue;
    }

    public void setIconBlue(Image iconBlue) {
        this.iconBlue = iconBlue;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
