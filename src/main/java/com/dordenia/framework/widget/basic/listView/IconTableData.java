/*
 * Holds one grid item: a string-keyed map of arbitrary values, a type chosen from the six enum
 * kinds, three icon images and the icon size in use. IconTable uses the type to block selection of
 * FUNCTION items. It matches items for selection by their id, or by the value stored under the
 * current key.
 */
package com.dordenia.framework.widget.basic.listView;

import java.awt.Image;
import java.util.HashMap;

public class IconTableData extends BasicViewData {

    public enum IconTableDataType{
        DATA,
        GROUP,   //小标题
        GROUP_STANDARD,   //大标题
        GROUP_SIMPLE,   //大标题
        FUNCTION,   //功能行
        BLANK,  //空白行
    }
    
    public enum IconSize {
        SMALL, MIDDLE, BIG;
    }
    
    /**
     * 自定义key-value结构
     */
    private HashMap<String, Object> dataMap;
    
    /**
     * 数据类型
     */
    private IconTableDataType dataType;
    
    /**
     * 小图标
     */
    private Image smallIcon;
    
    /**
     * 中图标
     */
    private Image middleIcon;
    
    /**
     * 大图标
     */
    private Image bigIcon;
    
    /**
     * 当前大小
     */
    private IconSize iconSize;
    
    /**
     * A new item is DATA, uses the BIG icon size and has an empty map; its icons start null.
     */
    public IconTableData() {
        dataMap = new HashMap<String, Object>();
        dataType = IconTableDataType.DATA;
        iconSize = IconSize.BIG;
    }
    
    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(HashMap<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * put and get go straight to the map, so a repeated key overwrites the old value and a missing
     * key returns null.
     */
    public void put(String columName, Object value){
        dataMap.put(columName, value);
    }
    
    public Object get(String columName){
        return dataMap.get(columName);
    }

    public IconTableDataType getDataType() {
        return dataType;
    }

    public void setDataType(IconTableDataType dataType) {
        this.dataType = dataType;
    }

    public Image getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(Image smallIcon) {
        this.smallIcon = smallIcon;
    }

    public Image getMiddleIcon() {
        return middleIcon;
    }

    public void setMiddleIcon(Image middleIcon) {
        this.middleIcon = middleIcon;
    }

    public Image getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(Image bigIcon) {
        this.bigIcon = bigIcon;
    }

    public IconSize getIconSize() {
        return iconSize;
    }

    public void setIconSize(IconSize iconSize) {
        this.iconSize = iconSize;
    }
    
}
