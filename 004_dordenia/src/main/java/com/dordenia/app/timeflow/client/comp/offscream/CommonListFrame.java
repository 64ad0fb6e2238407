/*
 * An internal frame that shows a CommonListPane under a toolbar with share and delete buttons and
 * passes actions on to its own listeners. Toolbar clicks become new ActionEvents whose source is
 * the list of selected nodes from the pane's list view, while other events from the list pane are
 * passed on unchanged. A transparent glass pane holding a waiting indicator is installed hidden;
 * while it is visible, its empty listeners take the mouse and key input meant for the parts below.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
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
 * @description <通用列表的内部窗体>
 */
public class CommonListFrame extends ONormalFrame implements
		ActionListener {
	private UIAdapterUtil adapter;
	private OToolBarButton shareButton;
	private OToolBarButton deleteButton;
	private CommonListPane listPane;
	private TimeFlowListConfig config;
	private JPanel container;
	private OWaiting waiting;
	private JPanel glassPane;
	private int space;
	/**
	 * Created in initComponents, which the constructor calls, so listener registration works once
	 * construction is done.
	 */
	private List<ActionListener> listeners;

	public CommonListFrame(String title, String frameclass,
			boolean hasFunctionPane, boolean[] btnState,TimeFlowListConfig config) {
		super(title, frameclass, hasFunctionPane, btnState);
		this.config = config;
		getFuncpane().setOpaque(true);
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		setFrameIcon(new ImageIcon(adapter
				.getLocalImage("/timeflow/app/timeflow.png")));
		getFuncpane()
				.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		waiting = new OWaiting(adapter
				.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
		waiting.setFocusable(false);
		glassPane = new JPanel();
		glassPane.setFocusable(false);
		glassPane.setOpaque(false);
		glassPane.setVisible(false);
		// The indicator goes in the middle cell of a 3x3 grid, whose middle column and row are
		// centered.
		glassPane.setLayout(new MigLayout("",
				"[40%][30%,center][40%]", "[40%][30%,center][40%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting, "cell 1 1");
		// 空监听器用于拦截遮罩层下的鼠标和键盘事件
		glassPane.addMouseListener(new MouseAdapter() {
			});
			glassPane.addMouseMotionListener(new MouseMotionAdapter() {
			});
			glassPane.addKeyListener(new KeyAdapter() {
			});
		// When the glass pane appears, focus is requested for the frame itself so that the
		// components under the mask lose it.
		glassPane.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				requestFocusInWindow();
			}
		});
		setGlassPane(glassPane);
		// Runs after config is stored, because the list pane is built from it.
		initComponents();
	}

	private void initComponents() {
		listeners = new ArrayList<ActionListener>();
		JPanel toolBar = createToolBar();
		JPanel toolBarContainer = new JPanel(new BorderLayout());
		container = new JPanel(new BorderLayout());
		
		this.listPane = new CommonListPane(config, "");
		listPane.setAutoscrolls(true);
		// Events fired by the list pane reach actionPerformed and fall through to its last branch,
		// which forwards them as they are.
		listPane.addActionListener(this);
		container.add(listPane);
		toolBarContainer.add(toolBar, BorderLayout.NORTH);
		toolBarContainer.add(container, BorderLayout.CENTER);

		setWorkPane(toolBarContainer);
	}

	private JPanel createToolBar() {
		JPanel toolBar = new OImagePanel((BufferedImage) adapter
				.getLocalImage("timeflow/editor/bg.jpg"),
				OImagePanel.DisplayMode.STRETCH);
		toolBar.setOpaque(false);
		// A single right-aligned cell holds both buttons, on a stretched background of height
		// TOP_WORKPANE_HEIGHT.
		toolBar.setLayout(new MigLayout("insets 0", "[100%,right]",
				"[100%,center]"));
		toolBar.setPreferredSize(new Dimension(100, adapter
				.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));
		shareButton = new OToolBarButton();
		Image[] shareImgs = new Image[3];
		shareImgs[0] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
		shareImgs[1] = adapter.getLocalImage("timeflow/editor/share_enabled.png");
		shareImgs[2] = adapter.getLocalImage("timeflow/editor/share_disabled.png");
		shareButton.setButtonIcons(shareImgs);
		shareButton.setText(adapter.getLocalString("TimeFlow_Share_Btn_Share"));
		shareButton.setFont(adapter
				.getGlobalFont("DESCRIPTION_FONT"));
		shareButton.setTextColor(adapter
				.getGlobalColor("SYSTEM_BLUE"));
		shareButton.setActionCommand("batchshare");
		shareButton.addActionListener(this);
		toolBar.add(shareButton, "cell 0 0, gapright " + (space * 2));
		deleteButton = new OToolBarButton();
		Image[] deleteImgs = new Image[3];
		deleteImgs[0] = adapter
				.getLocalImage("/timeflow/editor/delete_enabled.png");
		deleteImgs[1] = adapter
				.getLocalImage("/timeflow/editor/delete_enabled.png");
		deleteImgs[2] = adapter
				.getLocalImage("/timeflow/editor/delete_enabled.png");
		deleteButton.setButtonIcons(deleteImgs);
		deleteButton
				.setText(adapter.getGlobalString("Global_Button_Del"));
		deleteButton.setTextColor(adapter
				.getGlobalColor("SYSTEM_BLUE"));
		deleteButton.setActionCommand("batchdeleteone");
		deleteButton.addActionListener(this);
		toolBar.add(deleteButton, "cell 0 0, gapright " + (space * 2));
		return toolBar;
	}

	/**
	 * Both toolbar commands create an event with id 1, the same command and the selected node list
	 * as source, so listeners must cast getSource to List<TimeFlowISNode[]> to read the selection.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("batchshare".equals(command)) {
			List<TimeFlowISNode[]> selects = listPane.getListViewPane()
					.getSelectedIsViews();
			ActionEvent ex = new ActionEvent(selects, 1,
					command);
			fireActionEvent(ex);
		} else if ("batchdeleteone".equals(command)) {
			List<TimeFlowISNode[]> selects = listPane.getListViewPane()
					.getSelectedIsViews();
			ActionEvent ex = new ActionEvent(selects, 1,
					command);
			fireActionEvent(ex);
		} else {
			fireActionEvent(e);
		}
	}

	/**
	 * A listener already registered is ignored, so each one gets an event only once.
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
	 * Calls listeners in registration order on the calling thread.
	 */
	protected void fireActionEvent(ActionEvent e) {
		for (ActionListener l : listeners) {
			l.actionPerformed(e);
		}
	}

	/**
	 * Gives callers the list pane, for example to read its selection or refresh it.
	 */
	public CommonListPane getListPane() {
		return listPane;
	}
}
