/*
 * Wraps one initial field value with the display data a settings row needs: a node name, a
 * localized description and a dictionary key, plus slots for a combo box and its option lists. The
 * constructor looks up the node through OISEditorProcessor and takes its display name, then for
 * five specific node ids sets the description and dictionary key, and for some of them a localized
 * name as well; other ids leave desc and dictkey null. refreshNode later swaps the node and
 * recomputes only the name. Nothing here fills the option lists.
 */
package com.dordenia.app.explorer.percept.setting.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;

import java.util.ArrayList;

public class ISInitFieldValuePanelData {
	private ISInitFieldValue fieldvalue;
	private Percnode percnode;
	private String nodename;
	private String dictkey;//字典的关键词
	private String desc;

	private OComboBox combobox;
	/**
	 * Package-private, and the getters return these same list objects, so callers that add to them
	 * change this row's data directly.
	 */
	ArrayList<String> optVals = new ArrayList<String>();//可选内容集合
	ArrayList<String> optCodes = new ArrayList<String>();//可选值集合
	
	private UIAdapterUtil adapter;
	
	public ISInitFieldValuePanelData(ISInitFieldValue fieldvalue) {
		this.fieldvalue = fieldvalue;
		// The equals checks below run on this id, so a null node id would throw there.
		String nodeid = this.fieldvalue.getNodeid();
		// The lookup can return null for the field's node id; the name then stays null.
		this.percnode = OISEditorProcessor.getPercNode("", nodeid, false,true,true);
		if (percnode != null) {
			this.nodename = percnode.getDispName();
		}
		// Kept in a field so that refreshNode can reuse it for the localized name.
		this.adapter = UIAdapterUtil.getInstance();
		//把一些日期节点的名称 进行特殊处理
		if(nodeid.equals("2003")) {//纪念日
			nodename = adapter.getLocalString("Setting_TFSetting_Memorialday");
			desc = adapter.getLocalString("Setting_TimeFlowSetting_StartNotify");
			dictkey = "before_timelength";
		} else if(nodeid.equals("2005")) {
			String fieldname = fieldvalue.getFieldname();
			if(fieldname.equals("aftertimelen")){
				desc = adapter.getLocalString("Setting_TimeFlowSetting_EndNotify");
			} else {
				desc = adapter.getLocalString("Setting_TimeFlowSetting_StartNotify");
			}
			dictkey = "before_timelength";
		} else if(nodeid.equals("1583")) {//课程
			nodename = adapter.getLocalString("Setting_TFSetting_Curriculum");
			desc = adapter.getLocalString("Setting_TimeFlowSetting_CurriculumNotify");
			dictkey = "before_timelength";
		} else if(nodeid.equals("2007")) {//有效期
			desc = adapter.getLocalString("Setting_TimeFlowSetting_ExpireNotify");
			dictkey = "after_timelength";
		} else if(nodeid.equals("2015")) {//生效期
			desc = adapter.getLocalString("Setting_TimeFlowSetting_EffectNotify");
			dictkey = "before_timelength";
		}
	}
	
	/**刷新节点*/
	public void refreshNode(Percnode node) {
		// Unlike the constructor, only 2003 gets a localized name here; 1583 falls back to the
		// node's display name, and desc and dictkey are not recomputed. A null node would throw at
		// getId.
		this.percnode = node;
		//把一些日期节点的名称 进行特殊处理
		if(node.getId().equals("2003")) {//纪念日
			nodename = adapter.getLocalString("Setting_TFSetting_Memorialday");
		} else {
			this.nodename = percnode.getDispName();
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
