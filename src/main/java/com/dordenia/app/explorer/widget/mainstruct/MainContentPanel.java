/*
 * Builds a Swing panel whose content is a table layout parsed from a layout template, with field
 * editors made by a factory that shares the panel's model. Every build path runs the same steps:
 * build the model from the caller's map, load the template, wrap it in a converter scoped to
 * "maincontent", adjust the converter's Td entries, parse into a Table, and add that Table to this
 * panel. After parsing, the parser's component map (field name to JComponent) drives reading and
 * writing values, validation, dirty tracking and teardown. The parser's cell map drives the later
 * show/hide calls, which change both the template Td and the live Cell and then lay the tables out
 * again.
 */
package com.dordenia.app.explorer.widget.mainstruct;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.AfterGetValueHandler;
import com.dordenia.app.explorer.widget.mainstruct.event.BeforeGetValueInputValidator;
import com.dordenia.app.explorer.widget.mainstruct.event.BussinessEditor;
import com.dordenia.app.explorer.widget.mainstruct.layout.LayoutTplParser;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContCompFactory;
import com.dordenia.framework.widget.basic.OTableScrollPane;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.LayoutTplConverter;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds one parsed layout at a time; each build method replaces model, converter, parser, factory
 * and table together, so these fields always come from the same template.
 */
public class MainContentPanel extends JPanel {
	/**
	 * Built from the caller's map; supplies the show flags, unstructured format, topic key and
	 * layout params that are read before parsing.
	 */
	private MainContentModel model;

	private LayoutTplManager manager;

	private LayoutTplConverter converter;

	private LayoutTplParser parser;

	/**
	 * Root table returned by the parser; it is the only child this panel adds.
	 */
	private Table table;

	private MainContCompFactory mainContCompFactory;

	/**
	 * Leaves every field null, so generatePanel must run before any method that reads the parser,
	 * converter or table.
	 */
	public MainContentPanel() {
		
	}
	
	public MainContentPanel(String tplname) {
		this(tplname, null);
	}

	/**
	 * The one-argument constructor passes null here as initDataMap.
	 */
	public MainContentPanel(String tplname, Map<String, Object> initDataMap) {
		model = new MainContentModel(initDataMap);

		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		
		manager = LayoutTplManager.getInstance();
		// The template is looked up by name through the shared LayoutTplManager instance.
		Layouttemplate template = manager.createLayouttemplate(tplname);
		converter = new LayoutTplConverter(template, "maincontent");
		// 解析布局前处理模板数据
		handleTemplateDataBeforeParserLayout();
		// The Td edits in handleTemplateDataBeforeParserLayout need the converter to exist and
		// must finish before parserLayout, because parsing is what turns the Td entries into
		// cells.
		parser = new LayoutTplParser(template, converter, model, "maincontent");
		mainContCompFactory = new MainContCompFactory();
		mainContCompFactory.setModel(model);
		parser.setCompFactory(mainContCompFactory);
		table = parser.parserLayout();
		add(table);
		// Lays out the freshly added table, then marks it invalid so the container validates it
		// again.
		table.layout();
		table.invalidate();
		
	}
	
	/**
	 * Requires params to hold a Map under "layout" that has a String under "name". Unlike
	 * reCreateMaincontentPanel, it does not remove existing children before adding the new table.
	 */
	public void reParserLayout(Map<String, Object> params) {
		model = new MainContentModel(params);
		manager = LayoutTplManager.getInstance();
		String tplname = (String) ((Map<String, Object>) params.get("layout")).get("name");
		Layouttemplate template = manager.createLayouttemplate(tplname);
		
		converter = new LayoutTplConverter(template, "maincontent");
		// 解析布局前处理模板数据
		handleTemplateDataBeforeParserLayout();
		parser = new LayoutTplParser(template, converter, model, "maincontent");
		mainContCompFactory = new MainContCompFactory();
		mainContCompFactory.setModel(model);
		parser.setCompFactory(mainContCompFactory);
		table = parser.parserLayout();
		
		this.setLayout(new BorderLayout(0, 0));
		this.setOpaque(false);
		add(table);
		table.layout();
		table.invalidate();
	}

