/*
 * Shows an information-type confirmation frame with an alert message and adds a help button to its
 * function pane; clicking it opens a help frame, created once in init and reused, and locks it to
 * the button's parent frame.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CsvMatchAlertFrame extends OConfirmFrame {
	private OButtonEx showHelp;
	private ShowHelpFrame showHelpFrame;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public CsvMatchAlertFrame(String title, String frameClass, String alertMsg) {
		super(title, frameClass, alertMsg, OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, false});

		init();
	}

	private void init() {

		showHelp = new OButtonEx(adapter.getLocalString("Pips_ImportContact_ShowHelp"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		showHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help frame is read through its getter at click time; the field is assigned a
				// few lines later in init, which finishes before any click can happen.
				getShowHelpFrame().open();
				getShowHelpFrame().lockFrame(FrameUtil.getParentFrame(showHelp));
			}
		});
		showHelpFrame = new ShowHelpFrame(adapter.getLocalString("Pips_ImportContact_ShowHelp"), getFrameClass());

		getFuncpane().add(showHelp);
	}

	@Override
	protected void layoutComponents() {

		int showHelpW = adapter.getButtonW("FUNCTION", showHelp.getFont(), showHelp.getText());
		// Centers the button vertically in the bottom strip: with a bottom height of 40 and a
		// button height of 24 the offset is 8.
		int btnoffsety = (getBottomh() - getButtonh()) / 2;
		showHelp.setBounds(2 * getSpace(), btnoffsety, showHelpW, getButtonh());

		super.layoutComponents();
	}

	public ShowHelpFrame getShowHelpFrame() {
		return showHelpFrame;
	}
}
