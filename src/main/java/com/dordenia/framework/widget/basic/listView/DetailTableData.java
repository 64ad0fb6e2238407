package com.dordenia.framework.widget.basic.listView;

import java.awt.Image;
import java.util.HashMap;

/**
 * <p>Title : DetailTableData </p> 
 * <p>Description : 列表的数据类 </p> 
 */
public class DetailTableData extends BasicViewData {

    /**
     * Kind of row. New data is DATA until set otherwise.
     */
    public enum DetailTableDataType {

        DATA, //普通的数据
        GROUP, //数据组
        GROUP_STANDARD, //标准分组
        GROUP_SIMPLE //简单分组
    }

    /**
     * Column name to value. For group rows the "current" key holds the id of the sub item shown,
     * which the table and the string converter read.
     */
    private HashMap<String, Object> dataMap; //数据存储
    private DetailTableDataType dataType; //数据类型
    private Image icon; //图标

    /**
     * 
     * <p>Title : DetailTableData
     * <p>Description : </p>
     * 
     */
    public DetailTableData() {
        dataMap = new HashMap<String, Object>();
        dataType = DetailTableDataType.DATA;
    }

    /**
     * <p>Title : getDataMap </p> 
     * <p>Description : </p>
     * @return the dataMap
     */
    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * <p>Title : setDataMap </p> 
     * <p>Description : </p>
     * @param dataMap the dataMap to set
     */
    public void setDataMap(HashMap<String, Object> dataMap) {
        // Stores the map given, not a copy. A null map makes put and get throw.
        this.dataMap = dataMap;
    }

    /**
     * <p>Title : put </p> 
     * <p>Description : </p>
     * @param columName
     * @param value
     */
    public void put(String columName, Object value) {
        dataMap.put(columName, value);
    }

    /**
     * <p>Title : get </p> 
     * <p>Description : </p>
     * @param columName
     * @return
     */
    public Object get(String columName) {
        // Returns null both for a missing column and for a stored null.
        return dataMap.get(columName);
    }

    /**
     * <p>Title : getDataType </p> 
     * <p>Description : </p>
     * @return the dataType
     */
    public DetailTableDataType getDataType() {
        return dataType;
    }

    /**
     * <p>Title : setDataType </p> 
     * <p>Description : </p>
     * @param dataType the dataType to set
     */
    public void setDataType(DetailTableDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * <p>Title : getIcon </p> 
     * <p>Description : </p>
     * @return the icon
     */
    public Image getIcon() {
        return icon;
    }

    /**
     * <p>Title : setIcon </p> 
     * <p>Description : </p>
     * @param icon the icon to set
     */
    public void setIcon(Image icon) {
        this.icon = icon;
    }

}
