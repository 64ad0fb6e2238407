/*
 * Shows an info snippet's properties as a two-column key/value table. The constructor stores the
 * snippet and node, then init sets up the table and walks the property template's field names in
 * order. For each field it reads the value from the snippet's property object and formats it by
 * field name and runtime type into zero or more rows. Node-derived fields can take their text from
 * the Percnode via handlePercpath. The key column is drawn by the inner right-aligned, striped
 * renderer.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.PropertytplVal;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OPropertyPanel extends OTablePane{

	private InfoSnippet infoSnippet;
	
	private Percnode percnode;
	
	private UIAdapterUtil adapter;
	
	/**
	 * Both fields must be set before init runs, because init reads infoSnippet at once; percnode
	 * may be null, in which case handlePercpath keeps the stored value.
	 */
	public OPropertyPanel(InfoSnippet infoSnippet,Percnode percnode) {
		this.infoSnippet = infoSnippet;
		this.percnode = percnode;
		init();
	}
	
	private void init(){
		adapter = UIAdapterUtil.getInstance();
		table = getTable();
		getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);
		// A zero header height hides the header row while keeping the two named columns in the
		// model.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(),0));
		table.setModel(new OTableModel(new String[]{adapter.getLocalString("ISEditor_Property_Key"),adapter.getLocalString("ISEditor_Property_Value")}, 0));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		// Column 0 (keys) gets its own OProCellRenderer; every other column shares the single
		// OTableCellRenderer instance.
		for(int i=0;i < table.getTableHeader().getColumnModel().getColumnCount();i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer); 
			if(i == 0) {
				table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(new OProCellRenderer()); 
			} else {
				table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer); 
			}
		}
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(0).setMinWidth(150);
		// The value column is the medium dialog width minus the 150-pixel key column and 10 more
		// pixels; the matching max width stops it from growing past that.
		table.getColumnModel().getColumn(1).setPreferredWidth(LayoutUtil.getMediumDialogWidth()-150-10);
		table.getColumnModel().getColumn(1).setMaxWidth(LayoutUtil.getMediumDialogWidth()-150-10);
		table.getTableHeader().setReorderingAllowed(false);
		OTableModel model = (OTableModel)table.getModel();
		Propertytpl propertytpl = infoSnippet.getIstemplate().getPropertytpl();
		Property property = infoSnippet.getProperty();
		Object propertyVal = null;
		PropertytplVal propertytplVal = null;
		// Rows follow the template's field order, and timeperiod and access are never shown. A key
		// cell is the template title plus a full-width colon; continuation rows for semantic leave
		// it blank.
		for(int k=0;k < propertytpl.getFieldNames().length;k++) {
			String field = propertytpl.getFieldNames()[k];
			if(field.equals("timeperiod") || field.equals("access")) {
				continue;
			}
			propertyVal = property.get(field);
			propertytplVal = (PropertytplVal)propertytpl.get(field);
			// A null or JSONObject.NULL value still gives the field a row, with an empty value
			// cell.
			if(propertyVal == null || propertyVal == JSONObject.NULL) {
				model.addRow(new Object[]{propertytplVal.getTitle()+"：",""});
			} else {
				// dsize is parsed as a byte count and shown through longToFileSize; an empty
				// string shows "0", and a non-numeric string makes Long.parseLong throw
				// NumberFormatException.
				if(field.equals("dsize")) {
					if(propertyVal == null || propertyVal.toString().isEmpty()) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：","0"});
					} else {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",OFileTool.longToFileSize(Long.parseLong(propertyVal.toString()))});
					}
				} else if(field.equals("semantic") && propertyVal instanceof String) {
					if(propertyVal.toString().isEmpty()) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",""});
					} else {
						// A semantic string holds node paths split on "}", each resolved to a node
						// in the current time period. The first found node gets the titled row and
						// later ones get blank keys. A missing first node still yields an empty
						// titled row, while missing later nodes add nothing.
						List<String> parseNodePathList = PercNodeHelper.parseNodePathList(propertyVal.toString(), "}");
						if(parseNodePathList == null || parseNodePathList.isEmpty()) {
							model.addRow(new Object[]{propertytplVal.getTitle()+"：",""});
						} else {
							for(int i=0;i < parseNodePathList.size();i++) {
								Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), PercNodeHelper.getSimplePath(parseNodePathList.get(i)), false, false);
								if(node != null && node.getSemanticName() != null) {
									String str = node.getSemanticName();
									// For a semantic name "a-b-c", semantic becomes "b-c", and str
									// becomes "a-b-c" + "-" + "c" = "a-b-c-c"; with no dash, "abc"
									// becomes "abc-abc".
									String semantic = str.substring(str.indexOf("-")+1,str.length());
									str = str + "-" + semantic.substring(semantic.indexOf("-")+1,semantic.length());
									if(i > 0) {
										model.addRow(new Object[]{"",str});
									} else {
										model.addRow(new Object[]{propertytplVal.getTitle()+"：",str});
									}
								} else if(i == 0) {
									model.addRow(new Object[]{propertytplVal.getTitle()+"：",""});
								}
							}
						}
					}
				} else {
					if(propertyVal instanceof Date) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",OISEditorTool.format((Date)propertyVal)});
					} else if(propertyVal instanceof Long) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",OFileTool.longToFileSize((Long)propertyVal)});
					} else if(propertyVal instanceof Integer) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",String.valueOf((Integer)propertyVal)});
					} else if(propertyVal instanceof Boolean) {
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",((Boolean)propertyVal).booleanValue() ? adapter.getLocalString("ISEditor_Button_True") : adapter.getLocalString("ISEditor_Button_False")});
					} else if(propertyVal instanceof JSONArray) {
						// Array entries get the same suffix step as above. Empty entries are
						// skipped, so if the first one is empty, the field gets no titled row.
						if(field.equals("semantic")) {
							JSONArray jsonsem = (JSONArray)propertyVal;
							ArrayList<String> list = jsonsem.getList();
							for(int i=0;i < list.size();i++) {
								String str = list.get(i);
								if(str != null && !str.isEmpty()) {
									String semantic = str.substring(str.indexOf("-")+1,str.length());
									str = str + "-" + semantic.substring(semantic.indexOf("-")+1,semantic.length());
									
									if(i > 0) {
										model.addRow(new Object[]{"",str});
									} else {
										model.addRow(new Object[]{propertytplVal.getTitle()+"：",str});
									}
								}
							}
						} else {
							// Other arrays are joined with plain commas and no spaces; an empty
							// array gives an empty value cell.
							StringBuilder ret = new StringBuilder();
							JSONArray jsonsem = (JSONArray)propertyVal;
							ArrayList<String> list = jsonsem.getList();
							for(int i=0;i < list.size();i++) {
								String str = list.get(i);
								ret.append(str);
								if(i < list.size()-1) {
									ret.append(",");
								}
							}
							model.addRow(new Object[]{propertytplVal.getTitle()+"：",ret.toString()});
						}
					} else {
						// Every remaining value is cast to String, so any other type throws
						// ClassCastException; ASCII commas become full-width commas before
						// display.
						String pro = (String)propertyVal;
						pro = pro.replaceAll(",", "，");
						model.addRow(new Object[]{propertytplVal.getTitle()+"：",handlePercpath(field, pro)});
					}
				}
			}
		}
	}
	
	/**
	 * A null value returns "" before any field check. For inhertitle and infocat, the node's names
	 * replace the stored value when percnode is set; otherwise, and for other fields, the value's
	 * own string is returned.
	 */
	private String handlePercpath(String fieldname, Object value) {
		if(value == null) {
			return "";
		}
		if("inhertitle".equals(fieldname)) {
			if(percnode != null) {
				return percnode.getInhertitleName();
			}
		} else if("infocat".equals(fieldname)) {
			if(percnode != null) {
				return percnode.getInfocatName();
			}
		}
		return value.toString();
	}
	
	/**
	 * Draws key cells in DESCRIPTION_FONT, right-aligned against the value column; one JLabel is
	 * reused for every cell, so text and background are set on each call.
	 */
	class OProCellRenderer extends JLabel implements TableCellRenderer {

		private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

		public OProCellRenderer() {
			setOpaque(true); 
			setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			setHorizontalAlignment(JLabel.RIGHT);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The cast relies on column 0 holding only strings, which every row added by init
			// does.
			setText((String) value);
			Color bgColor = null;
			// Even rows are white and odd rows soft blue; selection and focus are ignored, so a
			// selected key cell keeps its stripe color.
			if (row % 2 == 0) {
				bgColor = uIAdapterUtil.getGlobalColor("WHITE");
			} else {
				bgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
			}
			setBackground(bgColor);
			return this;
		}
	}
}
