/*
 * Builds a two-column key/value table that lists an info snippet's properties in the order of its
 * property template's field names. init styles the table and hides its header, then writes one row
 * per field except timeperiod and access; the key is the template title followed by a full-width
 * colon, and the value is formatted according to its runtime type. Semantic values can span
 * several rows, with the title only on the first. handlePercpath swaps the inhertitle and infocat
 * values for names taken from the Percnode, and OProCellRenderer draws the key column
 * right-aligned with alternating row colours.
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

public class OPropertyPanel extends OTablePane {

    private InfoSnippet infoSnippet;
    private Percnode percnode; //pure for fetch name
    private UIAdapterUtil adapter;

    public OPropertyPanel(InfoSnippet infoSnippet, Percnode percnode) {
        this.infoSnippet = infoSnippet;
        this.percnode = percnode;
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);
        // A header height of 0 hides the column titles while leaving the columns in place.
        table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 0));
        table.setModel(new OTableModel(new String[]{
                    adapter.getLocalString("ISEditor_Property_Key"),
                    adapter.getLocalString("ISEditor_Property_Value")
                }, 0));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        // The key column gets its own right-aligned renderer; the value column shares the common
        // cell renderer.
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            if (i == 0) {
                table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(new OProCellRenderer());
            } else {
                table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }
        }
        // The key column never shrinks below 150. The value column's preferred and maximum width
        // are the medium dialog width minus 160; for a dialog width of 600 that is 440.
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(0).setMinWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(LayoutUtil.getMediumDialogWidth()
                - 150 - 10);
        table.getColumnModel().getColumn(1).setMaxWidth(LayoutUtil.getMediumDialogWidth()
                - 150 - 10);
        table.getTableHeader().setReorderingAllowed(false);
        OTableModel model = (OTableModel) table.getModel();
        Propertytpl propertytpl = infoSnippet.getIstemplate().getPropertytpl();
        Property property = infoSnippet.getProperty();
        Object propertyVal = null;
        PropertytplVal propertytplVal = null;
        // Fields are read in template order, and each value is looked up in the property under the
        // same field name.
        for (int k = 0; k < propertytpl.getFieldNames().length; k++) {
            String field = propertytpl.getFieldNames()[k];
            // These two fields produce no row at all.
            if (field.equals("timeperiod") || field.equals("access")) {
                continue;
            }
            propertyVal = property.get(field);
            // The cast expects every template entry to be a PropertytplVal.
            propertytplVal = (PropertytplVal) propertytpl.get(field);
            // A missing value or JSON null still gives a row, with the title and an empty value.
            if (propertyVal == null || propertyVal == JSONObject.NULL) {
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", ""});
                continue;
            }
            if (field.equals("semantic") && (propertyVal instanceof String)) {
                if (propertyVal.toString().isEmpty()) {
                    model.addRow(new Object[]{propertytplVal.getTitle() + "：", ""});
                    continue;
                }
                // A semantic string holds several node paths separated by "}"; each one is
                // resolved to a node for the current time period.
                List<String> parseNodePathList = PercNodeHelper.parseNodePathList(propertyVal.toString(), "}");
                if (parseNodePathList != null && !parseNodePathList.isEmpty()) {
                    for (int i = 0; i < parseNodePathList.size(); i++) {
                        Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(),
                                PercNodeHelper.getSimplePath(parseNodePathList.get(i)), false, false);
                        // An unresolved node adds an empty row only when it is first in the list.
                        // If the first path fails and a later one resolves, that later row has an
                        // empty key, so no row shows the title.
                        if (node == null || node.getSemanticName() == null) {
                            if (i == 0) {
                                model.addRow(new Object[]{propertytplVal.getTitle() + "：", ""});
                            }
                            continue;
                        }
                        String semanticText = node.getSemanticName();
                        // The part after the first dash has its own first segment removed, and the
                        // rest is appended: "a-b-c" becomes "a-b-c-c", "a-b" becomes "a-b-b" and
                        // "a" becomes "a-a".
                        String semantic = semanticText.substring(semanticText.indexOf("-") + 1, semanticText.length());
                        semanticText = semanticText + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                        // Only the first row of a multi-row value carries the title.
                        if (i > 0) {
                            model.addRow(new Object[]{"", semanticText});
                        } else {
                            model.addRow(new Object[]{propertytplVal.getTitle() + "：", semanticText});
                        }
                    }
                } else {
                    model.addRow(new Object[]{propertytplVal.getTitle() + "：", ""});
                }
                continue;
            }
            // The value's runtime type picks the format: Date through OISEditorTool.format, Long
            // as a file size, Integer as plain digits, Boolean as a localized true or false word.
            if (propertyVal instanceof Date) {
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", OISEditorTool.format((Date) propertyVal)});
            } else if (propertyVal instanceof Long) {
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", OFileTool.longToFileSize((Long) propertyVal)});
            } else if (propertyVal instanceof Integer) {
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", String.valueOf((Integer) propertyVal)});
            } else if (propertyVal instanceof Boolean) {
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", (Boolean) propertyVal ? adapter.getLocalString("ISEditor_Button_True") : adapter.getLocalString("ISEditor_Button_False")});
            } else if (propertyVal instanceof JSONArray) {
                // Array form of semantic: null or empty items are skipped and the other items get
                // the same suffix rule as above. titled makes sure the title appears once, and
                // adds an empty titled row if no item was shown.
                if (field.equals("semantic")) {
                    JSONArray jsonsem = (JSONArray) propertyVal;
                    ArrayList<String> list = jsonsem.getList();
                    boolean titled = false;
                    for (int i = 0; i < list.size(); i++) {
                        String item = list.get(i);
                        if (item == null || item.isEmpty()) {
                            continue;
                        }
                        String semantic = item.substring(item.indexOf("-") + 1, item.length());
                        item = item + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                        if (titled) {
                            model.addRow(new Object[]{"", item});
                        } else {
                            model.addRow(new Object[]{propertytplVal.getTitle() + "：", item});
                            titled = true;
                        }
                    }
                    if (!titled) {
                        model.addRow(new Object[]{propertytplVal.getTitle() + "：", ""});
                    }
                } else {
                    // Other arrays are joined with ASCII commas, so ["x", "y"] becomes "x,y".
                    StringBuilder ret = new StringBuilder();
                    JSONArray jsonsem = (JSONArray) propertyVal;
                    ArrayList<String> list = jsonsem.getList();
                    for (int i = 0; i < list.size(); i++) {
                        String item = list.get(i);
                        ret.append(item);
                        if (i < list.size() - 1) {
                            ret.append(",");
                        }
                    }
                    model.addRow(new Object[]{propertytplVal.getTitle() + "：", ret.toString()});
                }
            } else {
                // Any value type not handled above must be a String here, otherwise the cast
                // throws ClassCastException.
                String pro = (String) propertyVal;
                // ASCII commas inside text values are replaced with full-width commas before
                // display.
                pro = pro.replaceAll(",", "，");
                model.addRow(new Object[]{propertytplVal.getTitle() + "：", handlePercpath(field, pro)});
            }

        }
    }

    /**
     * A null value gives "". For inhertitle and infocat the name comes from percnode and the
     * passed value is ignored; without a percnode, or for any other field, the value's text is
     * returned.
     */
    private String handlePercpath(String fieldname, Object value) {
        if (value == null) {
            return "";
        }
        if ("inhertitle".equals(fieldname)) {
            if (percnode != null) {
                return percnode.getInhertitleName();
            }
        } else if ("infocat".equals(fieldname)) {
            if (percnode != null) {
                return percnode.getInfocatName();
            }
        }
        return value.toString();
    }

    /**
     * Renders key-column cells as opaque, right-aligned labels in the description font.
     */
    class OProCellRenderer extends JLabel implements TableCellRenderer {

        private UIAdapterUtil uIAdapterUtil;

        public OProCellRenderer() {
            uIAdapterUtil = UIAdapterUtil.getInstance();
            setOpaque(true);
            setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            setHorizontalAlignment(RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Key cells always hold Strings (a title or ""), so the cast holds for this column.
            setText((String) value);
            Color bgColor;
            // Even rows are white and odd rows soft blue; selection and focus do not change the
            // look.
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
