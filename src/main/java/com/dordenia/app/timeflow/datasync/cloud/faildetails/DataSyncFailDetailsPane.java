/*
 * Builds a scrolling panel that lists failed sync snippets grouped by cause, using a
 * DataSyncFailDetailsModel. The constructor sets up the layout and calls init. init turns each
 * model entry into a TimeFlowISNode and sorts it into a group: one per disabled parent node, a
 * version group or an unknown group. For each group it adds a spacer, a cause label, a settings
 * button where there is one, and a list pane. Each list pane opens a chosen snippet read-only and
 * passes wheel events on to the outer scroll pane; createFrame wraps any BasePanel in a fixed-size
 * frame.
 */
package com.dordenia.app.timeflow.datasync.cloud.faildetails;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowISRender;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListModel;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.comp.offscream.TimeFlowListFrame;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * <p>
 * <strong>Title : DataSyncFailDetailsPane</strong>
 * </p>
 * <p>
 * Description : 时光机同步失败详情面板。
 * </p>
 */
public class DataSyncFailDetailsPane extends BasePanel implements MouseWheelListener {

	private UIAdapterUtil adapter;

	private DataSyncFailDetailsModel model;

	private JLabel failTip;

	private JScrollPane scrollPane;

	/**
	 * This is the base spacing from the adapter; gaps, spacer heights and left margins are all
	 * multiples of it.
	 */
	private int space;

	/**
	 * Default Constructor
	 */
	public DataSyncFailDetailsPane(DataSyncFailDetailsModel model) {

		this.model = model;
		this.adapter = UIAdapterUtil.getInstance();
		this.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		this.space = adapter.getGlobalBaseSize("SPACING");
		// There are two rows, the tip label and then the scroll pane, each preceded by a gap of
		// twice the spacing; for example, spacing 5 gives row constraints "10[]10[]".
		this.setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[]"));

		// init reads both model and space, so both must be assigned before this call.
		init();
	}

	/**
	 * 组件初始化。
	 */
	private void init() {
		failTip = new JLabel(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Tip"));
		failTip.setFont(adapter.getGlobalFont("BODY_FONT"));

		// 按被禁用的父节点分组，每个节点单独一块。
		Map<String, List<TimeFlowISNode>> disableCache = new HashMap<String, List<TimeFlowISNode>>();
		// Version failures (code 3) and unknown failures (code 2) from both the receive and the
		// send maps are collected into these two shared lists.
		List<TimeFlowISNode> unversionCache = new ArrayList<TimeFlowISNode>();
		List<TimeFlowISNode> unknownCache = new ArrayList<TimeFlowISNode>();

		// A receive entry with code 1 goes into the list of its parent node. Codes 3 and 2 go to
		// the shared lists, and any other code adds nothing.
		for (Map.Entry<String, TimeInfo> entry : model.getRecieveDataCache().entrySet()) {
			TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());
			if (model.getRecieveDataFailReason().get(entry.getKey()) == 1) {
				// The full path list is split on "}" and only the first path is used, so a snippet
				// under several paths is grouped by one parent only.
				String path = PercNodeHelper.parseNodePathList(entry.getValue().getInfoSnippet().getFullpathList(), "}").get(0);
				String nodeId = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(path));

				// Creates the group's list the first time a parent node id is seen, so that
				// entries under the same node share one block.
				List<TimeFlowISNode> nodeCache = disableCache.get(nodeId);
				if (nodeCache == null) {
					nodeCache = new ArrayList<TimeFlowISNode>();
					disableCache.put(nodeId, nodeCache);
				}

				nodeCache.add(tfNode);
			} else if (model.getRecieveDataFailReason().get(entry.getKey()) == 3) {
				unversionCache.add(tfNode);
			} else if (model.getRecieveDataFailReason().get(entry.getKey()) == 2) {
				unknownCache.add(tfNode);
			}
		}

		// For send entries only codes 3 and 2 are handled, so send entries never feed the per-node
		// disabled blocks.
		for (Map.Entry<String, TimeInfo> entry : model.getSendDataCache().entrySet()) {
			TimeFlowISNode tfNode = TimeFlowDataSyncUtil.infoSnippetToTimeFlowISNode(entry.getValue(), entry.getKey());

			if (model.getSendDataFailReason().get(entry.getKey()) == 3) {
				unversionCache.add(tfNode);
			} else if (model.getSendDataFailReason().get(entry.getKey()) == 2) {
				unknownCache.add(tfNode);
			}
		}

