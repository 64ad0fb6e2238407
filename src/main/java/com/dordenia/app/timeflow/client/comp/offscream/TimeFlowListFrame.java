/*
 * Hosts a time-flow list pane in an internal frame and handles the "delete", "anchor", "open" and
 * "talk" commands that its list view fires for TimeFlowISNode sources. setPane registers the frame
 * as listener on the list view of a FuturePane or MarkedPane, and actionPerformed sends each
 * command to its do* method. Delete and anchor first look in the editor and frame caches for
 * windows already open on the same snippet, and show a warning instead if one is open. A
 * transparent glass pane holding a waiting indicator covers the frame during the background
 * delete, and showWaiting turns it on and off on the event thread.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TimeFlowListFrame extends ONormalFrame implements
		ActionListener {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private BasePanel pane;
	private OWaiting waiting;
	private JPanel glassPane;

	public TimeFlowListFrame(String title, String frameclass,
			boolean hasFunctionPane, boolean[] btnState) {
		
		super(title, frameclass, hasFunctionPane, btnState);
		setFrameIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/app/timeflow.png")));
		getFuncpane().setOpaque(true);
		getFuncpane().setBackground(UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE"));
		waiting = new OWaiting(adapter
				.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
		waiting.setFocusable(false);
		glassPane = new JPanel();
		glassPane.setFocusable(false);
		glassPane.setOpaque(false);
		glassPane.setVisible(false);
		// The 3x3 grid puts the waiting indicator in the middle cell, "cell 1 1", so it sits near
		// the centre of the frame.
		glassPane.setLayout(new MigLayout("",
				"[40%][30%,center][40%]",
				"[40%][30%,center][40%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting, "cell 1 1");
		// Even empty listeners make the visible glass pane the target of mouse events, so clicks
		// do not reach the list underneath while waiting is shown.
		glassPane.addMouseListener(new MouseAdapter() {
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
		glassPane.addKeyListener(new KeyAdapter() {
		});
		// When the overlay appears, focus moves to the frame itself and leaves any field
		// underneath.
		glassPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				TimeFlowListFrame.this.requestFocusInWindow();
			}
		});

		setGlassPane(glassPane);
	}

	public BasePanel getPane() {
		return pane;
	}

	/**
	 * Only FuturePane and MarkedPane list views get this frame as their listener; any other pane
	 * is shown, but its actions never reach actionPerformed.
	 */
	public void setPane(BasePanel pane) {
		this.pane = pane;
		setWorkPane(this.pane);
		if(this.pane instanceof FuturePane){
			((FuturePane)this.pane).getListViewPane().addActionListener(this);
		}
		else if(this.pane instanceof MarkedPane){
			((MarkedPane)this.pane).getListViewPane().addActionListener(this);
		}
	}

	/**
	 * Runs through invokeLater, so doDelete's worker thread can call it. The layout and the
	 * waiting indicator are rebuilt each time so the new tip is shown; passing false hides both
	 * the glass pane and the indicator.
	 */
	public void showWaiting(final boolean show, final String tip) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				glassPane.removeAll();
				glassPane.setLayout(new MigLayout("",
						"[40%][30%,center][40%]",
						"[40%][30%,center][40%]"));
				waiting.getModel().setTips(tip);
				glassPane.add(waiting, "cell 1 1");
				getGlassPane().setVisible(show);
				waiting.setVisible(show);
				glassPane.revalidate();
				glassPane.repaint();
			}
		});
	}

	/**
	 * Deletion goes ahead only when no IS editor, no time-flow editor for this snippet, and no
	 * communication or member frame for its subject is cached; otherwise the user gets a warning
	 * instead.
	 */
	public void doDelete(OTimeAreaINode node) {
		final String isid = node.getId();
		InfoSnippet is = OISEditorProcessor.getInfoSnippet(isid, "", false);
		String subjectId = TimeFlowUtils.getSubjectIdByInfoSnippet(is);
		if (OISEditorCache.getISEditorFromCache(isid) == null
				&& TimeFlowCacheManager.getEditor(isid) == null
				&& TimeFlowCacheManager.getCommuFrame(subjectId) == null
				&& TimeFlowCacheManager.getMemberFrame(subjectId) == null) {
			OConfirmFrame alert = new OConfirmFrame(adapter.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
					"TimeFlowFrame",
					adapter.getLocalString("TimeFlow_Warn_Memo_DeleteContent"),
					OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true, true, false}) {
				@Override
				public void btnOkClick() {
					showWaiting(true, adapter.getLocalString(
							"TimeFlow_Search_Doing_Delete_Wait_Tip"));
					super.btnOkClick();
						// The service delete runs on a pool thread so the event thread stays free.
						// Hiding the overlay afterwards is posted back through showWaiting's
						// invokeLater.
						DordeniaThreadPoolExecutor.getExecutor().execute(
								new Runnable() {
									public void run() {
										TimeFlowServiceUtils.deleteTimeInfo(isid, false, false);
										showWaiting(false, adapter.getLocalString(
												"TimeFlow_Search_Doing_Delete_Wait_Tip"));
									}
								});

				}
			};
			alert.open();
			alert.lockFrame(this);
		} else {
			showAlertFrame(adapter.getLocalString(
					"TimeFlow_Warn_Memo_DeleteAlert"));
		}
	
	}
	
	public void doOpen(OTimeAreaINode node){
		if (node instanceof TimeFlowISNode) {
			showTimeFlowIS((TimeFlowISNode) node);
		}
	}

	/**
	 * Toggles the anchor only when no editor is open on the snippet. Otherwise it warns and resets
	 * the cursor to the default.
	 */
	public void doAnchor(OTimeAreaINode node){
		String isid = node.getId();
		// 查看对象编辑窗口和问答是否打开
		if (OISEditorCache.getISEditorFromCache(isid) == null
				&& TimeFlowCacheManager.getEditor(isid) == null) {
			changeMarkedState(node);
		} else {
			// 对象编辑窗口已打开显示报警对象
			showAlertFrame(adapter.getLocalString(
					"TimeFlow_Warn_Memo_MarckIconAlert"));
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Reuses the cached editor or builds a process editor from the snippet's main card
	 * ("ismaincard = 1"), and returns silently when there is no such card. It then activates or
	 * creates the communication frame for the editor panel's subject id, and does nothing further
	 * if that id is null.
	 */
	public void doTalk(OTimeAreaINode node){
		TimeFlowISNode tfNode = null;
		if( node != null && node instanceof TimeFlowISNode) {
			tfNode = (TimeFlowISNode) node;
			TimeFlowEditor editor = TimeFlowCacheManager
					.getEditor(tfNode.getId());
			List<TimeCard> timeFlowISList = TimeFlowServiceUtils
					.getTimeCardByCondition("isid ='" + escapeSqlLiteral(tfNode.getId())
							+ "' and ismaincard = 1");
			if (timeFlowISList == null || timeFlowISList.isEmpty()) {
				return;
			}

			if (editor != null) {
				editor.active();
			} else {
				editor = TimeFlowEditorFactory.newProcessEditor(
						timeFlowISList.get(0));
			}

			String subjectId = editor.getPanel().getSubjectId();
			if(subjectId != null){
				CommuDetailsFrame detailsFrame = TimeFlowCacheManager
						.getCommuFrame(subjectId);
				if (detailsFrame != null) {
					detailsFrame.active();
				} else {
					detailsFrame = new CommuDetailsFrame(
							subjectId,
							timeFlowISList.get(0));
					detailsFrame.open();
					// A newly created details frame is locked to the editor and then loaded with
					// refleshData(true).
					detailsFrame
							.lockFrame(editor);
					detailsFrame.refleshData(true);
				}
			}
		}
	}

	/**
	 * Returns the alert so callers can still reach it after it has been opened.
	 */
	public OAlertFrame showAlertFrame(String alterMessage) {
		OAlertFrame alert = new OAlertFrame(
				adapter.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alterMessage, OConfirmFrame.ConfirmType.WARN);
		alert.open();
		alert.lockFrame(this);
		return alert;
	}

	/**
	 * The new anchor value is the negation of the node's current isAnchor(). It is stored both
	 * under "isPastAnchor" in the source's srcData and in the TimeInfo anchor flag, then saved
	 * through updateTimeInfo. The node must be a TimeFlowISNode, or the casts below throw.
	 */
	public void changeMarkedState(final OTimeAreaINode node){
		if (node != null) {
			InfoSnippet info = OISEditorProcessor
					.getInfoSnippet(node.getId(), null, false);
			
			InfoSource source = info.getSource();
			// A newly created InfoSource is not attached to info, so in that case only the
			// TimeInfo anchor flag carries the change.
			if (source == null) {
				source = new InfoSource();
			} else {
				Map map = source.getSrcData();
				if (map == null) {
					map = new HashMap();
				}
				map.put("isPastAnchor", !((TimeFlowISNode)node).isAnchor());
				source.setSrcData(map);
			}
			TimeInfo timeInfo = new TimeInfo();
			timeInfo.setInfoSnippet(info);
			timeInfo.setAnchor(!((TimeFlowISNode)node).isAnchor());
			String isid = TimeFlowServiceUtils.updateTimeInfo(timeInfo, false);
			// A null or empty id from the update is passed over silently; only a returned id is
			// logged.
			if (isid == null || isid.isEmpty()) {
			} else {
				log.info("update success,isid:"+ isid);
			}
		}

	}

	/**
	 * An editor the factory already holds for this id is simply activated. Otherwise the first
	 * card matching the isid is opened.
	 */
	public void showTimeFlowIS(TimeFlowISNode node) {
		if (node != null && node != null) {
			TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(node
					.getId());
			if (editor != null) {
				editor.active();
				return;
			}
		}
		List<TimeCard> timeFlowList = TimeFlowServiceUtils
				.getTimeCardByCondition("isid ='" + escapeSqlLiteral(node.getId()) + "'");
		TimeCard tfis = null;
		if (timeFlowList == null || timeFlowList.isEmpty()) {
			return;
		} else {
			tfis = timeFlowList.get(0);
		}
		// Type 3 with category "2005", or type 1 with category "2003", opens a process editor.
		// Every other node opens in the IS editor on the app frame's desktop.
		if ((node.getTfisType() == 3 && node.getCategories() != null && node
				.getCategories().contains("2005"))
				|| (node.getTfisType() == 1 && node.getCategories() != null && node
						.getCategories().contains("2003"))) {
			TimeFlowEditorFactory.newProcessEditor(tfis);
		} else {
			JDesktopPane desktop = TimeFlowCacheManager.getAppFrame()
					.getDesktopPane();
			 TfExplorerProcessor.openIsEditor(tfis.getIsid(), desktop);
		}

	}

	/**
	 * Doubles each single quote so the id stays inside the quoted SQL literal; for example a'b
	 * becomes a''b. A null value stays null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Commands are matched case-insensitively, and only TimeFlowISNode sources are acted on; any
	 * other source or command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if ("delete".equalsIgnoreCase(e.getActionCommand())) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doDelete(tfNode);
			}
		} else if ("anchor".equalsIgnoreCase(e.getActionCommand())) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doAnchor(tfNode);
			}
		} else if ("open".equalsIgnoreCase(e.getActionCommand())) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doOpen(tfNode);
			}
		} else if ("talk".equalsIgnoreCase(e.getActionCommand())) {
			if (obj instanceof TimeFlowISNode) {
				TimeFlowISNode tfNode = (TimeFlowISNode) obj;
				doTalk(tfNode);
			}
		}
	
	}

}
