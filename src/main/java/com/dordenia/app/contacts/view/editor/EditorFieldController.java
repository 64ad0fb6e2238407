/*
 * Connects the field components of a contact editor's layout template to event handling. setView
 * stores the table and the maps of tds, cells and components, and the handlers later use those
 * maps. Block-selection events, and property events named "textChange", are passed to
 * ReflectUtil.invokeMethod together with their source component and the td map. The public
 * handlers adjust an end time that is too close to the start time, and attach or drop a looked-up
 * id on phone-number entries of multi-value editors.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeDelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import java.util.Calendar;

/**
 * <p>
 * 编辑器上的字段组件事件绑定类
 */
public class EditorFieldController implements ILayoutTplListener, BlockSelectionListener, PropertyChangeListener {

    /**
     * Component map filled by setView; handlers look fields up by name, such as "starttime" and
     * "endtime". Until setView runs, it is null.
     */
    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;

    @Override
    public void setView(Tabletpl tbltpl, Table table, HashMap<String, Td> tds, HashMap<String, Cell> cells, HashMap<String, JComponent> comps) {
        this.table = table;
        this.tdMap = tds;
        this.cellMap = cells;
        this.compMap = comps;
    }

    @Override
    public void setModel(MainContentModel model) {

    }

    @Override
    public void initCompProperties() {

    }

    @Override
    public void blockSelectChange(BlockSelectionEvent event) {
        // The source is cast to JComponent, so this expects events fired by Swing components.
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, event, (JComponent) event.getSource(), tdMap, "blockSelectChange");
    }

    public void checkStartAndEndTime(BlockSelectionEvent event) {
        //检测结束时间与开始时间的间隔，不足1时按开始时间重新设置结束时间
        JComponent startComp, endComp;
        startComp = compMap.get("starttime");
        endComp = compMap.get("endtime");
        if (startComp != null && endComp != null) {
            DateTimeDelEditor startEditor = (DateTimeDelEditor) startComp;
            DateTimeDelEditor endEditor = (DateTimeDelEditor) endComp;

            Object startDate = startEditor.getValue();
            Object endDate = endEditor.getValue();
            if (startDate != null && endDate != null) {
                Date stime = (Date) startDate;
                Date etime = (Date) endDate;
                // Measures the gap in day units. Example: a start and end on the same day give 0,
                // so the end becomes the start date ten years later.
                long diff = OriDate.dateDiff(stime, etime, Calendar.DATE);
                if (diff < 1) {
                    etime = OriDate.dateAdd(stime, Calendar.YEAR, 10);
                    endEditor.setValue(etime);
                }

            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // All other property names are ignored before any dispatch.
        if (!propertyName.equals("textChange"))
            return;
        ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, event, (JComponent) event.getSource(), tdMap, "propertyChange");
    }

    public void autoResize(PropertyChangeEvent event) {
    }

    /**
     * For a multi-value editor, the event's new value is an index into its "values" list. A mobile
     * number with a locally known id gets that id stored under "lazy" and written back. Without a
     * local id, the cloud lookup is started instead. A non-mobile entry that still has "lazy"
     * loses both "lazy" and "lazyLabel".
     */
    public void loadLazy(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        if (!propertyName.equals("textChange")) {
            return;
        } else if (event.getSource() instanceof OMultipleEditor) {
            OMultipleEditor multipleEditor = (OMultipleEditor) event.getSource();
            Map<String, Object> kvs = (Map<String, Object>) multipleEditor.getValue();
            List<Map<String, String>> values = (List<Map<String, String>>) kvs.get("values");
            Map<String, String> value = values.get((Integer) event.getNewValue());
            if (ContactsDataUtil.isMobileNum(value.get("value"))) {
                String cydowid = ContactsProcessor.getDordeniaIdByPhone(value.get("value"), false);
                if (cydowid == null || cydowid.isEmpty()) {
                    ContactsEditorUtil.getDordeniaIdFromCloud(value.get("value"));
                } else {
                    value.put("lazy", cydowid);
                    // The modified map is set back so the editor shows the added id.
                    multipleEditor.setValue(kvs);
                }
            } else if (value.get("lazy") != null) {
                value.remove("lazy");
                value.remove("lazyLabel");
                multipleEditor.setValue(kvs);
            }
        }
    }
}
