/*
 * Builds a read-only view of one record: a function bar across the top and a horizontal split pane
 * below. The split pane's left side holds the record's main content card, with an optional group
 * list beneath it. Its right side holds three property buttons and tabs for annotations with
 * related items and for search. The constructor registers for model changes and starts loading. A
 * change of type 1 with return code 1 for an IS file builds the components, sets button states,
 * lays them out and then loads the binary editor in two event-dispatch steps separated by a
 * background delay. Per-record parts are kept in maps keyed by the record's isid, which the state
 * methods read, while sizes come from the model and are reapplied on relayout and on split pane
 * resize.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorReadOnlyController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * OISEditorReadOnlyPanel：ISEditor的只读UI界面
 *
 */
public class OISEditorReadOnlyPanel extends OISEditorPanel implements ComponentListener {
	/**
	 * The same object passed to the superclass, held as the read-only model type so its loading
	 * and layout accessors need no casts.
	 */
	private OISEditorReadOnlyModel model; // 只读面板的Model
	/**
	 * Taken from the main content's "unstrudata" component inside startInitUnstrucEditor; it stays
	 * null when the layout has no such component, and doBeforeClosed uses that to decide whether
	 * an editor must be closed.
	 */
	private CommonEditor unstrucEditor;// 二进制文件的组件
	private OISEditorReadOnlyController controller; // 只读面板的Controller

	/**
	 * All maps below are created in init(), so they are null until a model change of type 1 has
	 * been handled; methods that read them require that to have happened.
	 */
	private Map<String, MainContentPanel> mapMainContentPanel; // 映射：《记录的isid，面板》，key为《记录的isid》；
	private Map<String, AnnoViewProxy> mapAnnoViewProxy; // 映射：《记录的isid，代理类AnnoViewProxy》，key为《记录的isid》；
	private Map<String, OISConnectPaneGroup> mapConnectPanel; // 映射：《记录的isid，关联信息面板OISConnectPaneGroup》，key为《记录的isid》；
	private Map<String, OISSearchPanel> mapSearchPanel; // 映射：《记录的isid，搜索面板OISSearchPanel》，key为《记录的isid》；
	/**
	 * Filled by createMainContentPanel, and only when the "unstrudata" component implements
	 * IUnstruEditor, so it holds at most one entry.
	 */
	private Map<JComponent, String> mapUnstrucEditor; // 映射：《二进制文件的组件，记录的isid》，key为《二进制文件的组件》；
	/**
	 * Per isid, the toolbar components keyed by the Td name from the template's "batchtoolbar"
	 * row, such as "save", "saveas", "share" and "export"; createFunctionPanel skips the "more"
	 * cell, so no "more" entry is added there.
	 */
	private Map<String, Map<String, JComponent>> mapToolbarButton;
	private Map<String, OPercPathSwitchButton> mapSwitcher; // 每个记录都有一个切换按钮OPercPathSwitchButton，和两级目录名称
	private JSplitPane splitPane; // 分割面板
	private JPanel panelFunction; // 功能栏
	// 分割面板的contentPane
	private JPanel panelLeft; // 分割面板的左边容器
	private JPanel panelMainContent; // 左边容器的主体内容面板
	private JPanel panelRight; // 分割面板的右边容器
	private JPanel panelSearchAndAnno;// 右边容器的关联信息面板（切换）
	// 分层容器
	private CardLayout cardLayoutSearchAndAnno;// 关联信息搜索面板
	private CardLayout cardlayoutFunction; // 功能栏的分层
	private OISGroupList groupListPane;
	private VerticalFolder verticalFolder;

	/**
	 * Fallback icon for group list items when no file-type snapshot can be made for the record's
	 * format.
	 */
	private Image image;
	/**
	 * Card layout of panelMainContent; each card is named by isid, and addComponents shows the
	 * current record's card.
	 */
	private CardLayout cardLayout;
	/**
	 * Height that resetISGroupList restores the group list to; it is 0 when the model says the
	 * group is not shown.
	 */
	private int groupListHeight;

	/**
	 * Set to true in the change-type-1 handler right after addComponents; doBeforeClosed uses
	 * false to skip editor teardown when the view was never built.
	 */
	private boolean init = false;

	/**
	 * 构造函数
	 *
	 * @param model
	 *            模型
	 */
	public OISEditorReadOnlyPanel(final OISEditorPanelModel model) {
		super(model);
		// The constructor requires an OISEditorReadOnlyModel; any other OISEditorPanelModel fails
		// this cast.
		this.model = (OISEditorReadOnlyModel) model;
		// Registered before loading starts, so that change events produced by the load reach
		// fireISEditorModelChanged.
		this.model.addISEditorModelChangeListener(this);

		// The controller gets its page and model here, before init creates any button, because
		// every button built later adds this controller as its action listener.
		this.controller = new OISEditorReadOnlyController();
		this.controller.setPage(this);
		this.controller.setModel((OISEditorReadOnlyModel) model);

		// 加载文件信息
		((OISEditorReadOnlyModel) model).startLoadFile();
	}