	/**
	 * Loads the template from a file path instead of a name; a null path returns at once and
	 * leaves the panel as it was.
	 */
	public void generatePanel(String filepath, Map<String, Object> initDataMap) {
		if (filepath == null) {
			return;
		}
		model = new MainContentModel(initDataMap);

		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		
		manager = LayoutTplManager.getInstance();
		// The path is stored on the shared manager instance, so it stays set for later users of
		// that instance.
		manager.setTplpath(filepath);
		Layouttemplate template = manager.parserTemplate();
		converter = new LayoutTplConverter(template, "maincontent");
		// 解析布局前处理模板数据
		handleTemplateDataBeforeParserLayout();
		parser = new LayoutTplParser(template, converter, model, "maincontent");
		mainContCompFactory = new MainContCompFactory();
		mainContCompFactory.setModel(model);
		parser.setCompFactory(mainContCompFactory);
		table = parser.parserLayout();
		add(table);
		table.layout();
		table.invalidate();
	}
	
	/**
	 * Same "layout"/"name" requirement as reParserLayout; layout and opacity are set after parsing
	 * rather than before.
	 */
	public MainContentPanel(Map<String, Object> params) {
		model = new MainContentModel(params);

		manager = LayoutTplManager.getInstance();
		String tplname = (String) ((Map<String, Object>) params.get("layout")).get("name");
		Layouttemplate template = manager.createLayouttemplate(tplname);

		converter = new LayoutTplConverter(template, "maincontent");
		// 解析布局前处理模板数据
		handleTemplateDataBeforeParserLayout();
		parser = new LayoutTplParser(template, converter, model, "maincontent");
		mainContCompFactory = new MainContCompFactory();
		mainContCompFactory.setModel(model);
		parser.setCompFactory(mainContCompFactory);
		table = parser.parserLayout();
		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		add(table);
		table.layout();
		table.invalidate();
	}

	/**
	 * Clears this panel and the old table first, so table must already be non-null from an earlier
	 * build.
	 */
	public void reCreateMaincontentPanel(Map<String, Object> params) {
		this.removeAll();
		table.removeAll();

		model = new MainContentModel(params);
		manager = LayoutTplManager.getInstance();
		String tplname = (String) ((Map<String, Object>) params.get("layout")).get("name");
		Layouttemplate template = manager.createLayouttemplate(tplname);

		converter = new LayoutTplConverter(template, "maincontent");
		// 解析布局前处理模板数据
		handleTemplateDataBeforeParserLayout();
		parser = new LayoutTplParser(template, converter, model, "maincontent");
		mainContCompFactory = new MainContCompFactory();
		mainContCompFactory.setModel(model);
		parser.setCompFactory(mainContCompFactory);
		table = parser.parserLayout();
		setLayout(new BorderLayout(0, 0));
		setOpaque(false);
		add(table);
		table.layout();
		table.invalidate();
	}

	/**
	 * @desc		控制模板中某些字段是否显示
	 */
	private void handleTemplateDataBeforeParserLayout() {
		// 控制非结构化录入区域是否显示
		if (model.isShowUnstrus() == false) {
			// With the unstructured area off, both the data cell and its separator are marked
			// ignore; keys missing from the template are skipped.
			Td td = converter.getTdMap().get("unstrudata");
			if (td != null) {
				td.setIgnore("true");
			}
			Td tdseparator = converter.getTdMap().get("separator");
			if (tdseparator != null) {
				tdseparator.setIgnore("true");
			}
		} else {
			// 非结构化字段显示格式控制
			Td td = converter.getTdMap().get("unstrudata");
			// With it on, the model's format replaces the Td type only when a format is given.
			if (td != null && model.getFormat() != null) {
				td.setType(model.getFormat());
			}
		}
		
		// 处理是否显示版次信息
		this.handleVersion(model.isShowVersion());
		// Version and serial number hiding can both widen the topic: a topic span of 4 with both
		// hidden becomes 8. The original-title cells are always hidden here.
		this.handleSerialno(model.isShowSerialno());
		// 不显示原文依从
		this.handleOrititle(false);
		// @desc 若有险种记录夹是否展开的初始化值，则设置模板对应参数
		if(model.getLayoutParams() != null && model.getLayoutParams().get("insuranceRecordFolderInit") != null) {
			// Maps Td keys to fold flags; each matching Td gets "true" or "false", unknown keys
			// are ignored, and a null flag would throw a NullPointerException.
			Map<String, Boolean> insuranceRecordFolderInit = (Map<String, Boolean>) model.getLayoutParams().get("insuranceRecordFolderInit");
			Iterator<Entry<String, Boolean>> iterator = insuranceRecordFolderInit.entrySet().iterator();
			while(iterator.hasNext()) {
				Entry<String, Boolean> next = iterator.next();
				Td td = converter.getTdMap().get(next.getKey());;
				if(td != null)
					td.setFold(next.getValue().toString());
			}
		}
	}

