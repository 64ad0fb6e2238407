/*
 * Settings page where the user picks which explorer shortcuts sit under a parent node and saves
 * the choice. It shows a title, a PipsSetNodeShortcutPane (first for node "2"), a divider, a tip
 * and a Save button, all placed by the inner layout manager. The Save button follows the pane's
 * "selectStateChanged" property events. Pressing it checks the selection again, runs a count
 * check, then saves on a SwingWorker behind a waiting glass pane. Action commands holding
 * "NODEID_", and explorer events of type 6, rebuild the pane, replacing the shared curPanel and
 * waitComp.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.LifeDomainItem;
import com.dordenia.app.explorer.percept.setting.model.NodeShortcutSettingPageModel;
import com.dordenia.app.explorer.percept.shortcut.ExplorerShortcutSupport;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class NodeShortcutSettingPage extends OSettingBasePane implements ActionListener, ItemSelectionListener,
		PropertyChangeListener, ExplorerListener {

	/**
	 * The shortcut pane now on screen; resetCurPanel replaces it, so listeners must be added again
	 * to each new instance.
	 */
	private PipsSetNodeShortcutPane curPanel;

	private OTitleLine title;
	private OButtonEx btnOk;
	private JPanel line;

	private JLabel warmTips;
	private OWaitingGlassPane waittingPane;
	// 当前选中的组件
	private JComponent waitComp;

	private NodeShortcutSettingPageModel model;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	public NodeShortcutSettingPage() {
		model = new NodeShortcutSettingPageModel();
		// The model is created first because the layout installed here reads its spacing in
		// layoutContainer.
		initCompnents();
		// Registered once per page, not on each rebuild made by refresh().
		OISEditorProcessor.addExplorerListener(this);
	}

	private void initCompnents() {
		setVisible(true);
		setOpaque(false);
		setLayout(new NodeShortcutSettingPageLayout());

		title = new OTitleLine();
		title.setPreferredSize(new Dimension(200, 200));
		title.setNameText(adapter.getLocalString("Pips_SetNodeShortcut_PageTitle"));
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

		// The first pane is for node "2"; each item's child button gets this page as listener so
		// its clicks reach actionPerformed.
		curPanel = new PipsSetNodeShortcutPane("2");
		List<LifeDomainItem> allitems = curPanel.getSetShortcutPanel().getAllItems();
		Iterator<LifeDomainItem> it = allitems.iterator();
		while (it.hasNext()) {
			LifeDomainItem item = it.next();
			if (item.getChildrenBtn() != null) {
				item.getChildrenBtn().addActionListener(this);
			}
		}
		curPanel.getSetShortcutPanel().addPropertyChangeListener(this);
		// waitComp is the component that shows the wait cursor during the next rebuild; it starts
		// as the pane itself.
		waitComp = curPanel;

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

		line = createLinePanel();

		warmTips = new JLabel();
		warmTips.setText(adapter.getLocalString("Pips_SetNodeShortcut_WarmTips"));
		warmTips.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		warmTips.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

		btnOk.setActionCommand("OK");
		btnOk.addActionListener(this);
		// Stays disabled until the shortcut panel fires selectStateChanged and reports a changed
		// selection.
		btnOk.setEnabled(false);

		add(title);
		add(curPanel);
		add(line);
		add(warmTips);
		add(btnOk);
	}

	/**
	 * Does nothing until initCompnents has created btnOk. Child-button listeners are added only
	 * when nodeid has one character: "2" gets them, "21" does not. The property listener is always
	 * added again.
	 */
	private void resetCurPanel(String nodeid) {
		if (btnOk != null) {
			waitComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			btnOk.setEnabled(false);
			remove(curPanel);
			curPanel = new PipsSetNodeShortcutPane(nodeid);
			curPanel.getSetShortcutPanel().addPropertyChangeListener(this);
			if (nodeid.length() == 1) {
				List<LifeDomainItem> allitems = curPanel.getSetShortcutPanel().getAllItems();
				Iterator<LifeDomainItem> it = allitems.iterator();
				while (it.hasNext()) {
					LifeDomainItem item = it.next();
					if (item.getChildrenBtn() != null) {
						item.getChildrenBtn().addActionListener(this);
					}
				}
			}
			// The wait cursor is cleared on the old waitComp before it is replaced, so a clicked
			// link does not keep the wait cursor.
			waitComp.setCursor(null);
			waitComp = curPanel;
			add(curPanel);

			// Revalidating makes the layout manager place the newly added pane.
			revalidate();
			repaint();

		}
	}

	/**
	 * Rebuilds every child through initCompnents, which returns the pane to node "2" and disables
	 * Save.
	 */
	public void refresh() {
		removeAll();
		initCompnents();
		repaint();
	}

	private JPanel createLinePanel() {
		JPanel panel = new JPanel();
		panel.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		return panel;
	}

	/**
	 * The save runs on a worker thread and done() runs on the event thread. Whether the save
	 * succeeds or fails, done() clears the shortcut cache, refreshes the desktop, rebuilds the
	 * pane for the same parent node and closes the waiting pane. The alert appears only when get()
	 * threw.
	 */
	private void doSetnode() {

		showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
		SwingWorker worker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				updateShortcut(curPanel.getSetShortcutPanel(), curPanel.getParentNodeid());
				return true;
			}

			@Override
			protected void done() {
				String error = null;
				try {
					get();
				} catch (Exception ex) {
					// get() wraps a failure from doInBackground, so the cause holds the original
					// exception when there is one.
					error = ex.getCause() != null ? ex.getCause().toString() : ex.toString();
				}
				ExplorerShortcutSupport.shortcutlist.clear();
				ODesktopManager.getInstance().refresh();
				resetCurPanel(curPanel.getParentNodeid());
				closeWaitingPane();
				if (error != null) {
					OAppFrame settingFrame = SettingUtil.getSettingFrame(NodeShortcutSettingPage.this);
					OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame
							.getFrameClass(), error, OConfirmFrame.ConfirmType.WARN);
					alert.open();
					alert.lockFrame(settingFrame);
				}
			}
		};
		worker.execute();

	}

	/**
	 * Reads the selection lists from the panel's config map. The delete call runs every time, and
	 * shortcuts from getSelectedShortcuts are added one by one only when that call returns true
	 * and selectedList is not empty.
	 */
	private void updateShortcut(SetNodeShortcutPanel panel, String parentNodeid) {
		Map<String, List<String>> configMap = panel.getConfigMap();
		List<String> selectedList = configMap.get("selectedList");
		List<String> setEnableList = configMap.get("setEnableList");
		List<String> setDisablelist = configMap.get("setDisablelist");

		ExplorerShortcut shortCut = null;
		List<ExplorerShortcut> shortcuts = null;
		String sql = "";
		boolean deleteResult = OISEditorProcessor.deleteExplorerShortcut(sql);
		if (deleteResult) {
			if (!selectedList.isEmpty()) {
				shortcuts = panel.getSelectedShortcuts();
				Iterator<ExplorerShortcut> it = shortcuts.iterator();
				while (it.hasNext()) {
					shortCut = it.next();
					OISEditorProcessor.addExplorerShortcut(shortCut);
				}
			}
		}
	}

	/**
	 * Refreshes the user's temporary config, then compares it by index with selectConfig on show
	 * name and active flag. It returns true at the first difference: if only entry 1's active flag
	 * differs, it returns true at i=1. It returns false when either list is null or no entry
	 * differs.
	 */
	private boolean selectStateChange() {
		boolean flag = false;

		curPanel.getSetShortcutPanel().updateUserTempConfig();
		List<Lifefield> userTempConfig = curPanel.getSetShortcutPanel().getUserTempConfig();
		List<Lifefield> selectConfig = curPanel.getSetShortcutPanel().getSelectConfig();

		if (userTempConfig != null && selectConfig != null) {
			for (int i = 0; i < selectConfig.size(); i++) {
				if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName())
						|| userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
					flag = true;
					return flag;
				} else
					flag = false;
			}
		}
		return flag;
	}


	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only this property name changes the Save button; any other is ignored.
		if (evt.getPropertyName().equals("selectStateChanged")) {
			if (curPanel.getSetShortcutPanel().isSelectStateChanged()) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(false);
			}
		}

	}

	private boolean checkCanSetNode() {
		boolean flag = false;
		flag = curPanel.getSetShortcutPanel().checkCanSetShortcut();

		return flag;
	}

	/**
	 * For "NODEID_21" the node id is the text after the first underscore, "21". If the source is
	 * an OHref, that link becomes waitComp so it shows the wait cursor during the rebuild.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		Object obj = e.getSource();
		if (command.equals("OK")) {

			// The change is checked again here, and a click with no real difference does nothing.
			boolean statechange = selectStateChange();
			if (!statechange) {
				return;
			}

			// If the panel's check fails, a node-count warning is shown, locked to the settings
			// frame, and nothing is saved.
			if (!checkCanSetNode()) {
				OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
				OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame
						.getFrameClass(), adapter.getLocalString("Pips_SetNodeShortcut_NodeCountAlert"),
						OConfirmFrame.ConfirmType.WARN);
				alert.open();
				alert.lockFrame(settingFrame);
				return;
			}
			doSetnode();
		} else if (command.equals("BACK")) {
		} else if (command.contains("NODEID_")) {
			String nodeid = command.substring(command.indexOf("_") + 1);
			if (obj instanceof OHref) {
				waitComp = (OHref) obj;
			}
			resetCurPanel(nodeid);
		}

	}
	/**
	 * A waiting pane is built only while the page has a parent. An exception here is swallowed,
	 * leaving waittingPane as it was, so closeWaitingPane hides whatever instance exists.
	 */
	private void showWaitingPane(String text) {
		try {
			if (getParent() != null) {
				waittingPane = new OWaitingGlassPane(NodeShortcutSettingPage.this);
				waittingPane.setText(text);
				waittingPane.setVisible(true);
			}
		} catch (Exception e) {
		}
	}
	private void closeWaitingPane() {
		if (waittingPane != null) {
			waittingPane.setVisible(false);
		}
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		// Event type 6 rebuilds the pane for the current parent node, or for "2" if no pane exists
		// yet.
		if (ee.getEventType() == 6) {
			if (curPanel != null) {
				resetCurPanel(curPanel.getParentNodeid());
			} else {
				resetCurPanel("2");
			}
		}
	}

	/**
	 * Stacks the title, the shortcut pane and the divider, then puts the tip and the Save button
	 * on one row. Content width is the page content width plus 100.
	 */
	public class NodeShortcutSettingPageLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {

			// Preferred height is fixed at 500 whatever the content.
			int pageContentWidth = SettingUtil.getPageContentWidth() + 100;

			Dimension dim = new Dimension(pageContentWidth, 500);

			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			// Margins come from model spacing: 6 units horizontally and 4 vertically.
			int offsetx = model.getSpace() * 6;
			int offsety = model.getSpace() * 4;
			int width = getWidth();
			int height = getHeight();
			// Layout is skipped until the page has a real size.
			if (width <= 0 || height <= 0) {
				return;
			}

			int pageContentWidth = SettingUtil.getPageContentWidth() + 100;

			int titleLineH = 0;

			titleLineH = adapter.getStringH(title.getNameTextFont()) + 4 * model.getSpace();
			title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH);
			offsety = offsety + titleLineH;

			offsety = offsety + 2 * model.getSpace();

			// The pane gets the height left after the title, the button and 12 spacing units. With
			// height 600, space 4, text height 16 and button height 30: titleLineH=32,
			// offsety=16+32+8=56, and the pane height is 600-30-56-48=466.
			int scrollPaneHeight = height - adapter.getButtonH("FUNCTION") - offsety - 3 * model.getSpace() * 4;

			curPanel.setPreferredSize(new Dimension(pageContentWidth, scrollPaneHeight));
			curPanel.setBounds(2 * model.getSpace(), offsety, pageContentWidth, scrollPaneHeight);

			line.setPreferredSize(new Dimension(pageContentWidth, 1));
			// The divider sits one spacing unit below the pane's bottom edge.
			line.setBounds(offsetx, curPanel.getY() + curPanel.getHeight() + model.getSpace(),
					pageContentWidth, 2);

			int btnOKW = adapter.getButtonW("FUNCTION", btnOk.getFont(), btnOk.getText());
			int warmTipsHeight = adapter.getStringH(warmTips.getFont());

			// The tip and the button share a row 4 spacing units below the divider. The tip's
			// width leaves room for the button, which is right-aligned at pageContentWidth minus
			// offsetx.
			warmTips.setBounds(offsetx, line.getY() + 4 * model.getSpace(), pageContentWidth - 2 * offsetx - btnOKW,
					warmTipsHeight);
			btnOk.setBounds(pageContentWidth - offsetx - btnOKW, line.getY() + 4 * model.getSpace(), btnOKW, adapter
					.getButtonH("FUNCTION"));

			revalidate();
			repaint();
			curPanel.getSetShortcutPanel().revalidate();
			curPanel.getSetShortcutPanel().requestFocus();
		}

	}



}
