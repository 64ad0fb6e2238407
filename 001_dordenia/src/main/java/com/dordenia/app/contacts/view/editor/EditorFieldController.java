/*
 * Listens to a template-built form and keeps the end time after the start time. setView stores the
 * table and the name-keyed maps of cells, tds and components, and the other handlers need it to
 * run first. Selection events are passed to ReflectUtil with this object, the event, its source
 * component and the td map. checkStartAndEndTime reads the starttime and endtime editors from the
 * stored component map.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeDelEditor;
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

import java.util.Date;
import java.util.HashMap;

import javax.swing.JComponent;

public class EditorFieldController implements ILayoutTplListener, BlockSelectionListener {

    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;

    @Override
    public void setView(Tabletpl tabletpl, Table table, HashMap<String, Td> tds, HashMap<String, Cell> cells, HashMap<String, JComponent> comps) {
        this.table = table;
        tdMap = tds;
        cellMap = cells;
        compMap = comps;
    }

    @Override
    public void setModel(MainContentModel contentModel) {
    }

    @Override
    public void initCompProperties() {
    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        // Dispatch depends on ReflectUtil, which receives the method name "blockSelectChange", the
        // source component and the td map.
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent) bse.getSource(), tdMap, "blockSelectChange");
    }

    /**
     * Works only when the form has both starttime and endtime fields and both hold dates; in any
     * other case nothing changes.
     */
    public void checkStartAndEndTime(BlockSelectionEvent bse) {
        JComponent startComp = compMap.get("starttime");
        JComponent endComp = compMap.get("endtime");
        if (startComp != null && endComp != null) {
            DateTimeDelEditor startEditor = (DateTimeDelEditor) startComp;
            DateTimeDelEditor endEditor = (DateTimeDelEditor) endComp;
            Object startDate = startEditor.getValue();
            Object endDate = endEditor.getValue();
            if (startDate != null && endDate != null) {
                Date stime = (Date) startDate;
                Date etime = (Date) endDate;
                long diff = OriDate.dateDiff(stime, etime, 5);
                // When OriDate.dateDiff from start to end with unit 5 is below 1, the end is
                // replaced by OriDate.dateAdd(start, 1, 10).
                if (diff < 1) {
                    etime = OriDate.dateAdd(stime, 1, 10);
                    endEditor.setValue(etime);
                }
            }
        }
    }
}
