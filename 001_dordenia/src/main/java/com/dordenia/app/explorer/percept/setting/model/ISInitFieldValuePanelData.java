/*
 * Holds, for one ISInitFieldValue, its node, a display name, a description label, a dictionary key
 * and combo-box option lists. The constructor looks up the node by the value's node id and sets
 * the labels and key only for four fixed ids. The remaining members are plain accessors.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.OComboBox;

import java.util.ArrayList;

/**
 * 节点 2003 2005 2007 2015 的提前提醒时长默认值设置数据
 */
public class ISInitFieldValuePanelData {
    private ISInitFieldValue fieldvalue;
    //filedvalue对应的节点信息
    private Percnode percnode;
    //展示名称
    private String nodename;
    //字段的显示名称
    private String desc;
    //字段code
    private String dictkey;

    private OComboBox combobox;

    /**
     * Starts empty; the getters return these same lists, so changes a caller makes to them change
     * this object.
     */
    ArrayList<String> optVals = new ArrayList<>();
    ArrayList<String> optCodes = new ArrayList<>();


    //依赖于fieldvalue 构造
    public ISInitFieldValuePanelData(ISInitFieldValue fieldvalue) {
        // fieldvalue must be non-null, since its node id is read at once.
        this.fieldvalue = fieldvalue;
        String nodeid = this.fieldvalue.getNodeid();
        // The result is dereferenced right away, so a missing node fails here.
        percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
        nodename = percnode.getName();

        //2003 2005 名字差
        if (nodeid.equals("2003")) {
            // Only this id replaces the node name; the other three keep percnode.getName().
            nodename = "纪念日";
            desc = "提前提醒时长 默认 设置为";
            dictkey = "before_timelength";
        } else if (nodeid.equals("2005")) {
            desc = "开始提前提醒时长 默认 设置为";
            dictkey = "before_timelength";
        } else if (nodeid.equals("2007")) {
            desc = "到期提前提醒时长 默认 设置为";
            // Only this id maps to after_timelength; the other three use before_timelength.
            dictkey = "after_timelength";
        } else if (nodeid.equals("2015")) {
            desc = "生效提前提醒时长 默认 设置为";
            dictkey = "before_timelength";
        }

    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public String getDictkey() {
        return dictkey;
    }

    public void setDictkey(String dictkey) {
        this.dictkey = dictkey;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ISInitFieldValue getFieldvalue() {
        return fieldvalue;
    }

    public void setFieldvalue(ISInitFieldValue fieldvalue) {
        this.fieldvalue = fieldvalue;
    }

    public Percnode getPercnode() {
        return percnode;
    }

    public void setPercnode(Percnode percnode) {
        this.percnode = percnode;
    }

    public OComboBox getCombobox() {
        return combobox;
    }

    public void setCombobox(OComboBox combobox) {
        this.combobox = combobox;
    }

    public ArrayList<String> getOptCodes() {
        return optCodes;
    }

    public void setOptCodes(ArrayList<String> optCodes) {
        this.optCodes = optCodes;
    }

    public ArrayList<String> getOptVals() {
        return optVals;
    }

    public void setOptVals(ArrayList<String> optVals) {
        this.optVals = optVals;
    }
}
