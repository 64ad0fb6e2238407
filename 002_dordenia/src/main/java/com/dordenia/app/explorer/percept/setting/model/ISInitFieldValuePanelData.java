/*
 * Holds the display data for one initial field value: the record itself, the node it refers to, a
 * display name, a description and a dictionary key. The constructor looks the node up through
 * OISEditorProcessor and takes its display name. It then sets the texts and the key for four fixed
 * node IDs. refreshNodename repeats only the name lookup later. The two option lists start empty
 * and the combobox starts null; this class fills them only through their setters.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.OComboBox;

import java.util.ArrayList;

/**
 * ISInitFieldValuePanel的数据定义
 * 
 */
public class ISInitFieldValuePanelData {

	/**
	 * fieldvalue
	 */
	private ISInitFieldValue fieldvalue;

	/**
	 * percnode
	 */
	private Percnode percnode;

	/**
	 * 名称
	 */
	private String nodename;

	/**
	 * 描述
	 */
	private String desc;

	/**
	 * 字典值
	 */
	private String dictkey;

	/**
	 * Opt选项
	 */
	ArrayList<String> optVals = new ArrayList<String>();
	/**
	 * Option codes; like optVals, this class never reads or fills this list except through its
	 * accessors.
	 */
	ArrayList<String> optCodes = new ArrayList<String>();

	/**
	 * OCombox
	 */
	private OComboBox combobox;

	/**
	 * fieldvalue and its node ID must be non-null, since getNodeid().equals is called without a
	 * check.
	 */
	public ISInitFieldValuePanelData(ISInitFieldValue fieldvalue) {
		this.fieldvalue = fieldvalue;

		// percnode
		String nodeid = this.fieldvalue.getNodeid();
		// If the lookup returns null, nodename stays null unless one of the fixed IDs below sets
		// it.
		this.percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		if (percnode != null) {
			this.nodename = percnode.getDispName();
		}

		// 按节点ID设置描述和字典值
		if (nodeid.equals("2003")) {
			// Node 2003 replaces the looked-up name with a fixed label; for any ID other than the
			// four below, desc and dictkey stay null.
			this.nodename = "纪念日";
			this.desc = "提前提醒时长 默认 设置为";
			this.dictkey = "before_timelength";
		} else if (nodeid.equals("2005")) {
			this.desc = "开始提前提醒时长 默认 设置为";
			this.dictkey = "before_timelength";
		} else if (nodeid.equals("2007")) {
			this.desc = "到期提前提醒时长 默认 设置为";
			// Only 2007 uses after_timelength; 2003, 2005 and 2015 all use before_timelength.
			this.dictkey = "after_timelength";
		} else if (nodeid.equals("2015")) {
			this.desc = "生效提前提醒时长 默认 设置为";
			this.dictkey = "before_timelength";
		}
	}

	/**
	 * Leaves desc and dictkey as they are. Node 2003 keeps its fixed label with no lookup, as in
	 * the constructor. A failed lookup still sets percnode to null but keeps the old nodename.
	 */
	public void refreshNodename() {
		if (fieldvalue == null) {
			return;
		}
		
		String nodeid = this.fieldvalue.getNodeid();
		if (nodeid.equals("2003")) {
			this.nodename = "纪念日";
			return;
		}
		
		this.percnode = OISEditorProcessor.getPercNode("", nodeid, false, false);
		if (percnode == null) {
			return;
		}
		
		this.nodename = percnode.getDispName();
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
