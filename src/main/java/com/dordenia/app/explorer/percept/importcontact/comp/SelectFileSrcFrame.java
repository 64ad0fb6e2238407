/*
 * Lets the user pick the source of a contact file from a combo box and turns the choice into a
 * short domain string, read later through getSelectSrc. The Yes, No and Close buttons all route
 * through actionPerformed by action command; Yes records okClicked and closes, while No also
 * interrupts a worker thread registered with setThread. A waiting panel can replace the form: when
 * it is visible, layout fills the work pane with it instead of placing the label, combo and help
 * button. The help button opens a help frame that is built once and reused.
 */
package com.dordenia.app.explorer.percept.importcontact.comp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

public class SelectFileSrcFrame extends ONormalFrame implements ActionListener {
	private JLabel contentText;
	private OComboBox chooseFileSrc;
	private OButtonEx showHelp;
	private ShowHelpFrame showHelpFrame;
	private String selectSrc;
	private boolean okClicked = false;
	private OWaiting waiting;
	private Thread thread;
	private boolean threadIsStop;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public SelectFileSrcFrame(String title, String frameClass) {
		super(title, frameClass, true, new boolean[]{true, true, false});
		init();
	}

	private void init() {
		setIconifiable(false);
		setMaximizable(false);
		// 等待面板
		waiting = new OWaiting("");
		waiting.setVisible(false);

		contentText = new JLabel(adapter.getLocalString("Pips_ImportContact_ChooseFileSrc"));
		contentText.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		chooseFileSrc = new OComboBox();

		// The first five entries are a prefix joined to a localized word; changeSelectSrc relies
		// on those prefixes appearing in the item text, so renaming an entry changes which domain
		// string it yields.
		String[] srcs = new String[]{"163" + adapter.getLocalString("Pips_ImportContact_Email"),
				"QQ" + adapter.getLocalString("Pips_ImportContact_Email"),
				"126" + adapter.getLocalString("Pips_ImportContact_Email"),
				"tom" + adapter.getLocalString("Pips_ImportContact_Email"),
				"Dordenia" + adapter.getLocalString("Pips_ImportContact_Email"),
				adapter.getLocalString("Pips_ImportContact_Other")};

		for (int i = 0; i < srcs.length; i++) {
			String src = srcs[i];
			chooseFileSrc.addItem(src);
		}

		// 默认选择如下文件
		selectSrc = "163.com";

		chooseFileSrc.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// A selection change also fires a DESELECTED event for the old item; without this
				// return the old item could overwrite selectSrc.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					return;
				}
				String selectItem = (String) e.getItem();
				changeSelectSrc(selectItem);
			}
		});

		showHelp = new OButtonEx(adapter.getLocalString("Pips_ImportContact_ShowHelp"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

		showHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getShowHelpFrame().open();
				getShowHelpFrame().lockFrame(FrameUtil.getParentFrame(getShowHelp()));
			}
		});

		showHelpFrame = new ShowHelpFrame(adapter.getLocalString("Pips_ImportContact_ShowHelp"), getFrameClass());

		// Each button may be absent, so each is guarded; a present button gets a command string
		// that actionPerformed dispatches on.
		if (getBtnYes() != null) {
			getBtnYes().setActionCommand("CONFIRM_YES");
			getBtnYes().addActionListener(this);
		}
		if (getBtnNo() != null) {
			getBtnNo().setActionCommand("CONFIRM_NO");
			getBtnNo().addActionListener(this);
		}
		if (getBtnClose() != null) {
			getBtnClose().setActionCommand("CONFIRM_CLOSE");
			getBtnClose().addActionListener(this);
		}

		// With a null layout, layoutComponents places every work pane child by absolute bounds.
		getWorkpane().setLayout(null);

		getWorkpane().add(waiting);
		getWorkpane().add(contentText);
		getWorkpane().add(chooseFileSrc);

		getFuncpane().add(showHelp);
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		if (!waiting.isVisible()) {
			FontMetrics ft = contentText.getFontMetrics(contentText.getFont());
			// Subtracts the width of an empty html tag pair so label text wrapped in those tags is
			// measured by roughly its visible part.
			int contentTextWidth = ft.stringWidth(contentText.getText())
					- ft.stringWidth("<html>" + "</html>");

			contentText.setBounds(3 * getSpace(), 10 * getSpace(),
					contentTextWidth + getSpace(), 8 * getSpace());
			// The combo's x uses the label width just set: with space 2 the label spans 6 to
			// width+8 and the combo starts at width+14, a gap of three spaces.
			chooseFileSrc.setBounds(contentText.getWidth() + 6 * getSpace(), 10 * getSpace(), 32 * getSpace(), 8 * getSpace());

			int showHelpW = adapter.getButtonW("FUNCTION", showHelp.getFont(),
					showHelp.getText());
			int btnoffsety = (getBottomh() - getButtonh()) / 2;
			showHelp.setBounds(2 * getSpace(), btnoffsety, showHelpW, getButtonh());
		} else {
			// Only the waiting panel is resized here; the other children keep their last bounds
			// underneath it.
			waiting.setBounds(0, 0, getWorkpane().getWidth(), getWorkpane()
					.getHeight());
		}
		revalidate();
	}

	private void changeSelectSrc(String seletItem) {
		// The first matching substring wins, checked in list order; an item matching none of the
		// five prefixes yields "other".
		if (seletItem.contains("163")) {
			selectSrc = "163.com";
		} else if (seletItem.contains("QQ")) {
			selectSrc = "qq.com";
		} else if (seletItem.contains("126")) {
			selectSrc = "126.com";
		} else if (seletItem.contains("tom")) {
			selectSrc = "tom.com";
		} else if (seletItem.contains("Dordenia")) {
			selectSrc = "dordenia.com";
		} else {
			selectSrc = "other";
		}
	}

	public void btnOkClick() {
		close();
	}

	public void btnNoClick() {
		try {
			// Records that the worker given through setThread should stop, interrupts it, then
			// closes. Exceptions are only logged.
			if (getThread() != null) {
				// threadIsStop stays true afterwards; only setThreadIsStop clears it.
				threadIsStop = true;
				getThread().interrupt();
				close();
			} else {
				close();
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Close leaves okClicked untouched, so after a close it still holds its previous value,
		// false unless Yes was pressed earlier.
		if (command.equals("CONFIRM_YES")) {
			okClicked = true;
			btnOkClick();
		} else if (command.equals("CONFIRM_NO")) {
			okClicked = false;
			btnNoClick();
		} else if (command.equals("CONFIRM_CLOSE")) {
			close();
		}
	}

	public String getSelectSrc() {
		return selectSrc;
	}

	public ShowHelpFrame getShowHelpFrame() {
		return showHelpFrame;
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	public OWaiting getWaiting() {
		return waiting;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isThreadIsStop() {
		return threadIsStop;
	}

	public void setThreadIsStop(boolean threadIsStop) {
		this.threadIsStop = threadIsStop;
	}

	public OButtonEx getShowHelp() {
		return showHelp;
	}

	public void setShowHelp(OButtonEx showHelp) {
		this.showHelp = showHelp;
	}
}
