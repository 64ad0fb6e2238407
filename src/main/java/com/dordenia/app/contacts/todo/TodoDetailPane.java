package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.common.comp.EntityDetailPaneLayoutCallback;

import net.miginfocom.swing.MigLayout;

public class TodoDetailPane extends BaseDetailPane {
	private TodoEntityDetailPane entityDetailPane ;

	public TodoDetailPane() {
		super();
		
		entityDetailPane = new TodoEntityDetailPane();

		MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[100%,top]");
		migLayout.addLayoutCallback(new EntityDetailPaneLayoutCallback(
				entityDetailPane, this));
		setLayout(migLayout);

		// The top gap clears the toolbar: with space 5 and toolbarHeight 30 the pane sits 35 down,
		// 15 in from each side and 10 above the bottom.
		int gapTop = space + toolbarHeight;
		add(entityDetailPane, "cell 0 0,growx,gapleft " + 3 * space
				+ ",gapright " + 3 * space + ",gaptop " + gapTop + ",gapbottom "
				+ 2 * space);

	}

	@Override
	public void loadData(Object data) {
		entityDetailPane.loadEntityData(data);
	}

}
