/*
 * Asks for the person names to export and passes them back through the getReturnValue hook. The
 * panel fires "yes" or "no" as its contents change, which enables or disables the export button.
 * Export passes the trimmed names, and ignore passes an empty string.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ExportPersonNameFrame extends ONormalFrame implements ActionListener {

	private ExportPersonNamePanel panel;

	private boolean needValue;
	private String person;
	private UIAdapterUtil adapter;

	public ExportPersonNameFrame() {
		super("", "OISEditor", true, new boolean[] { true, true, false });
		this.setSize(500, 300);
		this.setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
		this.setIconifiable(false);
		this.setMaximizable(false);
		adapter = UIAdapterUtil.getInstance();

		panel = new ExportPersonNamePanel();
		// Stays disabled until the panel reports at least one non-blank name.
		this.getBtnYes().setEnabled(false);
		this.getBtnYes().setActionCommand("ok");
		this.getBtnYes().addActionListener(this);
		this.getBtnNo().setActionCommand("cancel");
		this.getBtnNo().addActionListener(this);
		panel.addActionListener(this);
		this.setWorkPane(panel);

		setTitle(adapter.getGlobalString("Global_Title_Alert"));
		getBtnYes().setText(adapter.getLocalString("ISEditor_Button_Export"));
		getBtnNo().setText(adapter.getLocalString("ISEditor_Button_Ignore"));
		needValue = false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// "yes" and "no" come from the panel, while "ok" and "cancel" come from the frame's own
		// buttons set up above.
		if (e.getActionCommand().equals("yes")) {
			this.getBtnYes().setEnabled(true);
		} else if (e.getActionCommand().equals("no")) {
			this.getBtnYes().setEnabled(false);
		} else if (e.getActionCommand().equals("ok")) {
			btnOKClick();
		} else if (e.getActionCommand().equals("cancel")) {
			cancel();
		}
	}

	/**
	 * needValue is set before either button path calls this, so both report a value after the
	 * frame closes.
	 */
	public void doDefaultClose() {
		close();
		if (needValue) {
			getReturnValue(person);
		}
	}

	public void btnOKClick() {
		needValue = true;
		person = panel.getText().trim();
		doDefaultClose();
	}

	public void cancel() {
		needValue = true;
		person = "";
		doDefaultClose();
	}

	/**
	 * Subclasses override this to receive the names, or an empty string when the user chose
	 * ignore.
	 */
	public void getReturnValue(String value) {
		// waiting user to override
	}
}
