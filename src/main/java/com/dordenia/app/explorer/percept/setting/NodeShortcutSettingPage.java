/*
 * Builds a settings page for picking explorer shortcuts: a title, a shortcut selection pane for
 * node "2", a divider, a tips label and a Save button, placed by the inner layout manager. The
 * shortcut panel fires "selectStateChanged" property events, and these switch Save on or off.
 * Pressing Save checks for a real change and an allowed node count. A SwingWorker then calls the
 * delete and re-adds the selected shortcuts off the event thread. When it finishes, it clears the
 * shortcut cache, refreshes the desktop and panel, closes the waiting overlay and shows any error.
 * Explorer events of type 4 or 5 for a height-2 node under root "2" refresh the panel, and the
 * listener added in the constructor is removed in doBeforeClosed.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.Percnode;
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
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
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
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * The setting shortcut panel of pips.
 * 
 */
public class NodeShortcutSettingPage extends OSettingBasePane implements
		ActionListener, ItemSelectionListener, PropertyChangeListener, ExplorerListener
{
	/**
	 * Replaced on every initCompnents call, so refresh discards the old pane together with the
	 * listeners attached to it.
	 */
	private PipsSetNodeShortcutPane curPanel; 
	private OTitleLine title;//Title line.
	private OButtonEx btnOk;//ok button.
	private JPanel line;//button divide line.
	private JLabel warmTips;//Tips.
	/**
	 * Created fresh on each save by showWaitingPane; it stays null if the page never had a parent,
	 * and closeWaitingPane then does nothing.
	 */
	private OWaitingGlassPane waittingPane;
	private JComponent waitComp;
	private NodeShortcutSettingPageModel model;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private boolean listenedSettingFrame;

	/**
	 * The model is created before initCompnents because the layout manager reads its spacing on
	 * every layout pass.
	 */
	public NodeShortcutSettingPage()
	{
		super();
		model = new NodeShortcutSettingPageModel();
		initCompnents();
	
		//explorer监听.		
		OISEditorProcessor.addExplorerListener(this);
	}

	public void doBeforeClosed()
	{
		super.doBeforeClosed();
		// Stops the processor from calling explorerStateChanged on a page that has been closed.
		OISEditorProcessor.removeExplorerListener(this);
	}

	/**
	 * Initializes all components in the dialog.
	 */
	private void initCompnents()
	{
		setVisible(true);
		setOpaque(false);
		setLayout(new NodeShortcutSettingPageLayout());

		title = new OTitleLine();
		title.setPreferredSize(new Dimension(200, 200));
		title.setNameText(adapter.getLocalString("Pips_SetNodeShortcut_PageTitle"));
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

		// The root id "2" given here must match the root id that explorerStateChanged compares
		// against; otherwise panel refreshes stop happening.
		curPanel = new PipsSetNodeShortcutPane("2");
		List<LifeDomainItem> allitems = curPanel.getSetShortcutPanel().getAllItems();
		// Each item's children button reports to actionPerformed, which ignores every command
		// except "OK", so these clicks have no effect on this page.
		for (Iterator<LifeDomainItem> it = allitems.iterator(); it.hasNext();)
		{
			LifeDomainItem item = it.next();
			if (item.getChildrenBtn() != null)
			{
				item.getChildrenBtn().addActionListener(this);
			}
		}
		// Selection changes reach propertyChange through this listener, and that is the only place
		// that enables Save.
		curPanel.getSetShortcutPanel().addPropertyChangeListener(this);
		waitComp = curPanel;

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		line = createLinePanel();
		warmTips = new JLabel();
		warmTips.setText(adapter.getLocalString("Pips_SetNodeShortcut_WarmTips"));
		warmTips.setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		warmTips.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		
		btnOk.setActionCommand("OK");
		btnOk.addActionListener(this);
		// Save starts disabled until the panel reports a changed selection; because refresh
		// rebuilds the button, a refresh also disables it again.
		btnOk.setEnabled(false);
		add(title);

		add(curPanel);
		add(line);
		add(warmTips);
		
		add(btnOk);
	}
	/**
	 * refresh content of this page
	 */
	public void refresh()
	{
		// Rebuilds every child from scratch rather than updating them, so any unsaved selection
		// state held by the old pane is lost.
		this.removeAll();
		initCompnents();
		this.repaint();
	}

	private JPanel createLinePanel()
	{
		JPanel panel = new JPanel();
		panel.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		return panel;
	}

	/**
	 * do set shortcut work.
	 */
	private void doSetnode()
	{
		// Show waiting panel
		showWaitingPane(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));

		// doInBackground runs off the event dispatch thread. done runs on it afterwards, also when
		// doInBackground throws, so the waiting pane is always closed and the error is shown.
		SwingWorker worker = new SwingWorker()
		{
			// Runs on a worker thread; the returned value matters only because done calls get(),
			// and get() is what rethrows a failure.
			protected Object doInBackground() throws Exception
			{
				// 1. Update shortcut table
				updateShortcut(curPanel.getSetShortcutPanel(),
						curPanel.getParentNodeid());
				return true;
			}
			protected void done()
			{
				String error = null;
				try
				{
					get();
				}
				catch (Exception ex)
				{
					// get() wraps a background failure in an ExecutionException, so the cause's
					// text is shown when there is one, e.g. a SQLException message rather than the
					// wrapper's.
					error = ex.getCause() != null ? ex.getCause().toString() : ex.toString();
				}
				// 4. Reload explorer
				// We should refresh the desktop and the shortcut panel.
				ExplorerShortcutSupport.shortcutlist.clear();
				// The cache clear, refreshes and overlay close run on success and failure alike;
				// the alert is added only when an error was captured.
				ODesktopManager.getInstance().refresh();
				curPanel.getSetShortcutPanel().refresh();
				closeWaitingPane();
				if (error != null)
				{
					// The alert is locked to the settings frame that holds this page, so that
					// frame cannot be used until the alert is dismissed.
					OAppFrame settingFrame = SettingUtil.getSettingFrame(NodeShortcutSettingPage.this);
					OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
							settingFrame.getFrameClass(), error, OConfirmFrame.ConfirmType.WARN);
					alert.open();
					alert.lockFrame(settingFrame);
				}
			}

		};// end of sw
		// execute returns at once, so actionPerformed finishes while the update is still running;
		// only done touches Swing components afterwards.
		worker.execute();

	}

	/**
	 * update the node in sql.
	 * @param panel
	 * 		  The panel which storage the node.
	 * @param parentNodeid
	 *        The node id of the parent node of these node which need to be added. 
	 */
	private void updateShortcut(SetNodeShortcutPanel panel, String parentNodeid)
	{
		// 2.Get the selected shortCut from panel;
		Map<String, List<String>> configMap = panel.getConfigMap();
		// This list only decides whether anything is added; the objects written come from
		// getSelectedShortcuts.
		List<String> selectedList = configMap.get("selectedList");
		ExplorerShortcut shortCut = null;
		List<ExplorerShortcut> shortcuts = null;
		// Remove all the shortCut in the database.
		String sql = "";
		// Deletion always runs first; additions happen only if it returns true and the selection
		// is not empty. An empty selection leaves the delete as the only effect, and a false
		// result adds nothing.
		boolean deleteResult = OISEditorProcessor.deleteExplorerShortcut(sql);
		if (deleteResult && !selectedList.isEmpty())
		{
			shortcuts = panel.getSelectedShortcuts();
			// 3.Add the selected shortCut to the database.
			for (Iterator<ExplorerShortcut> it = shortcuts.iterator(); it.hasNext();)
			{
				shortCut = it.next();
				OISEditorProcessor.addExplorerShortcut(shortCut);
			}
		}

	}

	/**
	 * Judge if the current state differs from the state before changing.
	 * @return true: they are different;false: they are the same.
	 */
	private boolean selectStateChange()
	{
		// Returns false if either list is null. Otherwise it compares the lists index by index
		// over selectConfig's length and returns true at the first differing node id or active
		// flag.
		boolean flag = false;
		// Brings the temporary config up to date before comparing; without it, the comparison
		// would use a stale snapshot.
		curPanel.getSetShortcutPanel().updateUserTempConfig();
		List<Lifefield> userTempConfig = curPanel.getSetShortcutPanel().getUserTempConfig();
		List<Lifefield> selectConfig = curPanel.getSetShortcutPanel().getSelectConfig();
		
		if(userTempConfig != null && selectConfig != null)
		{
			for (int i = 0; i < selectConfig.size(); i++)
			{
				// Example: selectConfig [A active, B inactive] and temp [A active, B active] match
				// at index 0 and differ on the flag at index 1, so the result is true.
				if(!userTempConfig.get(i).getNodeid().equals(selectConfig.get(i).getNodeid())
						|| userTempConfig.get(i).isActive() != selectConfig.get(i).isActive())
				{
					flag = true;
					break;
				}
				else
					flag = false;
			}
		}
		return flag;
	}
	// ///////////////////////////////////////////////////////////////////////////////
	// Implements the ItemSelectionListener interface
	// ///////////////////////////////////////////////////////////////////////////////
	public void itemValueChanged(ItemSelectionEvent ise)
	{
		
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Other property names are ignored; Save's enabled state simply mirrors
		// isSelectStateChanged.
		if (evt.getPropertyName().equals("selectStateChanged"))
		{
			if (curPanel.getSetShortcutPanel().isSelectStateChanged())
			{
				btnOk.setEnabled(true);
			}
			else
			{
				btnOk.setEnabled(false);
			}
		}
	}

	/**
	 * check if ok to setnode
	 * @return
	 */
	private boolean checkCanSetNode()
	{
		boolean flag = false;
		flag = curPanel.getSetShortcutPanel().checkCanSetShortcut();
		return flag;
	}
							
	/**
	 * do action when different command fired.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		e.getSource();
		//Click the ok button.
		if (command.equals("OK"))
		{
			// Judge whether there is change after the user open the
			// panel.
			boolean statechange = selectStateChange();
			// With no change the click does nothing: no alert, no save.
			if (!statechange)
			{
				return;
			}
			// 1.Check whether the number of nodes the user selected is allowed.
			if (!checkCanSetNode()) 
			{
				// The count alert blocks the settings frame, and the method returns without
				// saving.
				OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
				OAlertFrame  alert = new OAlertFrame(
						adapter.getGlobalString("Global_Title_Alert"),
						settingFrame.getFrameClass(),
						adapter.getLocalString("Pips_SetNodeShortcut_NodeCountAlert"),
						OConfirmFrame.ConfirmType.WARN);
				alert.open();
				alert.lockFrame(settingFrame);
				return;
			}
			// 2.Do set shortcut .
			doSetnode();
		}
	}

	/**
	 * Show waitting pane
	 * @param text
	 */
	private void showWaitingPane(String text)
	{
		try
		{
			// The overlay is built only when the page is in a hierarchy; any exception is
			// swallowed, so the save still goes ahead without an overlay.
			if (this.getParent() != null)
			{
				waittingPane = new OWaitingGlassPane(this);
				waittingPane.setText(text);
				waittingPane.setVisible(true);
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * close wait panel
	 */
	private void closeWaitingPane()
	{
		if (waittingPane != null)
			waittingPane.setVisible(false);
	}
	
	public void explorerStateChanged(ExplorerEvent ee)
	{
		if (curPanel != null)
		{
			// Only event types 4 and 5 are handled, and only for a node of height 2 whose root id
			// is "2", the same root the pane was built with.
			if (ee.getEventType() == 4
					|| ee.getEventType() == 5)
			{
				// A missing or wrongly typed "node" parameter throws inside the try block and is
				// swallowed, so that event is just skipped.
				try
				{
					Percnode node = (Percnode) ee.getParams().get("node");
					if (node.getHeight() == 2 && node.getRootId().equals("2"))
					{
						// Posting with invokeLater runs the refresh on the event dispatch thread
						// whatever thread delivered the event.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								curPanel.getSetShortcutPanel().refresh();
							}
						});
					}
				}
				catch (Exception e)
				{

				}
			}
		}
	}
		// /////////////////////////////////////////////////////////////////////////
		// Inner LayoutManager.
		// /////////////////////////////////////////////////////////////////////////
		public class NodeShortcutSettingPageLayout implements LayoutManager
		{
			public void addLayoutComponent(String name, Component comp)
			{
				// do nothing
			}

			public void removeLayoutComponent(Component comp)
			{
				// do nothing
			}

			public Dimension preferredLayoutSize(Container parent)
			{
				// The preferred size is the content width plus 100 by a fixed 500;
				// minimumLayoutSize returns the same value.
				int pageContentWidth = SettingUtil.getPageContentWidth()+100;
				return new Dimension(pageContentWidth,500);
			}

			public Dimension minimumLayoutSize(Container parent)
			{
				return preferredLayoutSize(parent);
			}

			public void layoutContainer(Container parent)
			{
				// Example with space 5: offsetx 30, offsety 20. With a 16-pixel font, the title is
				// 16+20=36 high, so the panel starts at y 20+36+10=66.
				int offsetx = model.getSpace() * 6;
				int offsety = model.getSpace() * 4;
				int width = NodeShortcutSettingPage.this.getWidth();
				int height =  NodeShortcutSettingPage.this.getHeight();
				// Skips layout until the page has a real size, so none of the computed heights go
				// negative from a zero size.
				if (width <= 0 || height <= 0)
					return;
				
				int pageContentWidth = SettingUtil.getPageContentWidth();
				
				// set title
				int titleLineH = adapter.getStringH(title.getNameTextFont())+ 4 * model.getSpace();
				title.setBounds(offsetx, offsety, width-offsetx*2, titleLineH);
				
				offsety += titleLineH;
				offsety += 2 * model.getSpace();
				// set shortcut panel
				int buttonH = adapter.getButtonH("FUNCTION");
				// Example: height 600, buttonH 30, offsety 66, space 5 gives 600-30-66-60=444. The
				// last term, 12*space, is kept for the gaps around the line and the button row.
				int scrollPaneHeight = height -buttonH - offsety
						- 3 * model.getSpace()*4;
				curPanel.setPreferredSize(new Dimension(pageContentWidth,scrollPaneHeight));
				curPanel.setBounds(offsetx, offsety, pageContentWidth, scrollPaneHeight);
				//set line
				line.setPreferredSize(new Dimension(pageContentWidth, 1));
				// Continuing the example, the line is placed at 66+444+5=515, and the tips label
				// and button at 515+20=535.
				line.setBounds(offsetx, curPanel.getY()+curPanel.getHeight() + model.getSpace(),
						pageContentWidth, 2);
				//set button
				int btnOKW = adapter.getButtonW("FUNCTION",btnOk.getFont(),btnOk.getText());
				warmTips.setBounds(offsetx, line.getY() + 4 * model.getSpace(),
						pageContentWidth-2*offsetx-btnOKW, buttonH);
				// The button is right-aligned to 2*space inside the content width, and the tips
				// width is cut by the button width so the two sit side by side.
				btnOk.setBounds(offsetx+pageContentWidth-btnOKW-2*model.getSpace(), line.getY()
						+ 4 * model.getSpace(),btnOKW, buttonH);

				// These run on every layout pass and give the shortcut panel focus each time the
				// page is laid out.
				NodeShortcutSettingPage.this.revalidate();
				NodeShortcutSettingPage.this.repaint();
				curPanel.getSetShortcutPanel().revalidate();
				curPanel.getSetShortcutPanel().requestFocus();
			}
		}
}
