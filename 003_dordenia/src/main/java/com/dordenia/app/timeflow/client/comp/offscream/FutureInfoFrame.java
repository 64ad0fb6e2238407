/*
 * Internal frame that lists future time-flow items in a `CommonListPane`, with a toolbar of share
 * and delete buttons above it. Actions from the toolbar and from the list pane both arrive at this
 * frame's `actionPerformed`. Batch share and delete events are rebuilt with the selected rows as
 * their source, and every other event is forwarded as is. Forwarded events go to the frame's own
 * listener list. A glass pane with a waiting indicator is set up to block input over the frame
 * when it is shown.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 未来时间的内容列表框
 */
public class FutureInfoFrame extends ONormalFrame implements ActionListener {

	/**
	 * Shared UI helper for images, strings, fonts, colours and sizes; it must be set before
	 * initComponents and createToolBar run.
	 */
	private UIAdapterUtil adapter;
	private OToolBarButton shareButton;
	private OToolBarButton deleteButton;
	private CommonListPane futurePane;
	private JPanel container;
	private OWaiting waiting;
	private JPanel glassPane;
	/**
	 * Global spacing unit; the toolbar buttons use twice this as their right gap.
	 */
	private int space;
	/**
	 * Listeners that receive the events this frame passes on; created in initComponents, so it
	 * exists only after the constructor has run that step.
	 */
	private List<ActionListener> listeners;

	public FutureInfoFrame(String title, String frameclass, boolean hasFunctionPane, boolean[] btnState) {
		super(title, frameclass, hasFunctionPane, btnState);
		this.getFuncpane().setOpaque(true);
	    adapter = UIAdapterUtil.getInstance();
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/app/timeflow.png")));
		this.getFuncpane().setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		
		waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
		waiting.setFocusable(false);
		glassPane = new JPanel();
		glassPane.setFocusable(false);
		glassPane.setOpaque(false);
		glassPane.setVisible(false);
		// The waiting indicator sits in the middle cell of a three-by-three grid, so it appears
		// roughly centred over the frame.
		glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting, "cell 1 1");
		glassPane.addMouseListener(new MouseAdapter() {
			// consumes mouse input while the glass pane is shown
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
			// consumes mouse motion while the glass pane is shown
		});
		glassPane.addKeyListener(new KeyAdapter() {
			// consumes key input while the glass pane is shown
		});
		// On showing, focus goes to the frame itself (the adapter has no such method), so key
		// input is routed through the window while loading.
		glassPane.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				requestFocusInWindow();
			}
		});
		this.setGlassPane(glassPane);
		
		
		// Runs after the glass pane is set up, and it creates the listener list that
		// addActionListener and fireActionEvent depend on.
		initComponents();
	}
	
	private void initComponents() {
		listeners = new ArrayList<ActionListener>();
		
		JPanel toolBar = createToolBar();
		
		JPanel toolBarContainer = new JPanel(new BorderLayout());
		container = new JPanel(new BorderLayout());
		
		// The list pane is limited to these row functions and the future-items mode, and sorted by
		// the comparator built from "start_asc".
		TimeFlowListConfig.FunctionEnum[] functions = { TimeFlowListConfig.FunctionEnum.None,
				TimeFlowListConfig.FunctionEnum.Talk, TimeFlowListConfig.FunctionEnum.Delete };
		TimeFlowListConfig config = new TimeFlowListConfig(functions, true, TimeFlowListConfig.ApplyEnum.Future,
				TimeFlowUtils.createComparator("start_asc"));
		String showMsg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Future_ResultMsg");
		this.futurePane = new CommonListPane(config, showMsg);
		this.futurePane.showResultLabel(false);
		this.futurePane.setAutoscrolls(true);
		// Events raised by the list pane come back through actionPerformed; a batch event whose
		// source is a List uses that list as its selection.
		this.futurePane.addActionListener(this);
		container.add(this.futurePane);
		toolBarContainer.add(toolBar, BorderLayout.NORTH);
		toolBarContainer.add(container, BorderLayout.CENTER);
		setWorkPane(toolBarContainer);
	}
	
	private JPanel createToolBar() {
		JPanel toolBar = new OImagePanel((BufferedImage) adapter.getLocalImage("timeflow/editor/bg.jpg"),
				OImagePanel.DisplayMode.STRETCH);
		toolBar.setOpaque(false);
		toolBar.setLayout(new MigLayout("insets 0", "[100%,right]", "[100%,center]"));
		toolBar.setPreferredSize(new Dimension(100, adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));

		this.shareButton = new OToolBarButton();
		Image[] shareImgs = new Image[3];
		shareImgs[0] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
		shareImgs[1] = adapter.getLocalImage("timeflow/editor/share_disabled.png");
		shareImgs[2] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
		this.shareButton.setButtonIcons(shareImgs);
		this.shareButton.setText(adapter.getLocalString("TimeFlow_Share_Btn_Share"));
		this.shareButton.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		this.shareButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
		this.shareButton.setActionCommand("batchshare");
		this.shareButton.addActionListener(this);
		// Both buttons go into the same right-aligned cell, so they sit side by side at the
		// toolbar's right edge.
		toolBar.add(this.shareButton, "cell 0 0, gapright " + (this.space * 2));

		this.deleteButton = new OToolBarButton();
		Image[] deleteImgs = new Image[3];
		deleteImgs[0] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
		// The delete button uses the same image in all three icon slots, so it looks the same in
		// every state.
		deleteImgs[1] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
		deleteImgs[2] = adapter.getLocalImage("/timeflow/editor/delete_enabled.png");
		this.deleteButton.setButtonIcons(deleteImgs);
		this.deleteButton.setText(adapter.getGlobalString("Global_Button_Del"));
		this.deleteButton.setTextColor(adapter.getGlobalColor("SYSTEM_BLUE"));
		this.deleteButton.setActionCommand("batchdelete");
		this.deleteButton.addActionListener(this);
		toolBar.add(this.deleteButton, "cell 0 0, gapright " + (this.space * 2));
		return toolBar;
	}

	/**
	 * For the two batch commands, a source that is a List is taken as the selection; otherwise the
	 * selected rows are read from the list pane. A new event is then sent with that list as source
	 * and id 1.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("batchshare".equals(command)) {
			List<TimeFlowISNode[]> selects = null;
			if (e.getSource() instanceof List) {
				selects = (List<TimeFlowISNode[]>) e.getSource();
			} else {
				selects = getFuturePane().getListViewPane().getSelectedIsViews();
			}
			ActionEvent ex = new ActionEvent(selects, 1, command);
			fireActionEvent(ex);
		} else if ("batchdelete".equals(command)) {
			List<TimeFlowISNode[]> selects = null;
			if (e.getSource() instanceof List) {
				selects = (List<TimeFlowISNode[]>) e.getSource();
			} else {
				selects = getFuturePane().getListViewPane().getSelectedIsViews();
			}
			ActionEvent ex = new ActionEvent(selects, 1, command);
			fireActionEvent(ex);
		} else {
			fireActionEvent(e);
		}
	}

	/**
	 * Adding the same listener twice has no effect, so each listener receives an event at most
	 * once.
	 */
	public void addActionListener(ActionListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeActionListener(ActionListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Calls listeners on the caller's thread in the order they were added.
	 */
	protected void fireActionEvent(ActionEvent e) {
		for (ActionListener l : listeners) {
			l.actionPerformed(e);
		}
	}

	public CommonListPane getFuturePane() {
		return futurePane;
	}
}