	/**
	 * 创建切换按钮
	 *
	 * @param isid
	 *            记录IS的ID
	 * @return 切换按钮
	 */
	public OPercPathSwitchButton createSwitchButton(final String isid) {
		// Looks up the switcher that createFunctionPanel stored under isid instead of building
		// one, then fills in its title and two path levels; both the switcher and the InfoData for
		// isid must exist.
		OPercPathSwitchButton switcher = mapSwitcher.get(isid);

		InfoData infodata = model.getMapInfoData().get(isid);
		switcher.getButtonModel().setTitle(infodata.getFrameTitle());
		// The inherited-title name is used twice, as the default label and as the LIFE path level,
		// while the INFORMATION level shows the info category name.
		switcher.getButtonModel().setDefault(model.getInhertitleName());
		switcher.setPath(OPercPathSwitchButtonModel.LIFE, model.getInhertitleName());
		switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, model.getInfocatName());

		return switcher;
	}

	/**
	 * Chooses one of three states from two flags, model editability and whether this record is the
	 * current active one. Editable and current enables every toolbar component and applies the
	 * template's relation and annotation flags. Editable but not current turns off save,
	 * saveandsend and attach, turns on saveas, share, export and more, and locks relations and
	 * annotations. View-only is the same except that saveas is also off. The keys "save",
	 * "saveas", "share" and "export" must be present.
	 */
	private void updateViewState(String isid) {
		InfoData curInfoData = model.getMapInfoData().get(isid);
		OAnnotationPane annoPanel = mapAnnoViewProxy.get(curInfoData.getIsid()).getAnnoPane();
		OISConnectPaneGroup connectPanel = mapConnectPanel.get(curInfoData.getIsid());
		Map<String, JComponent> btns = mapToolbarButton.get(curInfoData.getIsid());

		if (model.isEditable()) {
			// 该文件权限大于只读
			if (curInfoData.isCurActiveAndCurInfo()) {
				// 当前记录
				for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
					btn.getValue().setEnabled(true);
				}
				// The add-relation button follows the template's user-relation flag and not the
				// blanket enable above.
				connectPanel.getBtnAdd()
						.setEnabled(InfoSnippetHelper.isEnableUserRelation(curInfoData.getInfo().getIstemplate()));
				connectPanel.setEdit(true);

				boolean annoEditable = InfoSnippetHelper.isEnableAnnotation(curInfoData.getInfo().getIstemplate());
				annoPanel.setEditableAll(annoEditable);
				// Auto-scan is only touched when annotations are editable; otherwise the pane
				// keeps whatever auto-scan setting it had.
				if (annoEditable) {
					boolean canAutoScan = OISEditorTool
							.checkCanAutoScan(InfoSnippetHelper.getUnstrucFormat(curInfoData.getInfo()));
					annoPanel.setEnableAutoScan(canAutoScan);
				}
			} else {
				// 非当前记录
				btns.get("save").setEnabled(false);
				if (btns.get("saveandsend") != null) {
					btns.get("saveandsend").setEnabled(false);
				}
				if (btns.get("attach") != null) {
					btns.get("attach").setEnabled(false);
				}
				// A record that is not current may still be saved as a copy, shared or exported,
				// but not saved in place.
				btns.get("saveas").setEnabled(true);
				btns.get("share").setEnabled(true);
				btns.get("export").setEnabled(true);
				if (btns.get("more") != null) {
					btns.get("more").setEnabled(true);
				}
				connectPanel.getBtnAdd().setEnabled(false);
				connectPanel.setEdit(false);
				annoPanel.setEditableAll(false);
			}
		} else {
			// 当前只能查看
			btns.get("save").setEnabled(false);
			if (btns.get("saveandsend") != null) {
				btns.get("saveandsend").setEnabled(false);
			}
			if (btns.get("attach") != null) {
				btns.get("attach").setEnabled(false);
			}
			// Only this line differs from the non-current editable branch: a view-only record also
			// cannot be saved as a copy.
			btns.get("saveas").setEnabled(false);
			btns.get("share").setEnabled(true);
			btns.get("export").setEnabled(true);
			if (btns.get("more") != null) {
				btns.get("more").setEnabled(true);
			}
			connectPanel.getBtnAdd().setEnabled(false);
			connectPanel.setEdit(false);
			annoPanel.setEditableAll(false);
		}
	}

	/**
	 * 设置该面板按钮等其他属性是否可用，编号为isid
	 *
	 * @param isid
	 *            记录IS的ID
	 * @param editable
	 *            是否可用
	 */
	public void setViewEditable(String isid, boolean editable) {
		// Only narrows: a component that is already disabled stays disabled whatever editable is.
		// For example, with save off and saveas on, a call with false turns both off, and a later
		// call with true re-enables neither; updateViewState must be used to restore states.
		OAnnotationPane annoPanel = mapAnnoViewProxy.get(isid).getAnnoPane();
		OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
		Map<String, JComponent> btns = mapToolbarButton.get(isid);

		for (Map.Entry<String, JComponent> btn : btns.entrySet()) {
			if (btn.getValue().isEnabled()) {
				btn.getValue().setEnabled(editable);
			}
		}
		if (connectPanel.getBtnAdd().isEnabled()) {
			connectPanel.getBtnAdd().setEnabled(editable);
		}
		// Auto-scan is reached through the annotation pane's tag pane and follows the same rule,
		// changing only if it is currently enabled.
		if (annoPanel.getTagpane().getBtnAutoScan().isEnabled()) {
			annoPanel.getTagpane().getBtnAutoScan().setEnabled(editable);
		}
	}

	/**
	 * Returns quietly when no button map exists for isid. It is called with false while the view
	 * is built and with true once the binary editor has loaded; updateViewState runs right after
	 * the true call and may turn some of these off again.
	 */
	private void setBtnEnabled(boolean enable, String isid) {
		Map<String, JComponent> btns = mapToolbarButton.get(isid);
		if (btns == null) {
			return;
		}

		if (btns.get("more") != null) {
			btns.get("more").setEnabled(enable);
		}
		if (btns.get("saveandsend") != null) {
			btns.get("saveandsend").setEnabled(enable);
		}
		if (btns.get("attach") != null) {
			btns.get("attach").setEnabled(enable);
		}
		// The navigation buttons are set to true whatever the enable argument is.
		if (btns.get("before") != null) {
			btns.get("before").setEnabled(true);
		}
		if (btns.get("next") != null) {
			btns.get("next").setEnabled(true);
		}
	}

	@Override
	public void doBeforeClosed() {

		// When the view was never built, there is no editor to close: only the temporary files are
		// deleted and the close event is fired.
		if (!init) {
			if (this.model.getFileResolver() != null) {
				this.model.getFileResolver().deleteTempFiles();
			}
			fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
			return;
		}

		// With a binary editor, the teardown is queued on the event dispatch thread, and the close
		// event is fired inside that runnable after closeEditor and the temp file deletion, so
		// listeners receive the close only once the editor is shut.
		if (unstrucEditor != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The stored CommonEditor must implement IUnstruEditor for this cast to
					// succeed.
					IUnstruEditor iunstrucEditor = ((IUnstruEditor) unstrucEditor);
					iunstrucEditor.closeEditor();
					if (model.getFileResolver() != null) {
						model.getFileResolver().deleteTempFiles();
					}
					fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
				}
			});
		} else {
			if (this.model.getFileResolver() != null) {
				this.model.getFileResolver().deleteTempFiles();
			}
			fireISEditorChanged(new ISEditorEvent(ISEditorEvent.ISEDITOR_CLOSE, null));
		}
	}

	@Override
	public void addComponents() {
		// Requires init() to have run, since every panel used here is created there.
		panelLeft.add(panelMainContent, BorderLayout.CENTER);
		// The bottom strip stacks the folder control above the group list; both exist only when
		// the model asks for the group.
		if (model.isNeedShowGroup()) {
			JPanel panelBottom = new JPanel();
			panelBottom.setLayout(new BorderLayout());
			panelBottom.add(verticalFolder, BorderLayout.NORTH);
			panelBottom.add(groupListPane, BorderLayout.SOUTH);
			panelLeft.add(panelBottom, BorderLayout.SOUTH);
		}

		// Both are put on the same layer of the layered pane; their positions come from the
		// setBounds calls in calParameters, which the change handler runs before this method.
		layeredPane.add(panelFunction, new Integer(100));
		layeredPane.add(splitPane, new Integer(100));

		// Shows the card that init added under the current isid.
		cardLayout.show(panelMainContent, model.getIsid());
		splitPane.setVisible(true);

		// Hiding the waiting panel and revalidating reveals the finished layout.
		waitingPanel.setVisible(false);
		this.setVisible(true);
		this.revalidate();
	}

	@Override
	public void calParameters() {
		// The waiting panel is sized even before init, so it covers the work area while loading.
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		// panelFunction is null until init() has run, so the remaining bounds cannot be set yet.
		if (panelFunction == null) {
			// 加载数据较慢，有可能没有初始化完成
			return;
		}
		// The model recomputes widths and heights first, and every getter below reads those fresh
		// values.
		model.calculParams();

		panelFunction.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
		// The split pane starts right below the function bar and fills the rest of the height; for
		// example, with a work height of 600 and a bar height of 40 it is placed at y=40 with a
		// height of 560.
		splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(),
				model.getHeightWorkPanel() - model.getHeightFuncPanel());
		// groupListPane is non-null only when the group is shown; the folder control gets a fixed
		// height of 10.
		if (groupListPane != null) {
			groupListPane.setPreferredSize(new Dimension(model.getWidthLeft(), model.getGroupListH()));
			verticalFolder.setPreferredSize(new Dimension(model.getWidthLeft(), 10));
		}

		// Reapplies the divider position, since the model widths may have changed.
		switchSplitSize();
	}

	@Override
	public void relayout() {
		// Recomputes bounds from the model and then asks Swing to lay out again.
		calParameters();
		this.revalidate();
	}

	@Override
	public void fireISEditorModelChanged(final ISEditorModelChangeEvent modelChangeEvent) {
		// Type -1 opens the waiting panel, type 1 builds the view, and other types are ignored;
		// both handled branches go through invokeLater so the Swing work runs on the event
		// dispatch thread.
		int changeType = modelChangeEvent.getChangeType();

		if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					openWaitingPanel();
				}
			});
		} else if (changeType == 1) {
			// 主结构数据初始化,显示文件的标题。
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// Any return code other than 1 shows the model's message as an error and
					// builds nothing, so init stays false.
					if (model.getReturncode() != 1) {
						showErrorLabel(model.getReturnmsg());
						return;
					}

					// When the model does not report an IS file, the runnable ends without
					// building anything.
					if (model.isIsISFile()) {
						// The order matters: init creates the maps and the switcher that the next
						// two calls read, calParameters needs panelFunction to exist before it
						// sets bounds, and addComponents must run before the flag is raised and
						// the binary editor is loaded.
						init(); // 整个面板要用的内部变量初始化
						createSwitchButton(model.getIsid());
						updateViewState(model.getIsid());
						// Keeps the action buttons off until the binary editor has finished
						// loading.
						setBtnEnabled(false, model.getIsid());
						calParameters();
						addComponents(); // 添加工作面板
						init = true;
						// The editor load is queued only after init is true, so a close that
						// arrives in between takes the teardown path.
						startInitUnstrucEditor(mapMainContentPanel.get(model.getIsid()), model.getInfoSnippet());

						// Marks the current data as initialized, closes the waiting pane and sends
						// listeners an ISEditorEvent that carries the frame title.
						model.getCurInfoData().setInit(true);
						closeWaitingPane();
						fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
						return;
					}
				}
			});
		}
	}

	/**
	 * Runs in two event-dispatch steps. The first takes the "unstrudata" component and gives it
	 * the file path. A background thread then sleeps for the editor's delay, or 1000 ms when the
	 * component is not an IUnstruEditor. The second step re-enables the buttons, recomputes their
	 * state and calls completeLoad.
	 */
	private void startInitUnstrucEditor(final MainContentPanel mainContentPanel, final InfoSnippet info) {
		// 二进制文件的初始化交给事件派发线程延后完成
		Runnable runnable = new Runnable() {
			private UnstruData unstrucData;
			private String unstrucFilePath;
			private IUnstruEditor unstruEditor;

			public void run() {
				// Assigns the panel's field, which getCommonEditor and doBeforeClosed read.
				unstrucEditor = (CommonEditor) mainContentPanel.getParser().getCompMap().get("unstrudata");
				// With no binary component there is nothing to wait for, so the group list and
				// buttons are enabled at once.
				if (unstrucEditor == null) {
					if (groupListPane != null) {
						groupListPane.setEnabled(true);
					}
					setBtnEnabled(true, info.getId());
					updateViewState(info.getId());
					return;
				}
				log.info("Start Load UnstrucEditor when OPEN");
				unstrucData = info.getUnstruData();

				// When the component is not an IUnstruEditor, unstruEditor stays null, the 1000 ms
				// fallback delay applies and completeLoad is skipped.
				if (unstrucEditor instanceof IUnstruEditor) { // 必须实现IUnstruEditor接口
					unstruEditor = (IUnstruEditor) unstrucEditor;
				}
				// Without unstructured data no value is set, but the delay and the final enabling
				// still run.
				if (unstrucData != null) {
					unstrucFilePath = unstrucData.getPath();

					unstrucEditor.setValue(unstrucFilePath);
				}
				if (groupListPane != null) {
					groupListPane.setEnabled(true);
				}

				// 根据组件的需要，调整加载的时间；
				new Thread(new Runnable() {
					public void run() {
						try {
							if (unstruEditor != null) {
								log.info("Load UnstrucEditor,ThreadSleep (ms):" + unstruEditor.getDelayTime());
								Thread.sleep(unstruEditor.getDelayTime());
							} else {
								Thread.sleep(1000);
							}
							// Back on the event dispatch thread before any button or editor is
							// touched.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setBtnEnabled(true, info.getId());
									updateViewState(info.getId());
									if (unstruEditor != null) {
										unstruEditor.completeLoad();
									}
									log.info("Completed Load UnstrucEditor");
								}
							});
						} catch (InterruptedException ex) {
							OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
						}
					}
				}).start();
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * 打开进度提示面板
	 */
	public void openWaitingPanel() {
		// The tip text is the model's current return message, which can change between loading
		// steps.
		waitingPanel.getModel().setTips(model.getReturnmsg());
		waitingPanel.repaint();
		waitingPanel.setVisible(true);
	}

	/**
	 * 关闭进度提示面板
	 */
	public void closeWaitingPanel() {
		// Requires init() to have run, because it shows splitPane.
		waitingPanel.getModel().setTips(model.getReturnmsg());
		waitingPanel.repaint();
		splitPane.setVisible(true);
		waitingPanel.setVisible(false);
	}

	/**
	 * 获得二进制文件的组件
	 *
	 * @return 二进制文件的组件
	 */
	public CommonEditor getCommonEditor() {
		// Returns null before the first event-dispatch step of startInitUnstrucEditor has run, and
		// also when the layout has no binary component.
		return unstrucEditor;
	}

	/**
	 * Builds everything for the current record only; each map gets one entry at most, keyed by
	 * model.getIsid().
	 */
	private void init() {
		mapMainContentPanel = new HashMap<String, MainContentPanel>();
		mapAnnoViewProxy = new HashMap<String, AnnoViewProxy>();
		mapConnectPanel = new HashMap<String, OISConnectPaneGroup>();
		mapSearchPanel = new HashMap<String, OISSearchPanel>();
		mapUnstrucEditor = new HashMap<JComponent, String>();
		mapToolbarButton = new HashMap<String, Map<String, JComponent>>();
		mapSwitcher = new HashMap<String, OPercPathSwitchButton>();

		if (model.isNeedShowGroup()) {
			groupListHeight = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
		} else {
			groupListHeight = 0;
		}

		// 分割面板
		panelLeft = new JPanel();
		panelLeft.setLayout(new BorderLayout());
		panelRight = new JPanel(new BorderLayout());

		panelLeft.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		panelRight.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

		panelMainContent = new JPanel();
		panelMainContent.setOpaque(false);
		cardLayout = new CardLayout();
		panelMainContent.setLayout(cardLayout);

		// Continuous layout repaints both sides while the divider moves.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
		splitPane.addComponentListener(this);
		// The custom UI is told which side the extra pane is on, and the controller receives its
		// horizontal fold events.
		OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(model.isRight());
		oSplitPaneUI.addHorizontalFolderListener(controller);
		splitPane.setUI(oSplitPaneUI);
		splitPane.setContinuousLayout(true);
		splitPane.setBorder(null);
		splitPane.setOpaque(false);
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(false);

		// -----------------------------------------------------------切换的查询面板
		//// 上面一排按钮
		panelSearchAndAnno = new JPanel();
		panelSearchAndAnno.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		cardLayoutSearchAndAnno = new CardLayout();
		panelSearchAndAnno.setLayout(cardLayoutSearchAndAnno);

		// The three buttons send the action commands PROP, USAGE and TRACE to the controller.
		OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");
		OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");
		OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");
		JPanel panelMoreInfo = new JPanel();
		panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(model.getSpace());
		panelMoreInfo.setLayout(flowLayout);

		// Three equal buttons share the connect width minus six gaps; for example, a width of 300
		// and a space of 10 give (300 - 60) / 3 = 80. Integer division drops any remainder.
		int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;

		btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		panelMoreInfo.add(btnProperty);
		panelMoreInfo.add(btnUsage);
		panelMoreInfo.add(btnTrace);
		// The row is one button high plus a gap above and below.
		panelMoreInfo.setPreferredSize(
				new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + model.getSpace() * 2));
		panelRight.add(panelMoreInfo, BorderLayout.NORTH);

		//// 中部
		// 批注和关联信息
		OTabbedPane tabbedPane = createSearchAndAnnoPane();
		JPanel panelAnnoAndConnect = new JPanel(
				new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
		panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		// The proxy must be in the map before createMainContentPanel runs, which reads it by
		// info.getId(); this requires the snippet's id to equal model.getIsid().
		AnnoViewProxy annoViewProxy = createAnnoViewProxy(model.getInfoSnippet());
		mapAnnoViewProxy.put(model.getIsid(), annoViewProxy);
		// 按钮“关联项”
		OISConnectPaneGroup connectPane = new OISConnectPaneGroup(null, model.getInfoSnippet().getRelations(),
				model.getInfoSnippet());
		// Starts disabled; updateViewState decides later whether adding relations is allowed.
		connectPane.getBtnAdd().setEnabled(false);
		connectPane.getBtnAdd().addActionListener(controller);
		mapConnectPanel.put(model.getIsid(), connectPane);
		panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
		panelAnnoAndConnect.add(connectPane, "growx,growy");

		// 搜索
		OISSearchPanel searchPanel = new OISSearchPanel(null);
		tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"),
				panelAnnoAndConnect);
		tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
		// Selects the first tab, annotations with related items.
		tabbedPane.selectItem(0);
		mapSearchPanel.put(model.getIsid(), searchPanel);

		// Card named by isid, matching how the other per-record parts are keyed.
		panelSearchAndAnno.add(tabbedPane, model.getIsid());

		panelRight.add(panelSearchAndAnno, BorderLayout.CENTER);

		// --------------------------------------------------------------------- 功能栏
		panelFunction = new JPanel();
		panelFunction.setOpaque(false);
		cardlayoutFunction = new CardLayout();
		// 创建功能栏面板
		OBackPanel panelBack = createFunctionPanel();
		panelFunction.setLayout(cardlayoutFunction);
		panelFunction.add(panelBack, model.getIsid());

		// 分组板块
		if (model.isNeedShowGroup()) {
			groupListPane = new OISGroupList();
			groupListPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
			// The fallback image is loaded before createGroupList, which uses it for items that
			// have no snapshot.
			image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/notepad_small.png");
			createGroupList();

			verticalFolder = new VerticalFolder();
			verticalFolder.setOpaque(true);
			verticalFolder.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
			verticalFolder.getModel().setIsUp(false);
		}

		// 加载当前记录
		String tempIsid = model.getIsid();
		// The current record's InfoData must already be in the model's map.
		InfoSnippet tempInfo = model.getMapInfoData().get(tempIsid).getInfo();

		MainContentPanel mainContentPanel = createMainContentPanel(tempInfo);
		mapMainContentPanel.put(tempIsid, mainContentPanel);
		panelMainContent.add(mainContentPanel, tempIsid);

	}

	/**
	 * 创建分组板块
	 */
	private void createGroupList() {
		// Does nothing unless the group is shown and its list was created.
		if (groupListPane == null || !model.isNeedShowGroup()) {
			return;
		}
		groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));
		List<ISViewItem> viewItems = new ArrayList<ISViewItem>();

		InfoSnippet info = null;
		ISViewItem item = null;
		// One item per listed isid whose info is non-null; every listed isid must have an InfoData
		// entry.
		for (int i = 0; i < model.getListIsid().size(); i++) {
			info = model.getMapInfoData().get(model.getListIsid().get(i)).getInfo();
			if (info == null) {
				continue;
			}

			item = createISViewItem(info);
			// The current record's item starts selected.
			if (model.getIsid().equals(info.getId())) {
				item.setSelected(true);
			}
			viewItems.add(item);
		}
		groupListPane.setItems(viewItems);
		// When isDown is false the list starts collapsed at height 0; otherwise it opens at
		// groupListHeight.
		if (!model.isDown()) {
			minISGroupList();
		} else {
			resetISGroupList();
		}
	}

	/**
	 * 最小化分组板块
	 */
	public void minISGroupList() {
		// Sets both the preferred and the actual height to 0 and records 0 in the model, which
		// calParameters reads for the list's preferred height.
		Rectangle bounds = groupListPane.getBounds();
		groupListPane.setPreferredSize(new Dimension(bounds.width, 0));
		groupListPane.setSize(new Dimension(bounds.width, 0));
		model.setGroupListH(0);
		splitPane.revalidate();
		splitPane.repaint();
	}

	/**
	 * 重置分组板块到初始大小
	 */
	public void resetISGroupList() {
		// Same as minISGroupList, but it restores groupListHeight, which is 0 when the group is
		// not shown.
		Rectangle bounds = groupListPane.getBounds();
		groupListPane.setPreferredSize(new Dimension(bounds.width, groupListHeight));
		groupListPane.setSize(new Dimension(bounds.width, groupListHeight));
		model.setGroupListH(groupListHeight);

		splitPane.revalidate();
		splitPane.repaint();
	}

	/**
	 * Retitles the items and selects the current record. The loop stops at the first item that
	 * matches the current isid and is not yet selected, so items after it keep their old titles.
	 */
	private void refreshGroupList() {
		if (groupListPane == null || !model.isNeedShowGroup()) {
			return;
		}

		groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(model.getCurInfoData().getInfo()));
		List<ISViewItem> items = groupListPane.getModel().getItems();
		for (int i = 0; i < items.size(); i++) {
			ISViewItem item = items.get(i);
			// The cast relies on each item object being an InfoSnippet, as createISViewItem sets
			// it; items with a null or blank id are skipped.
			String id = ((InfoSnippet) item.getObject()).getId();
			if (id == null || id.trim().isEmpty()) {
				continue;
			}

			item.setTitle(getGroupViewTitle(model.getMapInfoData().get(id).getInfo()));
			if (id.equals(model.getIsid()) && !item.getSelected()) {
				groupListPane.getModel().selectItem(item);
				break;
			}
		}
	}

	private ISViewItem createISViewItem(InfoSnippet info) {
		ISViewItem item = new ISViewItem();

		// The icon is a small snapshot for the record's file type, with the shared image used when
		// no snapshot is made.
		String format = InfoSnippetHelper.getDFormatByInfo(info);
		BufferedImage iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL,
				OISEditorTool.getFileTypeByName(format));
		iconImage = (iconImage != null) ? iconImage : (BufferedImage) image;

		item.setObject(info);
		item.setTitle(getGroupViewTitle(info));
		item.setIcon(iconImage);
		return item;
	}

	/**
	 * 获得分组板块项的标题：优先是《序号》和《版本》，如果都没有则是《标题》
	 */
	private String getGroupViewTitle(InfoSnippet info) {
		// Joins the serial number and the version with no separator, leaving out a serial of "0",
		// and uses only String or Integer values. For example, serialno 3 and version "A" give
		// "3A"; a serialno of "0" with no version falls back to the localized title.
		StringBuilder titleBuilder = new StringBuilder();

		MainStruct mainstruct = info.getMainstruct();
		String ser = "";
		if (mainstruct.containsKey("serialno")) {
			Object serobj = mainstruct.get("serialno");
			if (serobj != null) {
				if (serobj instanceof String) {
					ser = (String) serobj;
				} else if (serobj instanceof Integer) {
					ser = String.valueOf((Integer) serobj);
				}
			}
		}
		if (!ser.isEmpty()) {
			if (!ser.equals("0")) {

				titleBuilder.append(ser);
			}
		}

		String ver = "";
		if (mainstruct.containsKey("version")) {
			Object verobj = mainstruct.get("version");
			if (verobj != null) {
				if (verobj instanceof String) {
					ver = (String) verobj;
				} else if (verobj instanceof Integer) {
					ver = String.valueOf((Integer) verobj);
				}
			}
		}
		if (!ver.isEmpty()) {
			titleBuilder.append(ver);
		}

		if (titleBuilder.toString().isEmpty()) {
			String title = InfoSnippetHelper.getLocalTitleByInfo(info);
			titleBuilder.append(title);
		}

		return titleBuilder.toString();
	}

	// ----------------------------------------- main content
	private OBackPanel createFunctionPanel() {
		// Two columns of equal width: the switcher on the left and the toolbar on the right.
		OBackPanel backPanel = new OBackPanel(new MigLayout("inset 0", "[grow,50%]0[grow,50%]", "[grow]"));

		OPercPathSwitchButton switcher = new OPercPathSwitchButton();
		// The switcher can only be used for the current active record.
		switcher.setEnabled(model.getCurInfoData().isCurActiveAndCurInfo());
		OToolBar toolBarFunction = new OToolBar();

		// Buttons come from the record template's layout; the template must contain a table named
		// "batchtoolbar", otherwise tabletpl stays null and the next read of it fails.
		Layouttemplate layouttemplate = LayoutTplManager.getInstance()
				.getLayouttemplate(model.getCurInfoData().getInfo().getIstemplate().getId());
		List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
		Tabletpl tabletpl = null;
		for (int i = 0; i < tabletpls.size(); i++) {
			String name = tabletpls.get(i).getName();
			if ("batchtoolbar".equals(name)) {
				tabletpl = tabletpls.get(i);
				break;
			}
		}

		// Only the first row of that table is read.
		List<Td> tds = tabletpl.getTr().get(0).getTd();
		Map<String, JComponent> btns = new HashMap<String, JComponent>();
		boolean hasAttach = false;
		for (int i = 0; i < tds.size(); i++) {
			Td td = tds.get(i);
			String name = td.getName();
			// The "more" cell is skipped, so it gets no button and no map entry.
			if (name.equals("more")) {

				continue;
			}

			String sname = td.getSname();
			// The image attribute must hold at least two paths separated by ';', one for each of
			// the button's two icons.
			String[] images = td.getImage().split(";");

			if (name.startsWith("attach")) {
				hasAttach = true;
			}

			JComponent btn = null;
			btn = createToolBarButton(sname, td.getEvent(),
					new Image[] { adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1]) });
			// Buttons are created hidden.
			btn.setVisible(false);

			// A repeated cell name replaces the earlier map entry, but both buttons stay in the
			// toolbar.
			btns.put(name, btn);
			toolBarFunction.add(btn);
		}

		mapSwitcher.put(model.getIsid(), switcher);
		mapToolbarButton.put(model.getIsid(), btns);

		backPanel.add(switcher, "left,growx,growy");
		backPanel.add(toolBarFunction, "right,gapright 0");

		return backPanel;
	}

	private MainContentPanel createMainContentPanel(InfoSnippet info) {
		MainContentPanel mainContentPanel = null;
		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
		String format = InfoSnippetHelper.getUnstrucFormat(info);
		boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate());
		// A template that needs binary data but has no stored format falls back to the template's
		// best format.
		if (needUnstruc && (format == null || format.isEmpty())) {
			format = InfoSnippetHelper.getBestFormat(info.getIstemplate());
		}
		boolean showVersion = InfoSnippetHelper.isShowVersion(info);
		boolean showSerialno = InfoSnippetHelper.isShowSerialno(info);

		// The parameter engine supplies one map with the sections "pips", "layout", "component",
		// "scenario" and "listener", which are filled in below through raw Map casts.
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();

		Map pipsParams = (Map) params.get("pips"); // PIPS参数
		pipsParams.put("istemplate", info.getIstemplate());
		pipsParams.put("infosnippet", info);

		Map layoutParams = (Map) params.get("layout"); // 布局模板的参数
		layoutParams.put("name", info.getIstemplate().getId());
		layoutParams.put("showVersion", showVersion);
		layoutParams.put("showSerialno", showSerialno);
		layoutParams.put("needUnstruc", needUnstruc);
		layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()));

		Map compParams = (Map) params.get("component"); // 组件的参数
		compParams.put("editorState", EditorPane.EditorState.LOADING); // 二进制状态
		compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(info.getIstemplate())); // 标签
		compParams.put("annosExist", OISEditorTool.createAnnoPair(info));
		// The annotation proxy for this record must already be in mapAnnoViewProxy, as init puts
		// it there first.
		compParams.put("annoPane", mapAnnoViewProxy.get(info.getId()).getAnnoPane()); // 标签
		compParams.put("isAddAnnotation", enableAnnotation); // 是否支持批注
		compParams.put("format", format);

		Map scenarioParams = (Map) params.get("scenario"); // IS场景
		scenarioParams.put("editorType", OISEditorFactory.OISEditorType.OPEN.toString());
		scenarioParams.put("zipSaveas", true);

		// Each listener entry is a map of eventType and listener. The "version" component gets the
		// controller for actions. The "unstrudata" component gets the controller for load
		// completion and custom state changes, plus the annotation controller when there is one.
		Map listenerParams = (Map) params.get("listener");// 监听器的参数
		ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("eventType", "actionPerformed");
		listItem.put("listener", controller);
		unstrudataList.add(listItem);
		listenerParams.put("version", unstrudataList);

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		listItem = new HashMap<String, Object>();
		listItem.put("eventType", "loadUnstruDataCompleted");
		listItem.put("listener", controller);
		list.add(listItem);

		listItem = new HashMap<String, Object>();
		listItem.put("eventType", "customStateChanged");
		listItem.put("listener", controller);
		list.add(listItem);

		ActionListener actionListener = mapAnnoViewProxy.get(info.getId()).getController();
		if (actionListener != null) {
			listItem = new HashMap<String, Object>();
			listItem.put("eventType", "actionPerformed");
			listItem.put("listener", actionListener); // 代理类的controller可以从AnnoViewProxy中获得
			list.add(listItem);
		}
		listenerParams.put("unstrudata", list);

		// The panel is built from the parameters and then filled from the record's main structure,
		// using its component and cell maps.
		mainContentPanel = new MainContentPanel(params);
		HashMap<String, JComponent> compMap = mainContentPanel.getParser().getCompMap();
		HashMap<String, Td> tdMap = mainContentPanel.getConverter().getTdMap();
		mainContentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));
		JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
		// A binary component that implements IUnstruEditor is recorded, and the annotation
		// controller is given a reference to it.
		if (comp != null && comp instanceof IUnstruEditor) {
			mapUnstrucEditor.put(comp, info.getId());
			// 批注代理类获得二进制的文档引用
			mapAnnoViewProxy.get(info.getId()).getController().setCommonEditor((CommonEditor) comp);
		}

		return mainContentPanel;
	}

	private OTabbedPane createSearchAndAnnoPane() {
		// Styling only: flat tabs in the cyan theme, with no add button and items stretched to
		// fill the header.
		OTabbedPane tabbedPane = new OTabbedPane();
		tabbedPane.getTablist().getModel().setBackGroundColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel().setItemNoSelectedBackColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel().setItemHoverBackColor(adapter.getLocalColor("BACKGROUND_INPUT_CYAN"));
		tabbedPane.getTablist().getModel().setItemPressedBackColor(adapter.getLocalColor("BORDER_INPUT_CYAN"));
		tabbedPane.getTablist().getModel().setItemSelectedBackColor(adapter.getLocalColor("BACKGROUND_CYAN"));
		tabbedPane.getTablist().getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
		tabbedPane.getTablist().getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
		tabbedPane.getTablist().getModel().setBorderColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel().setNoSelectBorderColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel().setTxtFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		tabbedPane.getTablist().getModel().setRoundSize(0);
		tabbedPane.getTablist().getModel().setHeaderSpace(2);
		tabbedPane.getTablist().getModel().setLeftSpace(2);
		tabbedPane.getTablist().getModel().setItemSpace(0);
		tabbedPane.getTablist().getModel().setHasAddBtn(false);
		tabbedPane.getTablist().getModel().setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
		return tabbedPane;
	}

	private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
		// Adds the record's existing annotation tags. Editing follows the template flag, and
		// auto-scan is on only when annotations are enabled and the format allows scanning.
		AnnoViewProxy annoViewProxy = new AnnoViewProxy(info, this, true);

		List<AnnoTag> tags = OISEditorTool.createAnnoMap(info);
		annoViewProxy.getAnnoPane().addTags(tags);

		String format = InfoSnippetHelper.getUnstrucFormat(info);
		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
		annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
		if (enableAnnotation) {
			boolean canAutoScan = OISEditorTool.checkCanAutoScan(format);
			annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
		} else {
			annoViewProxy.getAnnoPane().setEnableAutoScan(false);
		}
		return annoViewProxy;
	}

	/** 创建工具栏按钮
	 */
	private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {
		// Every toolbar button reports to the controller through its action command.
		OToolBarButton button = new OToolBarButton();
		button.setText(text);
		button.setActionCommand(actionCommand);
		button.setButtonIcons(icons);
		button.addActionListener(controller);

		// The width is the text width plus two spacings plus the first icon's width; for example,
		// 48 + 2 × 4 + 16 = 72. The first icon must be loaded for getWidth to be read.
		int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text)
				+ adapter.getGlobalBaseSize("SPACING") * 2 + icons[0].getWidth(null);
		button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
		return button;
	}

	/** 创建按钮
	 */
	private OButtonEx createButton(String text, String actionCommand) {
		// PAGE-level buttons drawn for a dark background, sized from the adapter's width for the
		// text.
		OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);

		btn.setActionCommand(actionCommand);
		btn.addActionListener(controller);

		int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
		btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));

		return btn;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Only resizes of the split pane are handled: the divider geometry is reapplied and extra
		// mouse listeners are removed from the divider.
		if (e.getSource() instanceof JSplitPane) {
			switchSplitSize();
			removeSplitMouseMotionListeners();
		}
	}

	/**
	 * For each divider child, sets its right edge to the work width and its location to the left
	 * width. The divider is then placed at the left width when the model's isRight is true, or at
	 * the full width otherwise, which leaves the right side no room; for example, with a width of
	 * 1000 and a left width of 700 it goes to 700 or 1000.
	 */
	private void switchSplitSize() {
		Component[] components = splitPane.getComponents();
		if (null != components && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				Component component = components[i];
				if (component instanceof OSplitPaneDriver) {
					OSplitPaneDriver divier = (OSplitPaneDriver) component;
					divier.setSplitPaneRight(model.getWidthWorkPanel());
					divier.setSplitPaneLocation(model.getWidthLeft());
					if (model.isRight()) {
						splitPane.setDividerLocation(model.getWidthLeft());
					} else {
						splitPane.setDividerLocation(model.getWidthWorkPanel());
					}
				}
			}
		}
	}

	/** 去掉所有的转换面板以外的 MouseMotionListener、MouseListener
	 */
	private void removeSplitMouseMotionListeners() {
		// On each OSplitPaneDriver child, removes every mouse and mouse-motion listener that is
		// not an OSplitPaneDriver itself, so divider mouse input reaches only those listeners.
		Component[] components = splitPane.getComponents();
		if (null != components && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				Component component = components[i];
				if (component instanceof OSplitPaneDriver) {
					MouseMotionListener[] mouseMotionListeners = component.getMouseMotionListeners();
					MouseListener[] mouseListeners = component.getMouseListeners();
					if (null != mouseMotionListeners && mouseMotionListeners.length > 0) {
						for (int j = 0; j < mouseMotionListeners.length; j++) {
							MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
							if (!(mouseMotionListener instanceof OSplitPaneDriver)) {
								component.removeMouseMotionListener(mouseMotionListener);
							}
						}
					}
					if (null != mouseListeners && mouseListeners.length > 0) {
						for (int j = 0; j < mouseListeners.length; j++) {
							MouseListener mouseListener = mouseListeners[j];
							if (!(mouseListener instanceof OSplitPaneDriver)) {
								component.removeMouseListener(mouseListener);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The remaining ComponentListener callbacks are required by the interface and do nothing.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

}
