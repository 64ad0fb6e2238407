/*
 * Describes one node of the path tree: a path, a full name, a path value and a short display name
 * cut from that value. OPipsTreeModel keeps PerPath objects as node user objects and treats a node
 * as a leaf when its path is at level 4.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

/**
 * 说明：
 * 
 * 存储该节点变量信息的实体类
 * 
 * 此类是Percpath（实时文件路径选择）的节点的数据对象实体
 * 
 */
public class PerPath {

    /** 路径参数* */
    private String path;
    
    /** 全限定名称* */
    private String fullName;

    /** 路径值* */
    private String pathValue;

    /** 展示的名称 */
    private String pathShowName;

    /** 是否已初始化 */
    private boolean isInit;

    /**
     * pathValue must not be null, since replace is called on it; pathShowName is worked out only
     * here, so a later setPathValue leaves it unchanged.
     */
    public PerPath(String path, String fullName, String pathValue) {
        this.path = path;
        this.fullName = fullName;
        this.pathValue = pathValue;

        // 展示名取路径值的最后一段
        pathShowName = pathValue.replace("\\", ",");
        // Backslashes become commas before splitting on commas, so both act as separators: "a\b\c"
        // gives "c" and "x,y" gives "y"; split drops trailing empties, so "a\b\" gives "b".
        String[] names = pathShowName.split(",");
        pathShowName = names[names.length - 1];
        names = null;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathValue() {
        return pathValue;
    }

    public void setPathValue(String pathValue) {
        this.pathValue = pathValue;
    }

    public String getPathShowName() {
        return pathShowName;
    }

    public void setPathShowName(String pathShowName) {
        this.pathShowName = pathShowName;
    }

    public boolean isIsInit() {
        return isInit;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }
    
    @Override
    public String toString() {
        // Returns the full pathValue, not the short pathShowName.
        return pathValue;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

}
