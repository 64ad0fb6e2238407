/*
 * A Swing panel that shows grouped time-flow nodes under a status bar, which holds a result-count
 * label and a select-all toggle. doQuery takes incoming nodes and, in Mark mode, adds back cards
 * for anchored pipsids the input lacks. It then looks up main card ids and sets message counts
 * from chat rooms on the calling thread. On the event thread it groups, sorts and loads the nodes,
 * and reloads any visible child frame that doMultiOpen opened. List events go through
 * actionPerformed, which updates pipsidCache, the selectAll flag and multiOpenFrame, opens a child
 * frame for multi-node groups and forwards the rest to registered listeners.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class CommonListPane extends BasePanel implements ActionListener {

	private OTimeFlowISListPane tablePane;
	private TimeFlowListConfig config;
	private UIAdapterUtil uIAdapterUtil;
	private JLabel resultLabel;
	private OToolBarButton selectAllButton;
	/**
	 * Tracks which icon set the select-all button shows; only refreshSelectAllButton writes it.
	 */
	private boolean selectAll;
	private int space;
	private int compHeight;
	protected static Logger log = OriLog.getLogger(CommonListPane.class);
	private List<ActionListener> listeners;
	/**
	 * Pipsids recorded by "anchor" events; doQuery in Mark mode rebuilds it, and close empties it.
	 */
	private List<String> pipsidCache;
	/**
	 * Format string given the group count as its one argument; when null the label shows no count.
	 */
	private String showMsg;
	CommonListFrame multiOpenFrame;
	/**
	 * Key "pipsid-tfisType" that doMultiOpen sets on a child pane so the parent can find the group
	 * to reload it with.
	 */
	private String infoIdAndType;

	public CommonListPane(TimeFlowListConfig config, String showMsg) {
		this.config = config;
		this.showMsg = showMsg;
		this.pipsidCache = new ArrayList<String>();
		// Must run after config and showMsg are set, because createResultPane reads showMsg and
		// createTablePane reads config.
		init();
	}

	private void init() {
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		initComponents();
	}

	public void initComponents() {
		setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
		setLayout(new BorderLayout());
		listeners = new ArrayList<ActionListener>();
		createResultPane();
		createTablePane();
	}

	public OTimeFlowISListPane getListViewPane() {
		return tablePane;
	}

	private void createResultPane() {
		JPanel statusBar = new JPanel();
		// Two growing columns, the second right-aligned, and one row with a gap of space above and
		// below.
		statusBar.setLayout(new MigLayout("insets 0", "[grow][right,grow]", space + "[]" + space));
		statusBar.setOpaque(false);
		if (showMsg != null) {
			resultLabel = new JLabel(String.format(showMsg, 0));
		} else {
			resultLabel = new JLabel();
		}
		resultLabel.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		statusBar.add(resultLabel, "cell 0 0,h " + compHeight + "!, gapleft " + space * 4);
		selectAllButton = new OToolBarButton();
		// All three button states use the unchecked image, matching selectAll's initial false.
		Image selectImgs[] = new Image[3];
		selectImgs[0] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
		selectImgs[1] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
		selectImgs[2] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
		selectAllButton.setButtonIcons(selectImgs);
		selectAllButton.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		selectAllButton.setText(uIAdapterUtil.getLocalString("TimeFlow_Search_SelectAll"));
		selectAllButton.setTextColor(uIAdapterUtil.getGlobalColor("BLACK"));
		selectAllButton.setActionCommand("selectall");
		// Icon width plus text width plus five spacing units, e.g. 16 + 40 + 5*4 = 76 when space
		// is 4, so neither icon nor label is clipped.
		int width = selectAllButton.getButtonIcons()[0].getWidth(selectAllButton) + uIAdapterUtil.getStringW(selectAllButton.getFont(), selectAllButton.getModel().getText()) + space * 5;
		selectAllButton.setMinimumSize(new Dimension(width, compHeight));
		selectAllButton.addActionListener(this);
		statusBar.add(selectAllButton, "cell 1 0, gapright " + space * 4);
		// BorderLayout.NORTH stretches the width, so only the height (component height plus a gap
		// above and below) takes effect.
		statusBar.setPreferredSize(new Dimension(10, compHeight + space * 2));
		add(statusBar, BorderLayout.NORTH);
	}

	private void createTablePane() {
		final TimeFlowListModel panemodel = new TimeFlowListModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowListUtil.cellWidth);
		panemodel.setMultiChoose(true);
		// The renderer is keyed by the same view type set on the model, so that view type draws
		// with TimeFlowISRender.
		panemodel.getCellRendererMap().put(12, new TimeFlowISRender(config));
		panemodel.setViewGroupType(100);
		this.tablePane = new OTimeFlowISListPane(panemodel, config);
		this.tablePane.setOpaque(false);
		this.tablePane.setShowFunctionIcon(false);
		this.tablePane.addActionListener(this);
		add(tablePane, BorderLayout.CENTER);
	}

	// 转义条件语句中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the SQL string literal; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Appends to nodes in Mark mode, so the caller must pass a modifiable list; service lookups
	 * run on the calling thread and only the UI work is deferred.
	 */
	public void doQuery(final List<TimeFlowISNode> nodes, final boolean merge) {
		if (this.config != null && this.config.getApplyType() == TimeFlowListConfig.ApplyEnum.Mark) {
			List<TimeFlowISNode> tempNodes = new ArrayList<TimeFlowISNode>();
			List<String> tempCache = new ArrayList<String>();
			// A cached pipsid that appears in nodes is not kept; an absent one is refetched and
			// kept only if it still has visible cards. E.g. cache [A,B] with A in nodes and B
			// having two cards gives cache [B] plus two added nodes.
			for (String pipsid : this.pipsidCache) {
				boolean hasCache = false;
				for (TimeFlowISNode nd : nodes) {
					if (nd.getPipsid().equals(pipsid)) {
						hasCache = true;
						break;
					}
				}
				if (!hasCache) {
					List<TimeCard> templist = TimeFlowServiceUtils.getTimeCardByCondition("pipsid = '" + escapeSql(pipsid) + "' and hidden != 1");
					if (templist != null && !templist.isEmpty()) {
						tempCache.add(pipsid);
						List<TimeFlowISNode> tfNodes = ViewItemConvertor.convertCardData(templist);
						tempNodes.addAll(tfNodes);
					}
				}
			}
			this.pipsidCache = tempCache;
			// Added after the loops so the iteration over nodes is not disturbed.
			nodes.addAll(tempNodes);
		}
		// Maps node id to its main card id; the first matching card is used, and a repeated node
		// id is not queried again.
		Map<String, String> infoIdToMaincard = new HashMap<String, String>();
		for (TimeFlowISNode node : nodes) {
			if (TimeFlowListUtil.talkEnable(node)) {
				String mainCardId = infoIdToMaincard.get(node.getId());
				if (mainCardId == null || mainCardId.isEmpty()) {
					List<TimeCard> isList = TimeFlowServiceUtils.getTimeCardByCondition("hidden != 1 and pipsid ='" + escapeSql(node.getPipsid()) + "' and ismaincard = 1");
					if (isList != null && !isList.isEmpty()) {
						infoIdToMaincard.put(node.getId(), isList.get(0).getId());
					}
				}
			}
		}
		List<CommuRoom> rooms = CommuService.getInstance().getAllCommuRooms();
		// With no rooms, message counts are left as they were rather than reset.
		if (rooms != null && !rooms.isEmpty()) {
			for (TimeFlowISNode node : nodes) {
				// Reset first so a node with no matching room shows zero.
				node.setMessageCount(0);
				if (TimeFlowListUtil.talkEnable(node)) {
					String tfid = infoIdToMaincard.get(node.getId());
					for (CommuRoom room : rooms) {
						// The second "_" segment of the subject id is the main card id, e.g.
						// "r_abc_1" gives "abc". A subject id without one is skipped.
						String[] idArr = room.getSubjectId().split("_");
						if (idArr.length < 2) {
							continue;
						}
						String mainCardId = idArr[1];
						// Each matching room overwrites the count, so the last match in room order
						// wins; counts are not summed.
						if (tfid != null && tfid.startsWith(mainCardId)) {
							node.setMessageCount(room.getMsgCount());
						}
					}
				}
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Groups nodes into arrays; the label then counts groups, not single nodes.
				List<TimeFlowISNode[]> newNodes = TimeFlowListUtil.transferData(nodes, merge);
				tablePane.clearData();
				if (showMsg != null) {
					resultLabel.setText(String.format(showMsg, newNodes.size()));
				}
				// An empty result hides the toggle, and a non-empty one resets it to unchecked.
				if (newNodes.isEmpty()) {
					selectAllButton.setVisible(false);
				} else {
					selectAllButton.setVisible(true);
					refreshSelectAllButton(false);
				}
				Collections.sort(newNodes, config.getComparator());
				tablePane.addIsList(newNodes);
				tablePane.revalidate();
				tablePane.repaint();
				if (multiOpenFrame == null || !multiOpenFrame.isVisible()) {
					return;
				}
				// Finds the group whose first node matches the child's key and reloads the child
				// with that group's nodes, retitling the frame.
				String idAndType = multiOpenFrame.getListPane().getInfoIdAndType();
				if (idAndType != null)
					for (TimeFlowISNode[] nodeArr : newNodes) {
						if (nodeArr != null && nodeArr.length > 0 && idAndType.equals(nodeArr[0].getPipsid() + "-" + nodeArr[0].getTfisType())) {
							List<TimeFlowISNode> multiNodes = new ArrayList<TimeFlowISNode>();
							for (TimeFlowISNode n : nodeArr) {
								multiNodes.add(n);
							}
							multiOpenFrame.setTitle(nodeArr[0].getTitle());
							multiOpenFrame.getListPane().doQuery(multiNodes, false);
							return;
						}
					}
				// No group matches, so the child list is emptied.
				multiOpenFrame.getListPane().doQuery(new ArrayList<TimeFlowISNode>(), false);
			}
		});
	}

	/**
	 * "select" resyncs the toggle with the list selection. "anchor" records the group's pipsid
	 * before forwarding. "open" opens a child frame for a multi-node group and forwards a single
	 * node, dropping events whose source is not a node array. Any other command is forwarded.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("select".equalsIgnoreCase(command)) {
			selectAll();
		} else if ("selectall".equals(command)) {
			boolean selected = !selectAll;
			refreshSelectAllButton(selected);
			tablePane.selectAll(selected);
			tablePane.revalidate();
			tablePane.repaint();
		} else if ("anchor".equalsIgnoreCase(e.getActionCommand())) {
			Object obj = e.getSource();
			if (obj instanceof TimeFlowISNode[]) {
				TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
				// The contains check keeps each pipsid in the cache once.
				if (!pipsidCache.contains(tfNode[0].getPipsid())) {
					this.pipsidCache.add(tfNode[0].getPipsid());
				}
			}
			fireActionEvent(e);
		} else if ("open".equalsIgnoreCase(e.getActionCommand())) {
			Object obj = e.getSource();
			if (obj instanceof TimeFlowISNode[]) {
				TimeFlowISNode[] tfNode = (TimeFlowISNode[]) obj;
				if (tfNode.length > 1) {
					doMultiOpen(tfNode, this.config);
				} else {
					fireActionEvent(e);
				}
			}
		} else {
			fireActionEvent(e);
		}
	}

	/**
	 * A listener already registered is ignored, so it runs once per event.
	 */
	public void addActionListener(ActionListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		if (listeners.contains(l))
			listeners.remove(l);
	}

	/**
	 * Listeners run in registration order on the thread that raised the event.
	 */
	protected void fireActionEvent(ActionEvent e) {
		for (ActionListener l : listeners) {
			l.actionPerformed(e);
		}
	}

	private void refreshSelectAllButton(boolean selected) {
		Image images[];
		if (selected) {
			images = new Image[3];
			images[0] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
			images[1] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
			images[2] = uIAdapterUtil.getLocalImage("/timeflow/content/block/checked.png");
			selectAllButton.setButtonIcons(images);
		}
		if (!selected) {
			images = new Image[3];
			images[0] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
			images[1] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
			images[2] = uIAdapterUtil.getLocalImage("/timeflow/content/block/unchecked.png");
			selectAllButton.setButtonIcons(images);
		}
		selectAll = selected;
		selectAllButton.revalidate();
		selectAllButton.repaint();
	}

	/**
	 * 根据当前选中状态刷新全选按钮
	 */
	public void selectAll() {
		if (tablePane.getModel().getDataList().size() > 0) {
			// Checked only when every item in the data list is selected, e.g. 5 of 5 gives checked
			// and 4 of 5 unchecked; an empty list is forced unchecked.
			refreshSelectAllButton(tablePane.getModel().getDataList().size() == tablePane.getSelectedIsViews().size());
		} else {
			refreshSelectAllButton(false);
		}
	}

	public void close() {
		if (pipsidCache != null)
			pipsidCache.clear();
	}

	public void showResultLabel(boolean flag) {
		// Acts only when visibility changes, avoiding needless layout passes.
		if ((flag && !resultLabel.isVisible()) || (!flag && resultLabel.isVisible())) {
			resultLabel.setVisible(flag);
			resultLabel.revalidate();
			this.repaint();
		}
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	public String getInfoIdAndType() {
		return infoIdAndType;
	}

	public void setInfoIdAndType(String infoIdAndType) {
		this.infoIdAndType = infoIdAndType;
	}

	/**
	 * Expects a non-empty array; the first node supplies the title and key. The child is sized to
	 * three quarters of the frame width and four fifths of its height, e.g. 1200x800 gives
	 * 900x640, and opened ten spacing units down and right of the parent.
	 */
	public void doMultiOpen(TimeFlowISNode[] nodeArr, TimeFlowListConfig config) {
		TimeFlowISNode node = nodeArr[0];
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		multiOpenFrame = new CommonListFrame(node.getTitle(), parentFrame.getFrameClass(), true, new boolean[] { false, false, true },
				config);
		multiOpenFrame.setIconifiable(false);
		multiOpenFrame.setSize((UIAdapterUtil.getInstance().getFrameWidth() * 3 / 4), UIAdapterUtil.getInstance().getFrameHeight() * 4 / 5);
		List<TimeFlowISNode> data = new ArrayList<TimeFlowISNode>();
		for (TimeFlowISNode nd : nodeArr) {
			data.add(nd);
		}
		// The key is set before the child's doQuery and uses the same format doQuery compares
		// against.
		multiOpenFrame.getListPane().setInfoIdAndType(node.getPipsid() + "-" + node.getTfisType());
		multiOpenFrame.getListPane().showResultLabel(false);
		multiOpenFrame.getListPane().doQuery(data, false);
		// Events from the child frame return to this pane's actionPerformed.
		multiOpenFrame.addActionListener(this);
		Point parentPoint = parentFrame.getLocation();
		multiOpenFrame.open(new Point(parentPoint.x + space * 10, parentPoint.y + space * 10));
		multiOpenFrame.lockFrame(parentFrame);
	}
}