		// 失败项列表容器。
		JPanel cardsPane = new JPanel();
		cardsPane.setOpaque(false);
		cardsPane.setAutoscrolls(true);
		cardsPane.setLayout(new MigLayout("insets 0", "[100%]", "[]0[]"));
		int lineH = adapter.getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
		// This counts the column-0 rows already used: each block takes one spacer row, then a row
		// for the cause and button, then its list pane.
		int row = 0;
		Font causeFont = adapter.getGlobalFont("SMALL_FONT");
		// The cause label is sixteen small-font line heights wide; for example, a line height of
		// 14 gives 224 pixels. The unknown block later gets the line height back as causeW / 16.
		int causeW = adapter.getStringH(causeFont) * 16;
		// 添加节点被禁用块
		for (Map.Entry<String, List<TimeFlowISNode>> entry : disableCache.entrySet()) {
			// An empty label with a fixed height of twice the spacing separates this block from
			// the one above.
			cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + (space * 2) + "!, span");
			row++;

			// The cause text names the disabled node, looked up by this group's node id.
			JLabel failCause = new JLabel(getFailReasion(entry.getKey(), 1));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + space * 4);

			OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			goSetting.setText(adapter.getLocalString("TimeFlow_Sync_Fail_DISENABLED_GoSetting"));
			OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
			// Reflection writes the button model's private btnFont so that the button text uses
			// the small cause font. Any exception is swallowed, and the button keeps its own font.
			try {
				Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
				declaredField.setAccessible(true);
				declaredField.set(cmodel, causeFont);
			} catch (Exception e) {

			}
			goSetting.setMinimumSize(new Dimension(adapter.getStringW(goSetting.getBtnFont(), goSetting.getText()) + adapter.getStringH(goSetting.getBtnFont()) * 2, adapter.getStringH(goSetting.getBtnFont()) + space));
			// This copy is captured by the listener below, so each button targets its own block's
			// node.
			String nodeId = entry.getKey();
			goSetting.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					HashMap<String, Object> msg = new HashMap<String, Object>();
					msg.put("itemid", "OriExplorer.PipsSettingPage");
					// Loads the disabled node and takes the first of its parent ids that starts
					// with "1" as the page to refresh. If none matches, msg carries only the menu
					// item id.
					Percnode percNode = OISEditorProcessor.getPercNode("1", nodeId, false, true);
					for (String pId : percNode.getParentIdList()) {
						if (!pId.startsWith("1")) {
							continue;
						} else {
							HashMap<String, Object> refreshData = new HashMap<String, Object>();
							refreshData.put("contentType", 4);
							refreshData.put("parentId", pId);
							msg.put("refreshPage", refreshData);
							break;
						}
					}
					// Sends msg to the OriSetting app's selectLeftMenuItem action, which selects
					// the pips settings page.
					OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
				}
			});
			cardsPane.add(goSetting, "cell 0 " + row + ", span");

			OTimeFlowISListPane listPane = createListPane();
			sortList(entry.getValue());
			listPane.addIsList(transferData(entry.getValue()));
			// The list height is the item count divided by three, rounded up, times the block
			// height. For example, 7 items give 2 with remainder 1, so 3 rows.
			int residue = entry.getValue().size() % 3;
			int value = entry.getValue().size() / 3;
			int m2pRow = residue > 0 ? value + 1 : value;
			listPane.setMinimumSize(new Dimension(200, m2pRow * lineH));

			cardsPane.add(listPane, "growx,span");

			// Steps past the cause row and the list row, so the next block's spacer lands on a
			// fresh row.
			row += 2;
		}

		// 添加版本不一致块
		if (!unversionCache.isEmpty()) {
			cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + (space * 2) + "!, span");
			row++;

			// There is no node for the version block, so null is passed; getFailReasion reads
			// nodeId only for code 1.
			JLabel failCause = new JLabel(getFailReasion(null, 3));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + space * 4);

			OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			goSetting.setText(adapter.getLocalString("TimeFlow_Sync_Fail_UNVERSION_GoSetting"));
			OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
			try {
				Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
				declaredField.setAccessible(true);
				declaredField.set(cmodel, causeFont);
			} catch (Exception e) {

			}
			goSetting.setMinimumSize(new Dimension(adapter.getStringW(goSetting.getBtnFont(), goSetting.getText()) + adapter.getStringH(goSetting.getBtnFont()) * 2, adapter.getStringH(goSetting.getBtnFont()) + space));
			goSetting.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					HashMap<String, Object> msg = new HashMap<String, Object>();
					// This button selects the version update page in the settings app, with no
					// refresh data.
					msg.put("itemid", "OriSetting.VersionUpdatePage");
					OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
				}
			});
			cardsPane.add(goSetting, "cell 0 " + row + ", span");

			OTimeFlowISListPane listPane = createListPane();
			sortList(unversionCache);
			listPane.addIsList(transferData(unversionCache));
			int residue = unversionCache.size() % 3;
			int value = unversionCache.size() / 3;
			int m2pRow = residue > 0 ? value + 1 : value;
			listPane.setMinimumSize(new Dimension(200, m2pRow * lineH));
			cardsPane.add(listPane, "growx,span");
			row += 2;
		}

		// 添加未知错误块
		if (!unknownCache.isEmpty()) {
			cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + (space * 2) + "!, span");
			row++;

			JLabel failCause = new JLabel(getFailReasion(null, 2));
			failCause.setFont(adapter.getGlobalFont("SMALL_FONT"));
			cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + space * 4);
			// The unknown block has no button; instead, an empty label fixed at one small-font
			// line height fills that row.
			cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + (causeW / 16) + "!, span");

			OTimeFlowISListPane listPane = createListPane();
			sortList(unknownCache);
			listPane.addIsList(transferData(unknownCache));
			int residue = unknownCache.size() % 3;
			int value = unknownCache.size() / 3;
			int m2pRow = residue > 0 ? value + 1 : value;
			listPane.setMinimumSize(new Dimension(200, m2pRow * lineH));
			cardsPane.add(listPane, "growx,span");
			row += 2;
		}

		// The tip goes into the panel's first row, above the scrolling cards.
		this.add(failTip, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");

		scrollPane = new JScrollPane(cardsPane);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is turned off so the cards fit the viewport width; the vertical bar
		// is replaced with a themed OScrollBar.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		OScrollBar scrollBar = new OScrollBar(SwingConstants.VERTICAL, adapter.getGlobalColor("SYSTEM_BLUE"));
		scrollPane.setVerticalScrollBar(scrollBar);
		this.add(scrollPane, "span,grow");

	}

	/**
	 * Builds one single-select list pane whose model uses view type 12. The renderer is registered
	 * under the same key 12, so cells are drawn by TimeFlowISRender with this config. All three
	 * function slots are None, and function icons are hidden.
	 */
	private OTimeFlowISListPane createListPane() {

		TimeFlowListModel m2pModel = createModel();
		TimeFlowListConfig.FunctionEnum[] functions = new TimeFlowListConfig.FunctionEnum[] { TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None, TimeFlowListConfig.FunctionEnum.None };
		TimeFlowListConfig.ApplyEnum applyEnum = TimeFlowListConfig.ApplyEnum.Syncfail;
		TimeFlowListConfig config = new TimeFlowListConfig(functions, false, applyEnum, TimeFlowUtils.createComparator("start_desc"));

		((Map) m2pModel.getCellRendererMap()).put(12, new TimeFlowISRender(config));
		OTimeFlowISListPane listPane = new OTimeFlowISListPane(m2pModel, config);
		listPane.setShowFunctionIcon(false);

		listPane.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				Object obj = e.getSource();
				// 打开
				if ("open".equalsIgnoreCase(cmd)) {
					if (obj instanceof TimeFlowISNode[]) {
						TimeFlowISNode[] tfNodeArr = (TimeFlowISNode[]) obj;
						if (tfNodeArr != null && tfNodeArr.length > 0) {
							TimeFlowISNode tfNode = tfNodeArr[0];
							TimeInfo info = model.getRecieveDataCache().get(tfNode.getTfId());
							if (info != null) {
								openReadOnlyEditor(info.getInfoSnippet());
								return;
							}
							info = model.getSendDataCache().get(tfNode.getTfId());
							if (info != null) {
								openReadOnlyEditor(info.getInfoSnippet());
								return;
							}
						}
					}
				}
			}
		});

		// Wheel events over a list are sent on to the outer scroll pane through mouseWheelMoved.
		listPane.addMouseWheelMovedListener(this);

		return listPane;
	}

	/**
	 * Sorts the list in place: higher tfisType first, and equal types by start date ascending. For
	 * example, types 2, 1, 2 with start dates d3, d1, d2 give 2/d2, 2/d3, 1/d1.
	 */
	private void sortList(List<TimeFlowISNode> list) {
		Collections.sort(list, new Comparator<TimeFlowISNode>() {
			@Override
			public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
				if (o1.getTfisType() == o2.getTfisType()) {
					return o1.getStartDate().compareTo(o2.getStartDate());
				} else {
					if (o1.getTfisType() > o2.getTfisType()) {
						return -1;
					} else {
						return 1;
					}
				}
			}
		});
	}

	/**
	 * Wraps each node in a one-element array, which is the row shape addIsList takes; a null list
	 * gives an empty result.
	 */
	private List<TimeFlowISNode[]> transferData(List<TimeFlowISNode> list) {
		List<TimeFlowISNode[]> ret = new ArrayList<TimeFlowISNode[]>();
		if (list != null) {
			for (TimeFlowISNode node : list) {
				TimeFlowISNode[] nodeArr = new TimeFlowISNode[1];
				nodeArr[0] = node;
				ret.add(nodeArr);
			}
		}
		return ret;
	}

	/**
	 * Only code 1 looks up the node and formats its name into the localized message. Code 3 gives
	 * the version text, and every other code gives the unknown text.
	 */
	private String getFailReasion(String nodeId, int errorType) {
		if (errorType == 1) {
			Percnode node = OISEditorProcessor.getPercNode("", nodeId, false, true);
			return String.format(adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Node_Disabled"), node.getName());
		} else if (errorType == 3) {
			return adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Version_Low");
		} else {
			return adapter.getLocalString("TimeFlow_Warn_DataSync_Failure_Unknown");
		}
	}

	/**
	 * @return listmodel
	 */
	private TimeFlowListModel createModel() {
		// Sets up a fresh model with the fixed cell size from TimeFlowListUtil and single
		// selection; 12 is the view type that createListPane uses as the renderer key.
		TimeFlowListModel panemodel = new TimeFlowListModel();
		panemodel.setCurrentViewType(12);
		panemodel.setCellWidth(TimeFlowListUtil.cellWidth);
		panemodel.setCellHeight(TimeFlowListUtil.cellHeight);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(100);
		return panemodel;
	}

	/**
	 * Opens the snippet in a read-only editor locked to the frame that holds this panel.
	 */
	public void openReadOnlyEditor(InfoSnippet info) {
		TimeFlowEditor editor = TimeFlowEditorFactory.newReadOnlyEditor(info, true);
		editor.setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
				// Before the editor closes, its panel's temporary file is cleared.
				editor.getPanel().clearTempFile();
			}

			@Override
			public void doAfterClose() {

			}
		});

		editor.lockFrame(FrameUtil.getParentFrame(this));
	}

	/**
	 * Wraps a panel in a frame two thirds of the adapter's frame width and three quarters of its
	 * height, which cannot be iconified or maximized. A null pane leaves the frame without
	 * content, and its close hooks do nothing.
	 */
	public static TimeFlowListFrame createFrame(String title, BasePanel pane) {
		TimeFlowListFrame normalframe = new TimeFlowListFrame(title, "TimeFlowFrame", true, new boolean[] { false, false, true });
		normalframe.setIconifiable(false);
		normalframe.setMaximizable(false);
		normalframe.setSize(UIAdapterUtil.getInstance().getFrameWidth() * 2 / 3, UIAdapterUtil.getInstance().getFrameHeight() * 3 / 4);
		if (pane != null) {
			normalframe.setPane(pane);
		}
		normalframe.setFrameExecuter(new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {

			}

			@Override
			public void doAfterClose() {

			}
		});
		return normalframe;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Re-dispatching the event on the scroll pane makes wheel movement over any list scroll
		// the whole panel.
		scrollPane.dispatchEvent(e);
	}

}