	public LayoutTplConverter getConverter() {
		return converter;
	}

	public void setConverter(LayoutTplConverter converter) {
		this.converter = converter;
	}

	public LayoutTplParser getParser() {
		return parser;
	}

	public void setParser(LayoutTplParser parser) {
		this.parser = parser;
	}
	
	/**
	 * Returns null both when the field is absent and when its component is not a CommonEditor.
	 */
	public CommonEditor getCompByFieldname(String fieldname)
	{
		JComponent comp = parser.getCompMap().get(fieldname);
		if(comp != null && comp instanceof CommonEditor)
		{
			return (CommonEditor)comp;
		}
		return null;
	}
	
	/**
	 * 
	 * @desc		调用所有组件的实现了 BeforeGetValueInputValidator 接口的方法
	 */
	public boolean beforeGetResultInputValidate()
	{
		// Stays true when no component is a validator. The first validator that returns false
		// stops the loop, so which one reports first follows the map's iteration order.
		boolean ret = true;
		
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) 
		{
			JComponent editor = entry.getValue();
			if(editor != null)
			{ 
				if(editor instanceof BeforeGetValueInputValidator)
				{
					ret = ((BeforeGetValueInputValidator) editor).handleInputValidate();
					if(ret == false)
					{
						break;
					}
				}
			}	
		}
		
