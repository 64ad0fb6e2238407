/*
 * Builds a Swing share form where the user enters recipients in a contact editor and adds a note,
 * above a row of three buttons. The contact editor works in cloud-account or email mode, chosen by
 * the model's cloud flag. The form, two hidden overlay panels and an error label sit in a layered
 * pane. The custom layout manager sizes that pane to this panel, stores the size in the shared
 * ShareModel and reruns calParameters to place everything. getValue validates the contacts and,
 * only on success, copies them and the note into the model, while changeRrrorTip keeps an inline
 * format warning in step with the editor.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.PersonDataLoader;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class SharePanel extends BasePanel {
	private static final Logger logger = OriLog.getLogger(SharePanel.class
			.getName());

	/**
	 * Supplies the work-panel size, spacing, component height and cloud flag that layout and
	 * messages read, and receives the validated contacts and note.
	 */
	private ShareModel model;
	private JLayeredPane layeredPane;

	private JLabel labelTip;
	private OContactEditor contactEditor;
	private JLabel labelNote;
	private OTextArea textarea;

	/**
	 * Holds the form widgets and the buttons at the default layer, with absolute positions set by
	 * calParameters.
	 */
	private JPanel panelMain;
	private JLabel error;
	private Font bodyFont;
	private OWaiting waitingPanel;
	private SharedTipPanel sharedTipPanel;
	private UIAdapterUtil adapter;
	private OButtonEx btnOk, btnCancel, btnClose;
	private JPanel line;
	private JLabel labelErrorTip;
	private ImageIcon imageErr;

	/**
	 * Lays out only the layered pane, because the add and remove hooks ignore components; the
	 * separator added straight to this panel keeps whatever bounds calParameters gives it.
	 */
	public class LayoutHandler implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return null;
		}

		@Override
		public void layoutContainer(Container parent) {
			layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			// Writing the new size back into the model is what makes calParameters follow resizes,
			// since it reads every dimension from the model.
			getModel().setWidthWorkPanel(parent.getWidth());
			getModel().setHeightWorkPanel(parent.getHeight());

			calParameters();
			revalidate();
			repaint();
		}

	}

	public SharePanel(ShareModel model) {
		this.model = model;
		// Initial contacts are added only after init, once the editor's mode, data loader and
		// change listener are in place.
		init();

		contactEditor.addValue(model.getListContactItemInit());
	}

	private void init() {
		// calParameters must follow initComponents because it reads the buttons' default sizes and
		// sets bounds on every widget; addComponents then only puts them into containers.
		initComponents();
		calParameters();
		addComponents();
	}

	public void initComponents() {
		adapter = UIAdapterUtil.getInstance();
		setLayout(new LayoutHandler());
		setOpaque(false);
		setBackground(adapter.getGlobalColor("WHITE"));

		layeredPane = new JLayeredPane();
		layeredPane.setLayout(null);
		layeredPane.setVisible(true);
		layeredPane.setOpaque(false);

		waitingPanel = new OWaiting("");
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());
		waitingPanel.setVisible(false);

		sharedTipPanel = new SharedTipPanel();
		sharedTipPanel.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());
		sharedTipPanel.setVisible(false);

		// Both overlays start hidden; at layer 350 the tip panel sits above the waiting panel at
		// 300 and the form at the default layer.
		layeredPane.add(waitingPanel, new Integer(300));
		layeredPane.add(sharedTipPanel, new Integer(350));

		add(layeredPane);

		bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		panelMain = new JPanel();
		panelMain.setLayout(null);
		panelMain.setOpaque(false);

		error = new JLabel();
		error.setVisible(false);
		error.setHorizontalAlignment(SwingConstants.CENTER);
		error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

		labelTip = new JLabel();
		labelTip.setFont(bodyFont);

		contactEditor = new OContactEditor();

		PersonDataLoader dataloader = new PersonDataLoader();
		// The cloud flag sets one mode on both the editor model and its loader, plus the matching
		// prompt; getValue and changeRrrorTip read the same flag to word their messages.
		if (model.isIsDordeniaCloudType()) {
			contactEditor.getModel().setContactEditorMode(
					OContactEditorMode.ACCOUNT_CYDOWCLOUD);
			dataloader.setContactEditorMode(OContactEditorMode.ACCOUNT_CYDOWCLOUD);
			labelTip.setText(adapter
					.getLocalString("TimeFlow_Share_Label_ContactDordenia"));
		} else {
			contactEditor.getModel().setContactEditorMode(
					OContactEditorMode.ACCOUNT_EMAIL);
			dataloader.setContactEditorMode(OContactEditorMode.ACCOUNT_EMAIL);
			labelTip.setText(adapter
					.getLocalString("TimeFlow_Share_Label_ContactEmail"));
		}
		
		contactEditor.setDataLoaderDefault(dataloader);
		
		contactEditor.addOContactEditorChangeListener(new OContactEditorChangeListener() {
			@Override
			public void contactEditorChanged(OContactEditorChangeEvent event) {
				// 事件类型 3 时不刷新错误提示
				if (event.getType() != 3) {
					// Rechecks every contact, not just the changed one, so the tip reflects the
					// whole list.
					changeRrrorTip();
				}
			}
		});

		
		// This icon is shown beside labelErrorTip only while some contact fails its format check.
		imageErr = new ImageIcon(adapter.getLocalImage("/timeflow/content/editor/input_error_small.png"));
		labelErrorTip = new JLabel();
		labelErrorTip.setFont(adapter.getGlobalFont("SMALL_FONT"));
		labelErrorTip.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		
		
		labelNote = new JLabel(
				adapter.getLocalString("TimeFlow_Share_Label_TextArea"));
		labelNote.setFont(bodyFont);

		textarea = new OTextArea();
		
		line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter
				.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		// The separator goes onto this panel directly rather than into the layered pane, yet
		// calParameters still positions it.
		add(line);

		btnOk = new OButtonEx(
				adapter.getLocalString("TimeFlow_Share_Btn_Last"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

		btnCancel = new OButtonEx(
				adapter.getLocalString("TimeFlow_Share_Btn_Share"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		
		btnClose = new OButtonEx(
				adapter.getLocalString("TimeFlow_Share_Btn_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
	}

	public void addComponents() {
		panelMain.add(contactEditor);
		panelMain.add(labelTip);
		panelMain.add(labelErrorTip);
		panelMain.add(labelNote);
		panelMain.add(textarea);

		panelMain.add(btnOk);
		panelMain.add(btnCancel);
		panelMain.add(btnClose);

		// POPUP_LAYER keeps the error label painted above the form fields.
		layeredPane.add(panelMain, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(error, JLayeredPane.POPUP_LAYER);
	}

	public void calParameters() {
		panelMain.setBounds(0, 0, model.getWidthWorkPanel(),
				model.getHeightWorkPanel());

		// Content is inset four spacing units on each side. With space 10, width 500 and
		// heightComp 30, tipW is 420, offsetx is 40 and labelTip sits at y 20.
		int tipW = model.getWidthWorkPanel() - model.getSpace() * 8;
		int offsetx = model.getSpace() * 4;
		int offsety = model.getSpace() * 2;

		labelTip.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		
		// getHeight returns the size setBounds just gave, so the stack advances by real heights:
		// editor at y 60, then error tip at 95 with height 30/3*2 = 20 by integer division, then
		// note label at 120.
		offsety += model.getSpace();
		offsety += labelTip.getHeight();
		
		contactEditor.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		
		offsety += contactEditor.getHeight();
		offsety += model.getSpace()/2;
		labelErrorTip.setBounds(offsetx, offsety, tipW, model.getHeightComp()/3*2);
		
		offsety += labelErrorTip.getHeight();
		offsety += model.getSpace()/2;
		labelNote.setBounds(offsetx, offsety, tipW, model.getHeightComp());
		
		// Steps past the note label using the editor's height, which is the same heightComp, so in
		// the example the textarea starts at y 160.
		offsety += contactEditor.getHeight();
		offsety += model.getSpace();
		
		// The textarea takes the leftover height, so after the 3*space step the line lands at
		// height - buttonHeight - 4*space, which is 2*space above the button row at height -
		// buttonHeight - 2*space.
		int textareaH = model.getHeightWorkPanel() - offsety
				- btnOk.getDefaultSize().height - model.getSpace() * 7;
		textarea.setBounds(offsetx, offsety, tipW, textareaH);
		
		offsety += textarea.getHeight();
		offsety += model.getSpace() * 3;
		line.setBounds(0, offsety, model.getWidthWorkPanel(), 1);

		// The overlays end 4 spacing units above the bottom edge of the button row's slot, leaving
		// the buttons uncovered.
		waitingPanel.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
						- 4 * model.getSpace());

		sharedTipPanel.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - btnCancel.getDefaultSize().height
						- 4 * model.getSpace());

		error.setBounds(
				0,
				0,
				model.getWidthWorkPanel(),
				(int) (model.getHeightWorkPanel()
						- btnCancel.getDefaultSize().getHeight() - 2 * model
						.getSpace()));

		// Buttons are right-aligned with 2*space gaps; with width 500, space 10 and default width
		// 80 their x values are 200, 300 and 400. btnClose uses btnCancel's default size.
		btnOk.setBounds(model.getWidthWorkPanel() - btnOk.getDefaultSize().width * 3
				- 6 * model.getSpace(), model.getHeightWorkPanel()
				- btnOk.getDefaultSize().height - 2 * model.getSpace(),
				btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
		
		btnCancel.setBounds(
				model.getWidthWorkPanel() - btnCancel.getDefaultSize().width * 2
						- 4 * model.getSpace(), model.getHeightWorkPanel()
						- btnOk.getDefaultSize().height - 2 * model.getSpace(),
				btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height);
		
		btnClose.setBounds(
				model.getWidthWorkPanel() - btnCancel.getDefaultSize().width
						- 2 * model.getSpace(), model.getHeightWorkPanel()
						- btnOk.getDefaultSize().height - 2 * model.getSpace(),
				btnCancel.getDefaultSize().width,
				btnCancel.getDefaultSize().height);
	}

	// 验证数据是否合格
	public boolean getValue() {

		// Rejects an empty list, then any item whose format check fails, each with an alert worded
		// for IDs or emails. The model is written only after both checks pass, so a failed call
		// leaves the earlier contacts and note untouched.
		List<OContactItem> items = contactEditor.getAllContactItems();
		if (items.size() < 1) {
			if (model.isIsDordeniaCloudType())
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("TimeFlow_Share_Tip_IDNotNull"));
			else
				OISEditorTool.showAlertFrame(this, adapter
						.getLocalString("TimeFlow_Share_Tip_EmailNotNull"));

			return false;
		}

		for (OContactItem item : items) {
			if (item.isFormatCheck() == false) {

				if (model.isIsDordeniaCloudType())
					OISEditorTool.showAlertFrame(this, adapter
							.getLocalString("TimeFlow_Share_Tip_ContactFormatErrID"));
				else
					OISEditorTool.showAlertFrame(this, adapter
							.getLocalString("TimeFlow_Share_Tip_ContactFormatErrEmail"));

				return false;
			}
		}

		// The model's list is cleared and refilled in place rather than replaced, so any holder of
		// that list sees the new contents.
		model.getListContact().clear();
		for (OContactItem item : items) {
			model.getListContact().add(item);
		}
		model.setShareNote(textarea.getText());
		return true;
	}

	
	/**
	 * Stops at the first item failing its format check; one such item shows the icon and an email
	 * or cloud-ID message, while none clears both text and icon.
	 */
	public void changeRrrorTip(){
		List<OContactItem> items = contactEditor.getAllContactItems();
		boolean hasError = false;
		for (OContactItem item : items) {
			if (item.isFormatCheck()==false) {
				hasError = true;
				break;
			}
		}
		
		if (hasError) {
			labelErrorTip.setIcon(imageErr);
			if(!model.isIsDordeniaCloudType())
				labelErrorTip.setText(adapter.getLocalString("TimeFlow_Share_Label_Tip_Email_InvalidCode"));
			else
				labelErrorTip.setText(adapter.getLocalString("TimeFlow_Share_Label_Tip_Dordenia_InvalidCode"));
		}else {
			labelErrorTip.setText("");
			labelErrorTip.setIcon(null);
		}
		
		// Revalidate and repaint so the new text and icon show at once.
		labelErrorTip.revalidate();
		labelErrorTip.repaint();

	}
	
	public ShareModel getModel() {
		return model;
	}

	public void setModel(ShareModel model) {
		this.model = model;
	}

	public OWaiting getWaitingPanel() {
		return waitingPanel;
	}

	public void setWaitingPanel(OWaiting waitingPanel) {
		this.waitingPanel = waitingPanel;
	}

	public OButtonEx getBtnOk() {
		return btnOk;
	}

	public OButtonEx getBtnCancel() {
		return btnCancel;
	}

	public OButtonEx getBtnClose() {
		return btnClose;
	}

	public JLabel getError() {
		return error;
	}

	public SharedTipPanel getSharedTipPanel() {
		return sharedTipPanel;
	}

	/**
	 * A result overlay showing an ok or warning icon beside success and failure text, fitted to
	 * the outer panel's current width.
	 */
	public class SharedTipPanel extends JPanel {
		private JLabel icon, sucContent, failContent;
		private String sucTip, failTip;
		private int space;

		public SharedTipPanel() {
			setOpaque(true);
			setBackground(Color.WHITE);

			space = adapter.getGlobalBaseSize("SPACING");
			// Columns are an 8*space margin, the icon column, a 2*space gap, a growing text column
			// and another 8*space margin; with space 10 the column spec is
			// 80[left]20[left,grow]80.
			setLayout(new MigLayout("insets 0", (8 * space + "[left]" + 2
					* space + "[left,grow]" + 8 * space), "[center,grow]"));

			icon = new JLabel();
			icon.setIcon(new ImageIcon(adapter
					.getGlobalImage("/basic/dialog/ok.png")));
			add(icon, "cell 0 0,growy");

			sucContent = new JLabel();

			sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

			failContent = new JLabel();
			failContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

			sucTip = adapter
					.getLocalString("TimeFlow_Share_Tip_Suc");

			failTip = adapter
					.getLocalString("TimeFlow_Share_Tip_Fail");
		}

		public void setTipText(String sucText, String failText) {

			// Either text may be null or empty and is then left out; when both are empty the label
			// holds only the html tags and the ok icon shows.
			int length = SharePanel.this.getWidth();

			String sucRealText = "", failRealText = "";

			if (sucText != null && !sucText.isEmpty()) {
				// The width left for the inserted text is the outer panel width minus the 18
				// spacing units of margins and gap, the template's own width and the icon width.
				// OPaintTool.fetchReadStringInArea fits the text to that width before
				// String.format places it in the localized template.
				int showLen = length - 18 * space
						- sucContent.getFontMetrics(sucContent.getFont()).stringWidth(sucTip)
						- icon.getWidth();

				sucRealText = String.format(sucTip, OPaintTool
						.fetchReadStringInArea(sucText, showLen,
								sucContent.getFontMetrics(sucContent.getFont())));

			}

			if (failText != null && !failText.isEmpty()) {
				int showLen = length - 18 * space
						- failContent.getFontMetrics(failContent.getFont()).stringWidth(failTip)
						- icon.getWidth();

				failRealText = String.format(failTip, OPaintTool
						.fetchReadStringInArea(failText, showLen,
								failContent.getFontMetrics(failContent.getFont())));
				// A failure message switches the icon to warning; otherwise the ok icon is shown.
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			} else {
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
			}

			StringBuilder realText = new StringBuilder();
			realText.append("<html>").append(sucRealText);

			// A line break is added only between two non-empty parts.
			if (!sucRealText.isEmpty() && !failRealText.isEmpty())
				realText.append("<br>");

			realText.append(failRealText).append("</html>");

			sucContent.setText(realText.toString());

			// One label carries both messages as HTML; adding it again on later calls works
			// because Swing first removes a component from its current parent.
			add(sucContent, "cell 1 0,growy");
		}
	}
}
