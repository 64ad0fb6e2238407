/*
 * Reacts to explorer model changes and animation callbacks by showing, hiding and configuring the
 * toolbar, data pane and navigation pane taken from the frame. A "path" change hides the toolbar
 * and data pane, asks the navigation pane to animate from the old path to the new one, then
 * reopens parts according to the new path level. A "label" change between two level-4 paths under
 * one parent refreshes the selected table without navigating. After the AFTER_GOALONG animation,
 * data is loaded on a later event-queue turn and the toolbar buttons are set for the path.
 * curTable is shared state: it is stored by the "curView" and "label" branches and used by the
 * deferred loader.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.event.AnimationEvent;
import com.dordenia.app.explorer.percept.event.AnimationListener;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationEvent;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PerceptFrameUIController implements ExplorerModelListener,
		AnimationListener, PerceptBallAnimationListener {

	private PerceptFrame frame;

	private ExplorerModel model;

	private ExplorerUIModel uimodel;

	private TableShowPane dataShowPane;
	private OIsListPane curTable;

	private PerceptToolBar toolBar;

	private AnimationPane navigationPane;

	/**
	 * Set from uimodel.isDirect() on each path change and read only within that same call.
	 */
	private boolean flag;

	protected static Logger log = OriLog
			.getLogger(PerceptFrameUIController.class);

	/**
	 * Caches the frame's model, UI model and panes once. The casts require the data pane to be a
	 * TableShowPane and the navigation pane an AnimationPane, otherwise a ClassCastException is
	 * thrown here.
	 */
	public PerceptFrameUIController(PerceptFrame frame) {
		this.frame = frame;
		this.model = frame.getModel();
		this.uimodel = model.getUimodel();
		this.dataShowPane = (TableShowPane) frame.getDataShowPane();
		this.toolBar = frame.getPercToolBar();
		this.navigationPane = (AnimationPane) frame.getNavigationPane();
	}

	/**
	 * Dispatches on the event's field name. A null name would throw because equals is called on
	 * it. The IsView names and any unknown name fall through with no action.
	 */
	public void explorerModelChange(ExplorerModelEvent e) {
		log.info("explorerModelChange");
		String fieldName = e.getFieldName();
		if (fieldName.equals("path")) {
			log.info("fieldName = path");
			// A switch between siblings under one level-4 parent is skipped here. The "label"
			// branch below handles that same case without starting a navigation animation.
			if (PercNodeHelper.getPathLevel((String) e.getOldValue()) == 4
					&& PercNodeHelper
							.getPathLevel((String) e.getCurValue()) == 4
					&& PercNodeHelper.getParentPath((String) e.getOldValue())
							.equals(PercNodeHelper
									.getParentPath((String) e.getCurValue()))) {
				return;
			}
			HashMap<String, String> message = new HashMap<>();
			message.put("oldValue", (String) e.getOldValue());
			message.put("newValue", (String) e.getCurValue());
			int level = PercNodeHelper.getPathLevel((String) e.getCurValue());

			// Reset on every path change so a previous direct navigation does not carry over.
			flag = false;
			if (model.getUimodel().isDirect()) {
				flag = true;
			}
			boolean ballisSame = false;
			PerceptBall ball = navigationPane.getBall();
			PerceptBall destopBall = PerceptBall.getDesktopBall();

			// True when the navigation ball shows the same current category as the desktop ball.
			// It is consulted only for direct jumps to level 1.
			if (ball.getCutCategory().equals(destopBall.getCutCategory())) {
				ballisSame = true;
			}

			// Both panes are hidden before navigate runs; the branches below decide what
			// reappears.
			dataShowPane.setVisible(false);
			toolBar.setVisible(false);
			toolBar.repaint();
			log.info("navigationPane.navigate,message = " + message);
			navigationPane.navigate(message);
			int oldLevel = PercNodeHelper.getPathLevel((String) e.getOldValue());

			// A direct jump to level 1 with the same ball shows both panes when coming from level
			// 3 or 4. Coming from level 2 it shows only the toolbar's left bar, and from any other
			// level it shows nothing. A non-direct move to level 1 hides both panes.
			if (flag && level == 1) {
				if (ballisSame) {
					if (oldLevel == 4) {
						toolBar.setVisible(true);
						dataShowPane.setVisible(true);
					} else if (oldLevel == 3) {
						toolBar.setVisible(true);
						dataShowPane.setVisible(true);
					} else if (oldLevel == 2) {
						toolBar.setVisible(true);
						toolBar.leftBarVisible();
						dataShowPane.setVisible(false);
					} else {
						toolBar.setVisible(false);
						dataShowPane.setVisible(false);
					}
				} else {
					toolBar.setVisible(false);
					dataShowPane.setVisible(false);
				}
			} else if (!flag && level == 1) {
				toolBar.setVisible(false);
				dataShowPane.setVisible(false);
			} else if (level == 2) {
				toolBar.setVisible(true);
				toolBar.leftBarVisible();
				dataShowPane.setVisible(false);
			} else if (level == 3) {
				// The data pane stays hidden as set above; afterAnimation shows it once data is
				// loaded.
				toolBar.setVisible(true);
				toolBar.leftBarVisible();

			} else if (level == 4) {
				toolBar.setVisible(true);
				toolBar.leftBarVisible();

				// The tab list gets its popup menu and set button only for a user-defined level-4
				// node in a life or info-category dimension. resetMenu receives false for life and
				// true for info-category. The node at index 4 of getNodes() must exist.
				if (PercNodeHelper.isLifeDimension(model.getPath())
						|| PercNodeHelper.isInfoCatDimension(model.getPath())) {
					Percnode pc = model.getNodes().get(4);
					if (pc.isIsUserDefined()) {
						if (PercNodeHelper.isLifeDimension(model.getPath()))
							dataShowPane.resetMenu(false);
						else
							dataShowPane.resetMenu(true);
						dataShowPane.getTabbedpane().getTablist()
								.setShowPopupMenu(true);
						dataShowPane.getTabbedpane().getTablist().getModel()
								.setShowSetBtn(true);
					} else {
						dataShowPane.getTabbedpane().getTablist()
								.setShowPopupMenu(false);
						dataShowPane.getTabbedpane().getTablist().getModel()
								.setShowSetBtn(false);
					}
				} else {
					dataShowPane.getTabbedpane().getTablist()
							.setShowPopupMenu(false);
					dataShowPane.getTabbedpane().getTablist().getModel()
							.setShowSetBtn(false);
				}

			}

		} else if (fieldName.equals("curView")) {
			log.info("fieldName = curView");
			// Stores the selected table, then updates business menus outside semantic dimensions.
			// In that case curTable must not be null.
			this.curTable = dataShowPane.getSelectedTable();
			if (!PercNodeHelper.isSementicDimension(this.model.getPath())) {
				frame.getBusinessController().changeMenuAndToolBar(
						curTable.getSelectedIsViews());

			}
			int type = ((Integer) e.getCurValue()).intValue();
			Image icon = null;
			// View type 0 maps to the list icon, 12 to big and 11 to small; any other value leaves
			// the button icon unchanged.
			if (type == 0) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			} else if (type == 12) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			} else if (type == 11) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			}
			if (null != icon) {
				toolBar.getViewSw().setButtonIcon(icon);
				toolBar.getViewSw().repaint();
			}

		}

		else if (fieldName.equals("label")) {
			if (PercNodeHelper.getPathLevel((String) e.getOldValue()) == 4
					&& PercNodeHelper
							.getPathLevel((String) e.getCurValue()) == 4
					&& PercNodeHelper.getParentPath((String) e.getOldValue())
							.equals(PercNodeHelper
									.getParentPath((String) e.getCurValue()))) {
				// Finishes a direct jump: the direct flag is cleared, running state is reset, and
				// the tab whose id matches the level-4 node is selected.
				if (uimodel.isDirect()) {
					this.uimodel.setDirect(false);
					this.uimodel.resetRunning();
					String curNodeid = model.getNodes().get(4).getId();
					dataShowPane.getTabbedpane().selectItemById(curNodeid);
				}
				this.curTable = dataShowPane.getSelectedTable();
				if (PercNodeHelper.isLifeDimension(model.getPath())
						|| PercNodeHelper.isInfoCatDimension(model.getPath())) {
					Percnode pc = model.getNodes().get(4);
					if (pc.isIsUserDefined()) {
						if (PercNodeHelper.isLifeDimension(model.getPath()))
							dataShowPane.resetMenu(false);
						else
							dataShowPane.resetMenu(true);
						dataShowPane.getTabbedpane().getTablist()
								.setShowPopupMenu(true);
						dataShowPane.getTabbedpane().getTablist().getModel()
								.setShowSetBtn(true);
					} else {
						dataShowPane.getTabbedpane().getTablist()
								.setShowPopupMenu(false);
						dataShowPane.getTabbedpane().getTablist().getModel()
								.setShowSetBtn(false);
					}
				} else {
					dataShowPane.getTabbedpane().getTablist()
							.setShowPopupMenu(false);
					dataShowPane.getTabbedpane().getTablist().getModel()
							.setShowSetBtn(false);
				}

				// The null check comes after the popup settings, so those still apply when no
				// table is selected.
				if (curTable == null)
					return;
				if (!PercNodeHelper.isSementicDimension(this.model.getPath())) {
					frame.getBusinessController().changeMenuAndToolBar(
							curTable.getSelectedIsViews());
					// For paths containing "[1061]", the table takes the model's layout template
					// and an empty column list. Each view then clears and rebuilds its structure
					// from that list.
					if (this.model.getPath().contains("[1061]")) {
						curTable.getModel().setLayouttemplate(
								this.model.getLayouttpl());
						curTable.getModel().setColumnList(
								new ArrayList<>());
						for (int i = 0; i < curTable.getViewList().size(); i++) {
							((IListView) curTable.getViewList().get(i))
									.clearStructure();
							((IListView) curTable.getViewList().get(i))
									.reBuildStructure(curTable.getModel()
											.getColumnList());
						}

						curTable.tableRequestFocus();
						curTable.revalidate();
						curTable.repaint();
					}
				}
				// Pushes the table's current view type back into the model before focusing the
				// table.
				int type = curTable.getCurrentViewType();

				model.setCurView(type);
				curTable.tableRequestFocus();
				return;
			}
		} else if (fieldName.equals("addIsView")
				|| fieldName.equals("updateIsView")
				|| fieldName.equals("deleteIsView")) {
		} else if (fieldName.equals("selectedIsViews")) {
		}

	}

	/**
	 * Clears the search text and sets toolbar buttons by dimension and time period. Semantic
	 * dimensions disable everything. Outside the current time period, only export and share stay
	 * enabled. Otherwise all buttons are enabled, and serial-number and version buttons follow the
	 * model's flags.
	 */
	private void changeButtonEnable(String path) {
		toolBar.getSearchField().setText("");
		if (PercNodeHelper.isSementicDimension(path)) {
			toolBar.setAllButtonEnabled(false);
		} else {
			if (ExplorerUtil.isCurrentTimePeriod()) {
				toolBar.setAllButtonEnabled(true);
				boolean isTodolist = false;
				if (model.getCurNode() != null) {
					List<String> fullPathList = model.getCurNode()
							.getFullPathList();
					String infocat = PercNodeHelper
							.getInfoCatPath(fullPathList);
					if (infocat.contains("[2005]")) {
						log.info("changeButtonEnable \uff0ccurpath is todolist");
						isTodolist = true;
					}
				}
				if (!isTodolist) {
					String dformat = InfoSnippetHelper
							.getEnableUnstrucTypes(model.getIstpl());
					List<String> types = ExplorerUtil
							.getNewActionTypes(dformat);
					// Example: a non-empty dformat whose new-action type list is null or empty
					// removes the add button from the content panel. A null or empty dformat, or
					// one with types, clears and resets the toolbar instead.
					if (dformat != null && !dformat.equals("")
							&& (types == null || types.isEmpty())) {
						toolBar.getContentPanel().remove(toolBar.getAddIsp());
					} else {
						toolBar.clearToolBar();
						toolBar.resetToolBar();
					}
				} else {
					toolBar.clearToolBar();
					toolBar.resetToolBar();
				}

				toolBar.getAddSerialno().setEnabled(model.isCanSerialno());
				toolBar.getAddVersion().setEnabled(model.isCanVersion());
			} else {
				toolBar.getAddSerialno().setEnabled(false);
				toolBar.getAddVersion().setEnabled(false);

				toolBar.getAddIsp().setEnabled(false);
				toolBar.getCopy().setEnabled(false);
				toolBar.getDelete().setEnabled(false);
				toolBar.getExport().setEnabled(true);
				toolBar.getImpor().setEnabled(false);
				toolBar.getMove().setEnabled(false);
				toolBar.getShare().setEnabled(true);
			}
		}
	}

	@Override
	public void brforeAnimation(AnimationEvent event) {
	}

	@Override
	public void afterAnimation(AnimationEvent event) {
		// Only the AFTER_GOALONG animation is handled; every other animation id is ignored.
		if (event.getAnimationID() == AnimationEvent.AFTER_GOALONG.intValue()) {
			log.info("afterAnimation:second to third level page Animation ");
			model.setPath(model.getPath());
			frame.getWaiting().getModel()
					.setTips(UIAdapterUtil.getInstance()
							.getLocalString("Pips_UIController_OWaitingTip"));
			frame.getWaiting().setVisible(true);
			// Running the load on a later event-queue turn lets the waiting indicator, made
			// visible just above, appear before loadData runs.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.getWaiting()
							.getModel()
							.setTips(UIAdapterUtil
									.getInstance()
									.getLocalString(
											"Pips_UIController_OWaitingTip"));
					dataShowPane.loadData(model.getPath());
					navigationPane.reFillSecondCircleElements();
					dataShowPane.setVisible(true);
					toolBar.setVisible(true);
					toolBar.allAreaVisible();
					changeButtonEnable(model.getPath());
					frame.getWaiting().setVisible(false);
					// Uses the curTable last stored by the "curView" or "label" branch; if none
					// was stored, this throws.
					curTable.tableRequestFocus();
				}
			});
		}

	}

	@Override
	public void brforeBallAnimation(PerceptBallAnimationEvent pbae) {
		log.info("brforeBallAnimation,Dimension switch Animation");
		String path = null;
		// An OUT state selects the ball's out category and an IN state its in category. Any other
		// state leaves path null and returns without changing the background.
		PerceptBallModel.ElementState state = navigationPane.getBall().getState();
		if (state.equals(PerceptBallModel.ElementState.OUT)) {
			path = ExplorerUtil.getCategary(navigationPane.getBall()
					.getOutCategory());
		} else if (state.equals(PerceptBallModel.ElementState.IN)) {
			path = ExplorerUtil.getCategary(navigationPane.getBall()
					.getInCategory());
		}

		if (path == null)
			return;
		uimodel.changeBackground(path);
		// paintImmediately repaints the background synchronously rather than queueing a repaint.
		navigationPane.getBackgroundPane().paintImmediately(
				0,
				0,
				navigationPane.getBackgroundPane().getWidth(),
				navigationPane.getBackgroundPane().getHeight());

	}

	@Override
	public void afterBallAnimation(PerceptBallAnimationEvent pbae) {

	}

}