		return ret;
	}
	
	/**
	 * Calls every handler, with no early stop.
	 */
	public void afterGetResultHandleData()
	{
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) 
		{
			JComponent editor = entry.getValue();
			if(editor != null)
			{ 
				if(editor instanceof AfterGetValueHandler)
				{
					((AfterGetValueHandler) editor).handleDataAfterGetValue();
				}
			}
		}
	}
	
	/**
	 * Only CommonEditor components contribute; each value is keyed by its field name.
	 */
	public Map<String, Object> getResult() {
		Map<String, Object> ret = new HashMap<String, Object>();
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) 
		{
			JComponent editor = entry.getValue();
			if(editor != null)
			{ 
				if(editor instanceof CommonEditor)
				{
					ret.put(entry.getKey(), ((CommonEditor) editor).getValue());
				}
			}
		} 
		return ret;
	}
	
	/**
	 * Entries with no matching editor are ignored; the table is refreshed once, after all values
	 * are set.
	 */
	public void setResult(Map<String, Object> result) {
		Set<Entry<String, Object>> entry = result.entrySet();
		for(Entry<String, Object> field : entry){
			JComponent fieldName = parser.getCompMap().get(field.getKey());
			if(fieldName != null && fieldName instanceof CommonEditor){
				CommonEditor fieldComp = (CommonEditor)fieldName;
				fieldComp.setValue(field.getValue());
			}
		}
		parser.refreshTable(false);
	}

	/**
	 * @desc		处理是否显示版别/版次
	 */
	public void handleVersion(boolean isVisible) {
		// Changes nothing unless the version cell, its label cell and a topic cell all exist. When
		// the version is shown, the template keeps its own spans.
		Td version = converter.getTdMap().get("version");
		if (version == null) {
			return;
		}
		
		Td versionShow = converter.getTdMap().get("version/sname");
		if (versionShow == null) {
			return;
		}
		
		// 获取主题单元格
		Td topic = converter.getTdMap().get(model.getTopicKey());
		if (topic == null) {
			topic = converter.getTdMap().get("topic");
		}
		if (topic == null) {
			return;
		}

		if (!isVisible) {
			String colspantopic = topic.getColspan();
			if (colspantopic == null) {
				colspantopic = "1";
			}
			// The topic takes the two freed columns: a missing span counts as 1, so it becomes 3,
			// and both version cells drop to span 0.
			int colspan = Integer.valueOf(colspantopic) + 2;
			topic.setColspan(String.valueOf(colspan));
			versionShow.setColspan("0");
			version.setColspan("0");
		}

	}
	
	/**
	 * 
	 * @desc	原文依从处理
	 * @param isVisible
	 */
	private void handleOrititle(boolean isVisible){
		// Sets the ignore flag on both cells in either direction, but only when both exist.
		Td orititle = converter.getTdMap().get("orititle");
		if (orititle == null) {
			return;
		}
		
		Td orititleShow = converter.getTdMap().get("orititle/sname");
		if (orititleShow == null) {
			return;
		}

		if (!isVisible) {
			orititle.setIgnore("true");
			orititleShow.setIgnore("true");
		} else {
			orititle.setIgnore("false");
			orititleShow.setIgnore("false");
		}
		
	}
	
	
	/**
	 * @desc		显示版别/版次
	 */
	public void showVersion() {
		// Reverses hideVersion on both the Td and the live Cell. The topic goes to column 1, the
		// label to column 2 and the version to column 3.
		Cell cell = null;
		// 获取主题单元格
		Td topic = converter.getTdMap().get(model.getTopicKey());
		if (topic == null) {
			topic = converter.getTdMap().get("topic");
			if (topic == null) {
				return;
			}
			cell = parser.getCellMap().get("topic");
		} else {
			cell = parser.getCellMap().get(model.getTopicKey());
		}

		if (cell == null) {
			return;
		}

		// Subtracts two on every call, with no check of current state; e.g. 3 becomes 1. An early
		// return further down leaves this change in place.
		int colspan = Integer.valueOf(topic.getColspan()) - 2;
		topic.setColspan(String.valueOf(colspan));
		cell.colspan(colspan);
		cell.column(1);

		// 获取版别单元格
		Td versionShow = converter.getTdMap().get("version/sname");
		if (versionShow == null) {
			return;
		}
		cell = parser.getCellMap().get("version/sname");
		if (cell == null) {
			return;
		}
		versionShow.setColspan("1");
		cell.colspan(1);
		cell.column(2);

		// 获取版次单元格
		Td version = converter.getTdMap().get("version");
		if (version == null) {
			return;
		}
		cell = parser.getCellMap().get("version");
		if (cell == null) {
			return;
		}

		version.setColspan("1");
		cell.colspan(1);
		cell.column(3);

		// The root table is invalidated and laid out before the nested tables below.
		table.invalidate();
		table.layout();

		// 层次关系太深，直接把容器的所有table重新layout
		HashMap<String, Cell> cellMap = parser.getCellMap();
		for (Entry<String, Cell> entry : cellMap.entrySet()) {
			if (entry.getValue().getWidget() instanceof OTableScrollPane) {
				OTableScrollPane scrollpane = (OTableScrollPane) entry.getValue().getWidget();
				Table subtable = (Table) scrollpane.getViewport().getView();
				subtable.invalidate();
				subtable.layout();

			} else {
				if (entry.getValue().getWidget() instanceof Table) {
					Table subtable = (Table) entry.getValue().getWidget();
					subtable.invalidate();
					subtable.layout();
				}
			}
		}

	}

	/**
	 * @desc		隐藏版别/版次
	 */
	public void hideVersion() {

		// Zeroes the version cells and then widens the topic. The span-0 checks stop a second call
		// from widening the topic again.
		Cell cell = null;

		// 获取版别单元格
		Td versionShow = converter.getTdMap().get("version/sname");
		if (versionShow == null) {
			return;
		}
		cell = parser.getCellMap().get("version/sname");
		if (cell == null) {
			return;
		}

		if (cell.getColspan() == 0) {
			return;
		}

		versionShow.setColspan("0");
		cell.colspan(0);

		// 获取版次单元格
		Td version = converter.getTdMap().get("version");
		if (version == null) {
			return;
		}
		cell = parser.getCellMap().get("version");
		if (cell == null) {
			return;
		}
		if (cell.getColspan() == 0) {
			return;
		}

		version.setColspan("0");
		cell.colspan(0);

		// If no topic cell is found, the version cells stay at 0 and the topic is not widened.
		Td topic = converter.getTdMap().get(model.getTopicKey());
		if (topic == null) {
			topic = converter.getTdMap().get("topic");
			if (topic == null) {
				return;
			}
			cell = parser.getCellMap().get("topic");
		} else {
			cell = parser.getCellMap().get(model.getTopicKey());
		}

		if (cell == null) {
			return;
		}

		// E.g. a span of 1 becomes 3; the topic span must be a numeric string.
		int colspan = Integer.valueOf(topic.getColspan()) + 2;
		topic.setColspan(String.valueOf(colspan));
		cell.colspan(colspan);

		table.invalidate();
		table.layout();

		// 层次关系太深，直接把容器的所有table重新layout
		HashMap<String, Cell> cellMap = parser.getCellMap();
		for (Entry<String, Cell> entry : cellMap.entrySet()) {
			if (entry.getValue().getWidget() instanceof OTableScrollPane) {
				OTableScrollPane scrollpane = (OTableScrollPane) entry.getValue().getWidget();
				Table subtable = (Table) scrollpane.getViewport().getView();
				subtable.invalidate();
				subtable.layout();

			} else {
				if (entry.getValue().getWidget() instanceof Table) {
					Table subtable = (Table) entry.getValue().getWidget();
					subtable.invalidate();
					subtable.layout();
				}
			}
		}
	}

	/**
	 * @desc		隐藏序号
	 * @param 	isVisible
	 */
	private void handleSerialno(boolean isVisible) {
		// Uses only the model's topic key, with no "topic" fallback. Unlike handleVersion, it
		// needs the topic span to be numeric, since a null span throws NumberFormatException.
		Td topic = converter.getTdMap().get(model.getTopicKey());
		if (topic == null) {
			return;
		}
		Td serialno = converter.getTdMap().get("serialno");
		if (serialno == null) {
			return;
		}
		Td serialnoShow = converter.getTdMap().get("serialno/sname");
		if (serialnoShow == null) {
			return;
		}

		if (!isVisible) {
			int colspan = Integer.valueOf(topic.getColspan()) + 2;
			topic.setColspan(String.valueOf(colspan));
			serialnoShow.setColspan("0");
			serialno.setColspan("0");
		}
	}

	/**
	 * @desc		获取结构化数据是否是脏的
	 */
	public boolean isDirtyStrucData() {
		// Skips the unstructured field and returns true at the first dirty editor.
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) {
			if (entry.getValue() != null) {
				if (entry.getValue() instanceof CommonEditor) {
					if (!entry.getKey().equals("unstrudata")) {
						if (((CommonEditor) entry.getValue()).isDirty()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * @desc		获取非结构化数据是否是脏的
	 */
	public boolean isDirtyUnstrucData() {
		// False when that field is absent or is not a CommonEditor.
		JComponent unstrucComp = parser.getCompMap().get("unstrudata");
		if (unstrucComp != null) {
			if (unstrucComp instanceof CommonEditor) {
				CommonEditor commonEditor = (CommonEditor) unstrucComp;
				return commonEditor.isDirty();
			}
		}
		return false;
	}

	/**
	 * @desc		清除所有组件的脏标记
	 */
	public void clearDirty() {
		// Applies to every CommonEditor, the unstructured field included.
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) {
			if (entry.getValue() != null) {
				if (entry.getValue() instanceof CommonEditor) {
					((CommonEditor) entry.getValue()).clearDirty();
				}
			}
		}
	}

	/**
	 * @desc		销毁所有业务组件
	 */
	public void destory(){
		// Only BussinessEditor components are destroyed; the parser's maps keep their entries.
		for (Entry<String, JComponent> entry : parser.getCompMap().entrySet()) {
			if (entry.getValue() != null) {
				if (entry.getValue() instanceof BussinessEditor) {
					((BussinessEditor) entry.getValue()).destory();
				}
			}
		}
	}
	
	public void display(String name){
		display(name,null);
	}
	/**
	 * @Title: display
	 * @param: @param name	字段名
	 * @param: @param display   true：显示，false：隐藏，null:反向
	 */
	
	public void display(String name, Boolean display) {
		// Needs both a cell and a component under the name, otherwise nothing happens. A null flag
		// toggles from the cell's ignore state, so the cell's ignore flag and the component's
		// visibility stay in step.
		Cell cell = getParser().getCellMap().get(name);
		if (cell == null) {
			return;
		}

		JComponent comp = getParser().getCompMap().get(name);
		if (comp == null) {
			return;
		}

		if (display == null) {
			if (cell.getIgnore()) {
				cell.ignore(false);
				comp.setVisible(true);
			} else {
				cell.ignore(true);
				comp.setVisible(false);
			}

		} else {
			cell.ignore(!display);
			comp.setVisible(display);
		}
		
		// Refreshing the parsed table alone is not enough; this panel is revalidated and repainted
		// so the change shows.
		this.parser.refreshTable(false);
		this.revalidate();
		this.repaint();		
	}
}
