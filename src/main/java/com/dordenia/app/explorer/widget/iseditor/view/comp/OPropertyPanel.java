/*
 * Shows an InfoSnippet's properties as a headerless two-column key/value table, filled once while
 * the panel is constructed. The constructor stores the snippet and the Percnode before calling
 * init, which reads both. init walks the field names of the snippet's property template in order
 * and skips timeperiod and access. It pairs each value from the snippet's Property with the
 * template entry's title and appends one or more rows whose value text depends on the field name
 * and the value's runtime type. handlePercpath swaps in Percnode display names for two fields, and
 * OProCellRenderer is a row-striped label renderer declared alongside.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.PropertytplVal;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPropertyCellRender;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class OPropertyPanel extends OTablePane {

    private InfoSnippet infoSnippet;
    private Percnode percnode;
    
    private UIAdapterUtil adapter;

    public OPropertyPanel(InfoSnippet infoSnippet,Percnode percnode) {
        this.infoSnippet = infoSnippet;
        this.percnode = percnode;
        this.init();
    }

    private void init() {
    	adapter = UIAdapterUtil.getInstance();
    	
        table = this.getTable();

        // 水平滚动条按需显示
        this.getScrollPane().setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // 列边框不显示
        table.getColumnModel().setColumnMargin(0);
        // 行间隔
        table.setRowMargin(0);
        // 表头不显示
        table.setTableHeader(null);
        // 显示值
        table.setModel(new OTableModel(new String[] { 
        		adapter.getLocalString("ISEditor_Property_Key"), 
        		adapter.getLocalString("ISEditor_Property_Value") }, 0));
      
        // Width changes are spread over all columns, within the limits set on each column below.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
       
       OPropertyCellRender cellRenderer = new OPropertyCellRender();
        
        // Every column gets the same renderer instance, whichever branch runs.
        for (int i=0;i<table.getColumnModel().getColumnCount();i++){
        	if (i == 0){
        		table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        	}else{
        		table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        	}
        }
        
        // Column 0 is pinned to titleW by equal preferred, minimum and maximum widths; column 1
        // may grow to the medium dialog width minus titleW minus 10, e.g. 600 - 120 - 10 = 470.
        int titleW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_PROPERTY_WIDTH");
        table.getColumnModel().getColumn(0).setPreferredWidth(titleW);
        table.getColumnModel().getColumn(0).setMinWidth(titleW);
        table.getColumnModel().getColumn(0).setMaxWidth(titleW);
        table.getColumnModel().getColumn(1).setPreferredWidth(LayoutUtil.getMediumDialogWidth() - titleW - 10);
        table.getColumnModel().getColumn(1).setMaxWidth(LayoutUtil.getMediumDialogWidth() - titleW - 10);
        
        OTableModel model = (OTableModel) table.getModel();
        // Both the template and the values come from the snippet, so its istemplate and property
        // must already be set when the panel is built.
        Propertytpl propertytpl = infoSnippet.getIstemplate().getPropertytpl();
        Property property = infoSnippet.getProperty();
        // 找到对应模板字段
        Object propertyVal = null;
        PropertytplVal propertytplVal = null;
        // Template order decides row order, and each field name needs a template entry because its
        // title is read for every row.
        for (int k = 0; k < propertytpl.getFieldNames().length; k++) {
            String field = propertytpl.getFieldNames()[k];
            if (field.equals("timeperiod")) {
                continue;
            }
            if(field.equals("access")){
            	continue;
            }
            propertyVal = property.get(field);
            propertytplVal = propertytpl.get(field);
            // JSONObject.NULL is the JSON library's marker for a null value, so both a missing
            // value and a JSON null show as the title with an empty value.
            if (propertyVal == null || propertyVal == JSONObject.NULL) {
                model.addRow(new Object[] {
                        propertytplVal.getTitle() + "：", "" });
                continue;
            }

            // The value is non-null here; non-empty text is parsed as a byte count and shown as a
            // file size, so text that is not a whole number makes Long.parseLong throw
            // NumberFormatException, while empty text shows 0.
            if (field.equals("dsize")) {
                if (propertyVal != null
                        && !propertyVal.toString().isEmpty()) {
                    model.addRow(new Object[] {
                            propertytplVal.getTitle() + "：",
                            OFileTool.longToFileSize(Long
                                    .parseLong(propertyVal.toString())) });
                } else {
                    model.addRow(new Object[] {
                            propertytplVal.getTitle() + "：", "0" });
                }
                continue;
            }

            if (field.equals("semantic")&&propertyVal instanceof String) {
                if (propertyVal.toString().isEmpty()) {
                    model.addRow(new Object[] {
                            propertytplVal.getTitle() + "：", "" });
                } else {
                    // The text is split on "}" into node paths, and each path is resolved through
                    // its simple path to a Percnode for the current time period.
                    List<String> parseNodePathList = PercNodeHelper
                            .parseNodePathList(propertyVal.toString(), "}");
                    if (parseNodePathList == null
                            || parseNodePathList.isEmpty()) {
                        model.addRow(new Object[] {
                                propertytplVal.getTitle() + "：", "" });
                    } else {
                        for (int i = 0; i < parseNodePathList.size(); i++) {
                            Percnode node = OISEditorProcessor
                                    .getPercNode(DordeniaSystem.getInstance()
                                            .getCurTimeperiodId(),
                                            PercNodeHelper.getSimplePath(parseNodePathList
                                                    .get(i)), false, false);
                            if (node != null && node.getSemanticName() != null) {
                                String str = node.getSemanticName();
                                // Takes the text after the first dash, then the text after the
                                // first dash of that, and appends it after a dash; e.g. "a-b-c"
                                // gives "b-c", then "c", so "a-b-c-c", and with no dash indexOf is
                                // -1, so "abc" becomes "abc-abc".
                                String semantic = str
                                        .substring(
                                                str.indexOf("-") + 1,
                                                str.length());
                                str = str
                                        + "-"
                                        + semantic
                                                .substring(
                                                        semantic.indexOf("-") + 1,
                                                        semantic.length());
                                // Only the first path carries the title, and later paths get an
                                // empty key; an unresolved first node leaves a titled empty row,
                                // while later unresolved nodes add no row.
                                if (i > 0) {
                                    model.addRow(new Object[] { "", str });
                                } else {
                                    model.addRow(new Object[] {
                                            propertytplVal.getTitle()
                                                    + "：", str });
                                }
                            } else {
                                if (i == 0) {
                                    model.addRow(new Object[] {
                                            propertytplVal.getTitle()
                                                    + "：", "" });
                                }
                            }
                        }
                    }
                }
            } else if (propertyVal instanceof Date) {

                // The calendar type in the snippet's main structure only matters for commemortime;
                // any other date field, or a commemortime without a calendar type, uses
                // OISEditorTool.format.
                Object calendartype = infoSnippet.getMainstruct().get(
                        "calendartype");

                if (field.equals("commemortime") && calendartype != null) {
                    CalendarType calendarType = CalendarType
                            .getCalendarType(calendartype.toString());
                    if (calendarType.equals(CalendarType.SOLAR)) {
                        model.addRow(new Object[] {
                                propertytplVal.getTitle() + "：",
                                OISEditorTool.format((Date) propertyVal) });
                    } else {
                        // 农历日期
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "HH:mm");
                        // Non-solar types show the lunar date text from ChineseCalendarUtils, then
                        // a space and the 24-hour time, e.g. 14:05.
                        String format = sdf.format((Date) propertyVal);
                        String solarToLunar = ChineseCalendarUtils
                                .solarToLunar((Date) propertyVal);
                        model.addRow(new Object[] {
                                propertytplVal.getTitle() + "：",
                                solarToLunar + " " + format });
                    }
                } else {
                    model.addRow(new Object[] {
                            propertytplVal.getTitle() + "：",
                            OISEditorTool.format((Date) propertyVal) });
                }
            } else if (propertyVal instanceof Long) {
                // dsize was handled earlier, so this covers other Long fields, which are also
                // shown as file sizes.
                model.addRow(new Object[] {
                        propertytplVal.getTitle() + "：",
                        OFileTool.longToFileSize((Long) propertyVal) });
            } else if (propertyVal instanceof Integer) {
                model.addRow(new Object[] {
                        propertytplVal.getTitle() + "：",
                        String.valueOf((Integer) propertyVal) });
            } else if (propertyVal instanceof Boolean) {
                // Shows the localized true or false text rather than the literal value.
                model.addRow(new Object[] {
                        propertytplVal.getTitle() + "：",
                        (Boolean) propertyVal ? 
                        		adapter.getLocalString("ISEditor_Button_True") 
                        		: adapter.getLocalString("ISEditor_Button_False") });
            } else if (propertyVal instanceof JSONArray) {
                // One row per non-empty entry, using the same dash rule as above. The title sits
                // on the first row shown, or on an empty row when no entry is shown.
                if (field.equals("semantic")) {
                    JSONArray jsonsem = (JSONArray) propertyVal;
                    ArrayList<String> list = jsonsem.getList();
                    boolean titled = false;
                    for (int i = 0; i < list.size(); i++) {
                        String str = list.get(i);
                        if (str == null || str.isEmpty()) {
                            continue;
                        }
                        String semantic = str.substring(
                                str.indexOf("-") + 1, str.length());
                        str = str
                                + "-"
                                + semantic.substring(
                                        semantic.indexOf("-") + 1,
                                        semantic.length());
                        if (titled) {
                            model.addRow(new Object[] { "", str });
                        } else {
                            model.addRow(new Object[] {
                                    propertytplVal.getTitle() + "：",
                                    str });
                            titled = true;
                        }
                    }
                    if (!titled) {
                        model.addRow(new Object[] {
                                propertytplVal.getTitle() + "：", "" });
                    }
                } else {
                    // Other arrays become one comma-joined value with no spaces, e.g. [x, y, z]
                    // gives "x,y,z"; an empty array gives an empty value, and a null entry appears
                    // as the text null through StringBuilder.append.
                    StringBuilder ret = new StringBuilder();
                    JSONArray jsonsem = (JSONArray) propertyVal;
                    ArrayList<String> list = jsonsem.getList();
                    for (int i = 0; i < list.size(); i++) {
                        String str = list.get(i);
                        ret.append(str);
                        if (i < list.size() - 1) {
                            ret.append(",");
                        }
                    }
                    model.addRow(new Object[] {
                            propertytplVal.getTitle() + "：",
                            ret.toString() });
                }
            } else {
                // Every remaining value is cast to String, so any type not handled above throws
                // ClassCastException here.
                String pro = (String) propertyVal;
                // ASCII commas are shown as full-width commas.
                pro = pro.replaceAll(",", "，");
                model.addRow(new Object[] {
                        propertytplVal.getTitle() + "：",
                        handlePercpath(field, pro) });
            }

        }             
    }

	/**
	 * For inhertitle and infocat with a Percnode present, the Percnode's name is returned and the
	 * value is ignored; any other case returns the value's text, or an empty string for null.
	 */
	private String handlePercpath(String fieldname, Object value){
    	if (value == null){
    		return "";
    	}
    	if ("inhertitle".equals(fieldname)){
    		if (percnode != null){
    			return percnode.getInhertitleName();
    		}
    	}else if ("infocat".equals(fieldname)){
    		if (percnode != null){
    			return percnode.getInfocatName();
    		}
    	}
    	return value.toString();
    }
    
    /**
     * A right-aligned label renderer that reuses one label for every cell; it is opaque so that
     * the stripe background actually paints.
     */
    class OProCellRenderer extends JLabel implements TableCellRenderer {

        private UIAdapterUtil uIAdapterUtil = UIAdapterUtil
                .getInstance();

        public OProCellRenderer() {
            setOpaque(true);
            setFont(uIAdapterUtil
                    .getGlobalFont("DESCRIPTION_FONT"));
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Values must be strings or null, or the cast fails; selection and focus are ignored,
            // so selected rows look like the rest.
            setText((String) value);
            // Even rows, starting with row 0, are SOFT_BLUE and odd rows are WHITE.
            Color bgColor = (row % 2 == 0) ? 
            		uIAdapterUtil.getGlobalColor("SOFT_BLUE") : 
            			uIAdapterUtil.getGlobalColor("WHITE");
            		
            setBackground(bgColor);
            return this;
        }
    }
}
