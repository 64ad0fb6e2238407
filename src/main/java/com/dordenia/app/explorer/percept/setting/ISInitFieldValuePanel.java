/*
 * Builds a form with one row per ISInitFieldValuePanelData, each row holding a node-name label, a
 * description label and a combo box of dictionary options, all placed at absolute coordinates. The
 * constructor sizes the columns from the page width, and init lays the rows out top to bottom and
 * records the total height in minHeight. Each row's option values, option codes and combo box are
 * stored back on its data object, so getValue can later turn the selected index into a code and
 * return only the entities whose code changed. Selection changes are forwarded to a single
 * ActionListener.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.percept.setting.model.ISInitFieldValuePanelData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

public class ISInitFieldValuePanel extends DordeniaBasePanel implements ItemListener{
	private List<ISInitFieldValuePanelData> listISInitFieldValuePanelData;
	private Font descFont;
	private int space;
	private int heightComp;
	
	private int widthNodename;
	
	private int widthDesc;
	
	private int widthCombox;
	
	private int minHeight;
	/**
	 * 值更新事件监听器
	 */
	private ActionListener actionListener;
	
	public ISInitFieldValuePanel(List<ISInitFieldValuePanelData> listISInitFieldValuePanelData,int pageContentWidth){
		this.listISInitFieldValuePanelData = listISInitFieldValuePanelData;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		heightComp = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// With a page width of 600 the name and combo columns get 100 each and the description 600
		// − 400 = 200; integer division drops remainders, so 605 gives 100, 100 and 205. Row width
		// is therefore two-thirds of the page plus two gaps of 4 × space.
		widthNodename = pageContentWidth/6;
		widthCombox = widthNodename;	
		widthDesc = pageContentWidth - widthNodename*4;
		
		init();
	}

	/**
	 * Rows start 4 × space below the top, and each takes heightComp plus 2 × space: with space 5
	 * and heightComp 30, three rows sit at y 20, 60 and 100 and minHeight ends at 140. A row
	 * merges with the one above only when the two node names are equal, so a name shows once per
	 * consecutive run.
	 */
	private void init() {
		setLayout(null);
		setBackground(uIAdapterUtil.getGlobalColor("WHITE"));
		int offsetx = 0;
		int offsety = space * 4;
		String lastNode = "";
		for (int i = 0; i < listISInitFieldValuePanelData.size(); i++) {
			ISInitFieldValuePanelData data = listISInitFieldValuePanelData.get(i);
			boolean merge = false;
			if(lastNode.equals(data.getNodename())){
				//合并
				merge = true;
			}
			// A null name is stored as "", so a following row named "" counts as merged, while a
			// null-named row never merges because equals(null) is false.
			lastNode = data.getNodename() == null ? "" : data.getNodename();
			createComponent(data, offsetx, offsety, merge);
			offsety += heightComp;
			offsety += space * 2;
		}
		minHeight = offsety;
	}

	/**
	 * 创建nodename+description+值
	 * @param offsety
	 */
	private void createComponent(ISInitFieldValuePanelData data, int offsetx, int offsety, boolean merge){
		// The label is named with the node id so setText can find it later; the description label
		// gets no name and is never relabelled.
		JLabel labelNodename = new JLabel(data.getNodename());
		labelNodename.setName(data.getFieldvalue().getNodeid());
		labelNodename.setHorizontalAlignment(JLabel.RIGHT);
		labelNodename.setFont(descFont);
		labelNodename.setBounds(offsetx, offsety, widthNodename, heightComp);
		offsetx += widthNodename;
		offsetx += space * 4;
		
		JLabel labelDesc = new JLabel(data.getDesc());
		labelDesc.setHorizontalAlignment(JLabel.RIGHT);
		labelDesc.setFont(descFont);
		labelDesc.setBounds(offsetx, offsety, widthDesc, heightComp);
		offsetx += widthDesc;
		offsetx += space * 4;
		
		OComboBox combobox = new OComboBox();
		// Stored on the data before filling so that getValue can read this box's selected index.
		data.setCombobox(combobox);
		Datadict dict = OISEditorProcessor.lookDatadicts(data.getDictkey());
		// Without a dictionary the box shows only an error text and this path never calls
		// setOptVals or setOptCodes, so getValue skips the row for as long as getOptCodes returns
		// null.
		if(dict == null){
			combobox.addItem(uIAdapterUtil.getLocalString("ISEditor_Comp_InitError"));
		}else{		
			List<DatadictItem> items = dict.getDictItems();
	
			// Orders items by their codes parsed as doubles, so every code must parse as a number;
			// for before_timelength and after_timelength a first argument with code "-1" is put
			// first regardless of the other code. Null items compare as equal.
			Comparator comparator = new Comparator() {
	
				@Override
				public int compare(Object o1, Object o2) {
					if(o1==null ||o2==null)
						return 0;
					DatadictItem fe0 = (DatadictItem)o1;
					DatadictItem fe1 = (DatadictItem)o2;
					
					if(data.getFieldvalue().getFieldname().equals("before_timelength")
							|| data.getFieldvalue().getFieldname().equals("after_timelength")){
						if(fe0.getCode().equals("-1")){
							return -1;
						}
					}
					
					Double d0 = Double.parseDouble(fe0.getCode());
					Double d1 = Double.parseDouble(fe1.getCode());
					return d0.compareTo(d1);
				}
			};
			
			// Sorts in place whatever list getDictItems returns, before the options are built from
			// it.
			Collections.sort(items, comparator);
			
			ArrayList<String> optVals = new ArrayList<String>();
			ArrayList<String> optCodes = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).getValue().equals("abandon"))
					continue;
				
				// For node 1583 the codes must parse as int; a code of 1440 or more is dropped,
				// while 720 is kept.
				if(data.getFieldvalue().getNodeid().equals("1583")){
					//片段时间长度只选择1440分钟以下的时间值
					int len = Integer.parseInt(items.get(i).getCode());
					if(len>=1440)
						continue;
				}
				
				// A repeated value removes its earlier entry and is appended again, so the last
				// code wins: items (1,A), (2,B), (3,A) give values [B, A] and codes [2, 3].
				if(!optVals.contains(items.get(i).getValue())){
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}else{
					int index = optVals.indexOf(items.get(i).getValue());
					optVals.remove(index);
					optCodes.remove(index);
	
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}
			}
			data.setOptVals(optVals);
			data.setOptCodes(optCodes);
			// Values and codes stay index-aligned: the box shows values, and the code at the same
			// index is what getValue reports.
			combobox.setModel(new DefaultComboBoxModel(optVals.toArray()));
			// Selects the option whose code equals the stored value; if none matches, the model's
			// own default selection stays. With no stored value the first option is chosen, which
			// needs at least one option left after filtering.
			if(data.getFieldvalue().getFieldvalue() != null){
				String selectedItem = data.getFieldvalue().getFieldvalue();
				for (int i = 0; i < optCodes.size(); i++) {
					if(optCodes.get(i).equals(selectedItem)){
						combobox.setSelectedItem(optVals.get(i));
						break;
					}
				}
			}else{
				combobox.setSelectedItem(optVals.get(0));
			}
		}
		combobox.setName(data.getFieldvalue().getNodeid());
		// The listener is attached after the initial selection, so building the panel raises no
		// change event.
		combobox.addItemListener(this);
		combobox.setBounds(offsetx, offsety, widthCombox, heightComp);
		
		// Merged rows get no name label, leaving that column blank.
		if(!merge){
			add(labelNodename);
		}
		add(labelDesc);
		add(combobox);
	}

	/**
	 * Relabels each node's name label with the new name, matched by node id; merged rows have no
	 * label of their own to update.
	 */
	public void refresh(List<ISInitFieldValuePanelData> listdata) {
		for (int i = 0; i < listdata.size(); i++) {
			ISInitFieldValuePanelData data = listdata.get(i);
			setText(data.getFieldvalue().getNodeid(), data.getNodename());
		}
	}
	
	private void setText(String name, String value){
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++) {
			// Every label of the node is updated; the combo box shares the name and is skipped.
			if(components[i] instanceof JLabel && components[i].getName()!=null && components[i].getName().equals(name)){
				((JLabel)components[i]).setText(value);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		OComboBox source = (OComboBox )e.getSource();
		String nodeid = source.getName();
		// JComboBox reports both a deselect and a select when the choice changes; only the select
		// fires this action.
		if(e.getStateChange() != ItemEvent.SELECTED){
			return;
		}
		if(actionListener!=null){
			// The event carries this panel as its source and the command "itemchanged", not the
			// box that changed, so listeners call getValue to learn what changed.
			actionListener.actionPerformed(new ActionEvent(this, 0, "itemchanged"));
		}
	}

	/**
	 * 获得值更新事件监听
	 * @return
	 */
	public ActionListener getActionListener() {
		return actionListener;
	}

	/**
	 * 设置值更新事件监听
	 * @param actionListener
	 */
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public int getMinHeight(){
		return minHeight;
	}

	/**
	 * Maps each row's selected index to the code at that index; when it differs from the stored
	 * field value, writes the new code into the entity and returns it. For example, a stored "30"
	 * with the selected code "60" is set to "60" and included. Because the stored value is
	 * overwritten, a second call with no new selection returns an empty list.
	 */
	public List<ISInitFieldValue> getValue() {
		List<ISInitFieldValue> ret = new ArrayList<ISInitFieldValue>();
		for (int i = 0; i < listISInitFieldValuePanelData.size(); i++) {
			if(listISInitFieldValuePanelData.get(i).getOptCodes() == null){
				continue;
			}
			int selectedIndex = listISInitFieldValuePanelData.get(i).getCombobox().getSelectedIndex();
			String newcode = listISInitFieldValuePanelData.get(i).getOptCodes().get(selectedIndex);
			if(!newcode.equals(listISInitFieldValuePanelData.get(i).getFieldvalue().getFieldvalue())){
				//值修改了	
				listISInitFieldValuePanelData.get(i).getFieldvalue().setFieldvalue(newcode);
				ret.add(listISInitFieldValuePanelData.get(i).getFieldvalue());
			}
		}
		return ret;
	}
}
