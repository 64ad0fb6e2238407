/*
 * Wraps one RecordEntityDetailPane in a single-cell layout, offset below the toolbar, and forwards
 * loadData to it.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.common.comp.EntityDetailPaneLayoutCallback;

import net.miginfocom.swing.MigLayout;

public class RecordDetailPane extends BaseDetailPane {

    private RecordEntityDetailPane entityDetailPane;

    public RecordDetailPane() {
        entityDetailPane = new RecordEntityDetailPane();
        //添加MigLayout的布局回调
        MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[100%,top]");
        // The callback gets both the inner pane and this container.
        migLayout.addLayoutCallback(new EntityDetailPaneLayoutCallback(entityDetailPane, this));
        setLayout(migLayout);
        // Clears the toolbar plus one spacing unit, for example 4 + 30 = 34 px.
        int gapTop = space + toolbarHeight;
        add(entityDetailPane, "cell 0 0,growx,gapleft " + 3 * space + ",gapright " + 3 * space + ",gaptop " + gapTop + ",gapbottom " + 2 * space);
    }

    @Override
    public void loadData(Object data) {
        entityDetailPane.loadEntityData(data);
    }
}
