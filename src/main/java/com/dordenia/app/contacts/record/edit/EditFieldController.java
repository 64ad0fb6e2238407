/*
 * Answers layout-template and block-selection events for the record edit form, using the component
 * and td maps that setView stores. setView must run before any event, since the handlers read
 * those maps. blockSelectChange forwards each event through ReflectUtil.invokeMethod along with
 * its source component and the td map. selectEventtime rewrites the passdays field from the
 * eventtime date: the field is empty when there is no date, and it shows a passed-days tip when
 * the date lies at least one day in the past.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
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

public class EditFieldController implements ILayoutTplListener, BlockSelectionListener {

    private HashMap<String, JComponent> compMap;
    private HashMap<String, Cell> cellMap;
    private HashMap<String, Td> tdMap;
    private Table table;

    @Override
    public void setView(Tabletpl tbltpl, Table table, HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap, HashMap<String, JComponent> compMap) {
        this.table = table;
        this.tdMap = tdMap;
        this.cellMap = cellMap;
        this.compMap = compMap;
    }

    @Override
    public void setModel(MainContentModel mcm) {

    }

    @Override
    public void initCompProperties() {

    }

    @Override
    public void blockSelectChange(BlockSelectionEvent bse) {
        ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent) bse.getSource(), tdMap, "blockSelectChange");
    }

    /**
     * The method returns early when either field is missing from the form or passdays is hidden,
     * and leaves the field unchanged in those cases.
     */
    public void selectEventtime(BlockSelectionEvent bse) {
        JComponent eventtimeComp = compMap.get("eventtime");
        JComponent passdaysComp = compMap.get("passdays");
        if (eventtimeComp == null || passdaysComp == null) {
            return;
        }
        if (!passdaysComp.isVisible()) {
            return;
        }
        DateTimeEditor dateEditor = (DateTimeEditor) eventtimeComp;
        Object eventtime = dateEditor.getValue();
        // With no event time the text is cleared, so a stale day count is not left behind.
        if (eventtime == null) {
            ((CommonEditor) passdaysComp).setValue("");
            return;
        }
        Date date = (Date) eventtime;
        String showDate = "";
        Date now = new Date();
        // Future dates, and past dates where the day count comes out as 0, keep showDate empty,
        // which clears the field. For example, a date three days ago formats the tip with 3.
        if (date.before(now)) {
            int days = OriDate.dateDiffByPureDay(date, now);
            if (days > 0) {
                showDate += String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_Record_Tip_InitialPassedDays"), days);
            }
        }
        CommonEditor editor = (CommonEditor) passdaysComp;
        editor.setValue(showDate);
    }
}
