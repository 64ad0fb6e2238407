/*
 * Builds a local file chooser frame with an address bar (home, back, forward and up buttons, an
 * editable path combo box, and an optional search field with progress bar), a folder tree on the
 * left, a file list in the centre, and a bottom strip holding a name field, check box, tip and
 * OK/Cancel buttons. Every navigation goes through changeFilePath, which records the step in
 * travelList for back and forward, moves the path to the top of the combo history and starts a
 * DataLoadThread; only the most recently started thread may fill the list. Path history is kept
 * per window and merged on close into static lists that every instance shares and copies when it
 * builds its combo box. The constructor's setup steps must keep their order, because layout,
 * navigation and column sizing each read components made by earlier steps. OK and Cancel close the
 * frame and then call the registered completion or cancel listeners with the selected path, files
 * and check box state.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.LocalFileController;
import com.dordenia.framework.widget.basic.controller.LocalWindowButtonControl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.data.FileItemUtil;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowCancelListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.plaf.FileBigIconSimpleRenderer;
import com.dordenia.framework.widget.basic.fileList.plaf.FileDetailSimpleRenderer;
import com.dordenia.framework.widget.basic.fileList.plaf.FileMiddleSimpleRenderer;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.basic.model.LocalWindowDataLoader;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.plaf.OComboBoxSearchUI;
import com.dordenia.framework.widget.basic.plaf.OComboBoxUI;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldByLocalFileUI;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldUI;
import com.dordenia.framework.widget.util.ImExportTool;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * 文件选择框
 */
@SuppressWarnings("serial")
public class OLocalSelectFilesWindow extends ONormalFrame implements ActionListener {
   private Logger logger = OriLog.getLogger(OLocalSelectFilesWindow.class);

   private OToolBar addressBar;

   private OToolBarButton tbnForward;

   private OToolBarButton tbnBack;

   private OToolBarButton tbnHigher;

   private OToolBarButton tbnHome;

   private ODropDownButton viewButton;

   /**
    * Editable address bar whose item list is the local path history, newest first; its selected
    * item is read as the shown path by isRoot, setStates and notifyListeners.
    */
   private OComboBox pathCombox;

   /**
    * Only added with a search box; its value follows the loader's searchPercent events.
    */
   private OProgressBar progressBar;

   // 保存最大的历史地址的记录数
   private int maxPathRecordCount = 10;

   // 文件展示列表
   private OFileListPane tablePane;

   // 左侧tree
   private OLocalFileTreePane fileTreePane;

   // 用户浏览记录为前进、后退做准备数据
   // record包括:目录路径，FileItem等
   private ArrayList<Map<String, Object>> travelList = new ArrayList<Map<String, Object>>();

   // 每条浏览记录
   private Map<String, Object> record;

   // 全局History地址栏
   private static LinkedHashMap<String, FileItem> globalHistoryMap = new LinkedHashMap<String, FileItem>();

   // 全局
   private static List<String> globalHistoryList = new ArrayList<String>();

   // 本地焦点History地址栏
   // key为path
   // value为FileItem
   private LinkedHashMap<String, FileItem> historyMap = new LinkedHashMap<String, FileItem>();


   // 本地焦点
   private List<String> historyList = new ArrayList<String>();

   // 浏览游标
   private int travelCursor = -1;

   // 文件显示textField的提示
   private JLabel label;

   /**
    * Caption drawn in label before the name field; its pixel width also fixes where the name
    * field, check box and check box caption start horizontally.
    */
   private String text;

   // 文件名称
   private OTextField fileTextField;

   // 列表过滤搜索框
   private OSearchField queryField;

   // 最下面
   private JPanel bottom;

   // CheckBox
   private OCheckBox checkBox;

   // 描述Checkbox的label
   private JLabel checkString;

   // Tip
   private JLabel tipString;

   // 是否显示Tip：与是否支持多选相关
   private boolean ishasTip;

   // Tip的描述，多选下显示
   private String tipText;

   /**
    * Caption for the check box; when it is null at construction, initBottomPane replaces it with a
    * global default string.
    */
   private String checkBoxString;

   // 确定按钮
   private OButtonEx btnOK;

   /**
    * Text of the OK button, read once when initComponents creates btnOK.
    */
   private String btnOkName;

   // 取消按钮
   private OButtonEx btnCancel;

   /**
    * Forwarded through setType to every LocalWindowDataLoader made by initDataLoader, both the
    * window's own loader and the one each load thread builds.
    */
   private String type;

   // 用于区分当前地址栏地址发生变化的类型
   private PathChangeType changeType = PathChangeType.select;

   // 选中的文件
   private List<FileItem> selectedFiles = new ArrayList<FileItem>();

   // 是否保持上次的排序规则
   private boolean keepSelectedSort = true;



   // 选择文件类型
   private ChooseDataType chooseDataType;

   // 是否支持搜索
   private boolean isHasSearchBox;

   // 是否支持勾选checkBox
   private boolean isHasCheckBox;

   // 当前模式是否是填写文件名称
   private boolean isInputFileName;

   // 填写的文件名称
   private String fileName;

   // 是否支持多选
   private boolean multipleChoice;

   // 上次视图类型
   private int lastViewType;

   // 下面title下的横线
   private JPanel line;

   /**
    * One-pixel separator placed above the bottom strip, matching line under the address bar.
    */
   private JPanel downLine;

   // 列表初始化model
   private LocalWindowDataLoader dataLoader;

   @Override
   public void scrollRectToVisible(Rectangle aRect) {
      super.scrollRectToVisible(aRect);
   }

   /**
    * 选择文件类型 FILE：文件 FOLDER：文件夹
    */
   public static enum ChooseDataType {
      /**
       * PATH makes OK available without a file selection and leaves selectedFiles out of the
       * completion event; FILE is the only value for which setChooseDataType turns the search box
       * on.
       */
      FILE, FOLDER, FILE_AND_FOLDER, PATH
   }

   // 回调完成监听器
   private List<OLocalSelectFilesWindowListener> windowListeners = new ArrayList<OLocalSelectFilesWindowListener>();

   // 回调Cancel内部类接口
   private List<OLocalSelectFilesWindowCancelListener> windowCancelListeners;

   /**
    * Shared UIAdapterUtil instance, set in init before any component is built; every size, color,
    * font, image and string lookup in this class goes through it.
    */
   private UIAdapterUtil adapter;

   // 异步线程进度条
   private OWaiting waiting;

   // 容器工作区的宽度
   private int widthWorkPane;

   // 容器工作区的高度
   private int heightWorkPane;

   // 表体列宽度数组
   private List<Integer> tableColumnWidth;

   // 主容器
   private JPanel workPane;

   // 点击的是否不是地址栏
   private boolean isClickOtherComp;

   // 之前地址栏选中值
   private String pathBeforeChange;

   /**
    * Plain combo box look, together with its layout manager, that changeFilePath puts back
    * whenever a navigation starts.
    */
   private OComboBoxUI commonUI;

   /**
    * Alternate look built on the same combo box at startup and handed out through getSearchUI.
    */
   private OComboBoxSearchUI searchUI;

   /**
    * Most recently started load thread; earlier threads keep running, but their results are
    * dropped.
    */
   private DataLoadThread dataLoadThread;

   /**
    * Id of dataLoadThread, compared by every finishing thread to decide whether its result still
    * counts. Example: two quick clicks start threads 41 and 42, threadId ends as 42, and only
    * thread 42 fills the table.
    */
   private long threadId;

   /**
    * Options are stored first because init, initComponents and addComponents read them. The steps
    * must stay in this order: adapter is needed by every component, components must exist before
    * they are added and wired, and navigation needs the table, combo box and data loader.
    * initTableColumn runs last, after navigation has rebuilt the list views.
    */
   public OLocalSelectFilesWindow(String title, String text, boolean isInputFileName, String fileName, String type, String btnOkName, ChooseDataType chooseDataType, boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {
      super(title, "OLocalSelectFilesWindow", false, null);

      setIconifiable(false);
      setMaximizable(false);
      this.multipleChoice = multipleChoice;
      this.chooseDataType = chooseDataType;
      this.isHasSearchBox = isHasSearchBox;
      this.isInputFileName = isInputFileName;
      this.isHasCheckBox = isHasCheckBox;
      this.text = text;
      this.btnOkName = btnOkName;
      this.fileName = fileName;
      this.checkBoxString = checkBoxString;
      this.type = type;
      windowCancelListeners = new ArrayList<OLocalSelectFilesWindowCancelListener>();
      init();
      initComponents();
      addComponents();
      initControllers();
      naviToDefaultPath();
      initTableColumn();
   }

   /**
    * Convenience form giving a plain single-file chooser: localized name caption and OK text, no
    * name input, no check box, no search box and single selection.
    */
   public OLocalSelectFilesWindow(String title) {
      this(title, UIAdapterUtil.getInstance().getGlobalString("Widget_File_FileName") + "：", false, null, null, UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"),
            ChooseDataType.FILE, false, null, false, false);
   }


   /**
    * 初始化参数
    */
   private void init() {
      // Must run before initComponents, because it sets the adapter every later step uses and
      // fixes the frame size from global base sizes.
      adapter = UIAdapterUtil.getInstance();
      setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"), adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
   }

   /**
    * 初始化组件
    */
   private void initComponents() {
      // Order below matters: label, fileTextField, checkBox and both buttons must exist before
      // initBottomPane adds them to the bottom strip.
      fileTreePane = new OLocalFileTreePane();
      fileTreePane.setBackground(adapter.getGlobalColor("WHITE"));
      checkBox = new OCheckBox();
      // The check box is enabled only in name input mode; whether it is visible is decided
      // separately by isHasCheckBox.
      if (!isInputFileName) {
         checkBox.setEnabled(false);
      }

      addressBar = new OToolBar();
      addressBar.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
      btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
      btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
      tbnBack = new OToolBarButton();
      tbnBack.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Back"));
      tbnBack.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/toolbar/prev_enabled.png"), adapter.getGlobalImage("/basic/toolbar/prev_disabled.png") });
      // The commands "go" and "give up" are what actionPerformed matches on, so they must stay in
      // step with it.
      btnOK.setActionCommand("go");
      // OK starts disabled; btnOKIsEnable and setChooseDataType decide later when it may be
      // pressed.
      btnOK.setEnabled(false);
      btnCancel.setActionCommand("give up");
      tbnForward = new OToolBarButton();
      tbnForward.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_GoForward"));
      tbnForward.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/toolbar/next_enabled.png"), adapter.getGlobalImage("/basic/toolbar/next_disabled.png") });
      tbnHigher = new OToolBarButton();
      tbnHigher.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_ThePrevious"));
      tbnHigher.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/toolbar/backparent_enabled.png"), adapter.getGlobalImage("/basic/toolbar/backparent_disabled.png") });
      viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
      viewButton.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
      Image[] images = { UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png"), UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png") };
      viewButton.setDropdownIcons(images);
      viewButton.setActionCommand("VIEW_SWITCH");
      // Built here so the combo box exists before addComponents places it on the address bar.
      initPathCombox();
      progressBar = new OProgressBar();
      progressBar.getUIModel().setForegroundColor(adapter.getGlobalColor("LOCALFILE_PROGRASSBAR_COLOR"));
      // Progress starts at zero; the loader's searchPercent events drive it afterwards.
      progressBar.setProgress(0);
      progressBar.setOpaque(false);
      tbnHome = new OToolBarButton();
      tbnHome.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_Desktop"));
      tbnHome.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png"), adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png") });

      line = new JPanel();
      line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
      downLine = new JPanel();
      downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
      // initTable creates dataLoader and tablePane, which the combo box listeners and the later
      // layout code both use.
      initTable();
      // 文件显示textField的提示
      label = new JLabel();
      label.setText(text);
      label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

      // 文件名称
      fileTextField = new OTextField();
      if (isInputFileName) {
         fileTextField.setText(fileName);
      }
      // The field is read-only, so a preset name from the constructor or setFileName is only
      // displayed here.
      fileTextField.setReadOnly(true);
      fileTextField.getModel().setClrButtonSize(0);

      // 列表过滤搜索框
      queryField = new OSearchField();
      queryField.getModel().setBaseSearchIconSmall((BufferedImage) adapter.getGlobalImage("/basic/widget/search_white.png"));
      queryField.setUI((OSearchFieldUI) OSearchFieldByLocalFileUI.createUI(queryField));
      queryField.setIsSearchAndSet(false);
      queryField.setIsSmall(true);
      queryField.getModel().setTipFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
      // The "search" command reaches LocalWindowButtonControl through the OTextField listener
      // added in initControllers.
      queryField.setActionCommand("search");
      queryField.setCaption(UIAdapterUtil.getInstance().getGlobalString("Widget_File_QueryByTitle"));

      initBottomPane();

      // Created empty here; initTableColumn fills it and cleanTableData refreshes it from the live
      // table.
      tableColumnWidth = new ArrayList<Integer>();
   }


   private void initPathCombox() {
      // Seeds the local history from the static globals, so each new window starts with the paths
      // earlier windows left behind when they closed.
      historyMap.putAll(globalHistoryMap);
      historyList.addAll(globalHistoryList);

      pathCombox = new OComboBox();
      pathCombox.setEditable(true);
      // Both looks are made up front; changeFilePath swaps back to commonUI on every navigation.
      commonUI = (OComboBoxUI) OComboBoxUI.createUI(pathCombox);
      searchUI = (OComboBoxSearchUI) OComboBoxSearchUI.createUI(pathCombox);
      // Acts only for the go-button command while the clickGoButton flag is set by the go button
      // or Enter. The typed text must resolve to a known folder through the loader's manager; an
      // unknown path or a file shows the not-found alert, whose OK clears the flag and returns
      // focus to the editor.
      pathCombox.addGoListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // 增加前往的监听事件，以便点击的时候，触发前往事件，和ENTER事件一样的效果
            if (e.getActionCommand().equals("clickGoButton") && pathCombox.getVizModel().isClickGoButton()) {
               String curInputvalue = pathCombox.getEditor().getItem().toString();
               FileItem item = dataLoader.getManager().findItemByPath(curInputvalue);
               if (item == null || item.isIsFile()) {
                  showGoPathFrame(adapter.getGlobalString("Widget_File_PathNoFound"));
               } else {
                  // 前往事件仅在输入值和当前地址不一致的时候才触发，提高点击效率
                  if (!curInputvalue.equals(getCurPath())) {
                     changeFilePath(curInputvalue, item);
                  }
                  // Clearing the flag lets focusLost treat the next loss of focus as an ordinary
                  // click elsewhere.
                  pathCombox.getVizModel().setClickGoButton(false);
               }
            }
         }
      });
      // 组合控件自带的编辑框控件，换成用户注册实现的
      BasicComboBoxEditor editor = new BasicComboBoxEditor() {
         // Remembers what the bar showed when editing began, so focusLost can tell whether the
         // user changed anything.
         @Override
         public void focusGained(FocusEvent e) {
            pathCombox.getVizModel().setIsFocus(true);
            isClickOtherComp = false;
            Object selectObj = pathCombox.getSelectedItem();
            pathBeforeChange = selectObj != null ? selectObj.toString() : "";
            pathCombox.repaint();
         }

         @Override
         public void focusLost(FocusEvent e) {
            // Unless a go is pending, leaving the editor puts the current path back into the bar
            // and sets isClickOtherComp, so the item listener restores rather than navigates.
            // Example: current path C:\a, the user types C:\b and clicks the tree, and the bar
            // reverts to C:\a.
            pathCombox.getVizModel().setIsFocus(false);
            String curInputvalue = pathCombox.getEditor().getItem().toString();
            // 点击地址栏后没做任何改动，或者修改了之后按ESC终止了文件路径修改，或者修改了之后失去焦点没有改动列表也没有报错，那么就是当前的地址不合法，||新的地址合法，值应该为当前地址
            if (curInputvalue.equals(pathBeforeChange)) {
               if (!curInputvalue.equals(getCurPath()) && !pathCombox.getVizModel().isClickGoButton()) {
                  isClickOtherComp = true;
                  pathCombox.setSelectedItem(getCurPath());
               }
            } else {
               // 不是通过前往图标的监听，那么就是点击了其他地方
               if (!pathCombox.getVizModel().isClickGoButton()) {
                  isClickOtherComp = true;
                  pathCombox.setSelectedItem(getCurPath());
               }
            }
         }
      };
      // Enter only raises the clickGoButton flag; the go listener then does the navigation, so
      // Enter and the go button share one path.
      editor.getEditorComponent().addKeyListener(new KeyListener() {
         @Override
         public void keyTyped(KeyEvent e) {
         }

         @Override
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
               pathCombox.getVizModel().setClickGoButton(true);
            }
         }

         @Override
         public void keyReleased(KeyEvent e) {
         }
      });

      pathCombox.setEditor(editor);
      // Registers the editor's focus methods on its own text component so they fire when the bar
      // gains or loses focus.
      pathCombox.getEditor().getEditorComponent().addFocusListener(editor);
      pathCombox.setLayout(null);
      pathCombox.setOpaque(false);

      // changeType acts as a one-shot guard: code that adds or removes items sets it first, and
      // the next SELECTED event only resets it to select. Only a pick from the popup whose path
      // has a history entry navigates.
      pathCombox.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            // 地址栏过滤内容有改变，也会触发，需要排除此种情况
            if (e.getStateChange() == ItemEvent.DESELECTED) {
               return;
            }

            // 由程序增删地址项触发的变化不做处理
            if (changeType != PathChangeType.select) {
               changeType = PathChangeType.select;
            } else {
               String path = e.getItem().toString();
               if (pathCombox.getVizModel().isClickPop() && historyMap.containsKey(path)) {
                  changeFilePath(path, historyMap.get(path));
               } else if (isClickOtherComp) {
                  // The flag is cleared before the reset so the selection event that the reset
                  // raises falls through without doing anything.
                  isClickOtherComp = false;
                  pathCombox.setSelectedItem(getCurPath());
               }
               // The popup flag is cleared after each handled user selection, whichever branch
               // ran.
               pathCombox.getVizModel().setClickPop(false);
            }
         }
      });

      // Fills the popup from the copied history, newest first as kept by handleHistoryRecords and
      // close.
      for (String path : historyList) {
         pathCombox.addItem(path);
      }
   }

   /**
    * 初始化文件展示列表
    */
   public void initTable() {
      // The loader is created before the pane; its property listener updates tablePane once
      // searches report.
      dataLoader = initDataLoader();
      FileListPaneModel model = new FileListPaneModel();
      // 设置默认的表头属性
      DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
      headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
      headerRender.setPaintSingleLine(true);
      headerRender.setFirstLineColor(new Color(85, 85, 85));
      // Header spacing is SPACING * 3 / 2 in integer math and text spacing twice SPACING; with
      // SPACING 6 these are 9 and 12.
      headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
      headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
      headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
      model.setTableHeaderCellRenderer(headerRender);

      FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
      detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      // Renderers are keyed by view type numbers in the model's map; cleanTableData installs fresh
      // renderers under the same keys 0, 12 and 11, so the two places must stay in step.
      model.getCellRendererMap().put(0, detailCellRender);

      FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
      fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      model.getCellRendererMap().put(12, fileBigIconSimpleRenderer);

      FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
      fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      model.getCellRendererMap().put(11, fileMiddleSimpleRenderer);
      tablePane = new OFileListPane(model);
      // 不显示右下角浮动图标
      tablePane.setShowFunctionIcon(false);
      // Selection mode mirrors multipleChoice; cleanTableData and setMultipleChoice apply it again
      // after the pane changes.
      tablePane.setMultiChoose(multipleChoice);
   }

   private LocalWindowDataLoader initDataLoader() {
      // Called for the window's own loader and again by each DataLoadThread, so every loader gets
      // the same listener and type. Inside the listener, dataLoader names the local loader that
      // registered it, while getDataLoader() reads the window's field.
      LocalWindowDataLoader dataLoader = new LocalWindowDataLoader();
      dataLoader.addPropertyChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("searchData")) {
               // 只有在未处于取消搜索状态时，才会触发增加列表的操作执行
               if (!dataLoader.isStopSearch() && (getDataLoader().getSearchData() != null) && !getDataLoader().getSearchData().isEmpty()) {
                  tablePane.addFileList(getDataLoader().getSearchData());
               }
            } else if (evt.getPropertyName().equals("searchEnd")) {
               // 当未执行过查询，或者取消了查询，那么执行结束后的处理都忽略掉
               if (dataLoader.isSearchEnd()) {
                  // 如果搜索已结束，那么鼠标状态恢复
                  tablePane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  for (int i = 0; i < getTablePane().getViewList().size(); i++) {
                     IListView view = getTablePane().getViewList().get(i);
                     if (view instanceof TableView) {
                        TableView tableView = ((TableView) view);
                        tableView.getTable().setEnabled(true);
                     } else if (view instanceof IconView) {
                        IconView iconView = ((IconView) view);
                        iconView.getTable().setEnabled(true);
                     }
                  }
                  viewButton.setEnabled(true);
                  // 如果未执行取消搜索，并且没有搜索到任何的文件，那么执行提示无数据信息
                  if (!dataLoader.isStopSearch() && tablePane.getModel().getDataList().isEmpty()) {
                     tablePane.getModel().setShowMsg(adapter.getGlobalString("Widget_File_QueryNoFile"));
                     tablePane.revalidate();
                     tablePane.repaint();
                  }
               }
            } else if (evt.getPropertyName().equals("searchPercent")) {
               // 设置进度条的信息，包括高亮进度值和显示的值
               progressBar.setProgress(dataLoader.getSearchPercent());
               progressBar.revalidate();
               progressBar.repaint();
            }
         }
      });
      // Each new load thread reads the type field through this method, so a later setType also
      // reaches every load started after it.
      dataLoader.setType(type);
      LocalWindowDataLoader retVal = dataLoader;
      return retVal;
   }

   /**
    * 计算各参数值大小
    */
   public void calParameters() {
      // Lays out every hand-placed child from the work pane size that LayoutHandler stores just
      // before calling this; before the first layout both fields are 0.
      int width = widthWorkPane;
      int height = heightWorkPane;
      int space = adapter.getGlobalBaseSize("SPACING");
      int margin = adapter.getGlobalBaseSize("TASKBAR_MARGIN");
      int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
      int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
      int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
      int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
      int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));
      int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);

      addressBar.setBounds(0, 0, width, aHeight);
      addressBar.setSize(new Dimension(width, aHeight));
      addressBar.setPreferredSize(new Dimension(width, aHeight));
      // Buttons are square: with TOOLBAR_HEIGHT 36 and SPACING 6, btnWidth is 36 - 12 + 1 = 25,
      // and the four buttons start at margin, margin + 31, margin + 62 and margin + 93.
      int btnWidth = aHeight - 2 * space + 1;
      int btnHeight = btnWidth;
      tbnHome.setBounds(margin, 1, btnWidth, aHeight - 2);
      // Action commands are set here during layout, so they are in place only after the first
      // layout pass; LocalWindowButtonControl, wired in initControllers, receives them.
      tbnHome.setActionCommand("home");
      tbnBack.setBounds(margin + btnWidth + space, 1, btnWidth, aHeight - 2);
      tbnBack.setActionCommand("back");
      tbnForward.setBounds(margin + (btnWidth + space) * 2, 1, btnWidth, aHeight - 2);
      tbnForward.setActionCommand("forward");
      tbnHigher.setBounds(margin + (btnWidth + space) * 3, 1, btnWidth, aHeight - 2);
      tbnHigher.setActionCommand("higher");
      if (isHasSearchBox) {
         // With search, the progress bar shares the combo box's origin and is btnWidth narrower
         // than it; the search field and view button fill the right end.
         progressBar.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4 - btnWidth, btnHeight);
         pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4, btnHeight);
      } else {
         // Without search, the combo box stretches to one space left of the view button.
         pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - space - margin - (btnWidth + space) * 4, btnHeight);
      }
      queryField.setSize(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
      queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight));
      queryField.setBounds(width - viewButton.getMinWidth() / 4 * 2 - space - adapter.getGlobalBaseSize("SEARCH_COMP"), (aHeight - btnHeight) / 2, adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
      viewButton.setPreferredSize(new Dimension(viewButton.getMinWidth() / 4 * 2, aHeight - 2));
      // The view button is minWidth / 4 * 2 wide in integer division, so a minWidth of 90 gives 22
      // * 2 = 44, and it is pinned to the right edge.
      viewButton.setBounds(width - viewButton.getMinWidth() / 4 * 2, 1, viewButton.getMinWidth() / 4 * 2, aHeight - 2);
      line.setPreferredSize(new Dimension(width, 1));
      downLine.setPreferredSize(new Dimension(width, 1));

      // 文件名称计算
      int fileTextFiled_x = strW + x_margin + comp_margin;
      int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
      // A hidden name field collapses its row to zero height, which moves the buttons and tip up
      // and shrinks the bottom strip.
      if (!fileTextField.isVisible()) {
         fileTextFiled_height = 0;
      }

      int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
      int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
      // Buttons sit one margin below the name row: with Y_MARGIN 10 and COMP_HEIGHT 28, btn_y is
      // 48, and a 30-pixel button makes the strip 3 * 10 + 30 + 28 = 88 high.
      int btn_y = y_margin * 2 + fileTextFiled_height;
      // OK and Cancel are right-aligned with COMPONENT_MARGIN between them.
      int btn_x = width - 2 * btnW - comp_margin - x_margin;
      int bottom_height = 3 * y_margin + btnH + fileTextFiled_height;

      bottom.setSize(new Dimension(width, bottom_height));
      bottom.setPreferredSize(new Dimension(width, bottom_height));
      if (fileTextField.isVisible()) {
         fileTextField.setBounds(fileTextFiled_x, y_margin, width - fileTextFiled_x - x_margin, fileTextFiled_height);
         label.setBounds(x_margin, fileTextField.getY() + (fileTextFiled_height - strH) / 2, strW, strH);
      }
      btnOK.setBounds(btn_x, btn_y, btnW, btnH);
      btnCancel.setBounds(width - btnW - x_margin, btn_y, btnW, btnH);
      // The check box starts 4 pixels left of the name field's x and is strH + 4 wide, centred
      // vertically on the button row.
      checkBox.setBounds(fileTextFiled_x - 4, btn_y + (btnH - strH) / 2, strH + 4, strH);
      int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), getCheckBoxString());
      checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
      // The tip takes the width left of OK and the height of the strip below the name row.
      int tipStrW = btn_x - comp_margin - x_margin;
      int tipStrH = bottom_height - fileTextFiled_height - y_margin - space;
      String[] tips = null;
      String tipTextString = "";
      // 拼接Tip格式
      if (tipText.contains("<->")) {
         tips = tipText.split("<->");
         if (tips.length > 1 && tips[0] != null && tips[1] != null) {
            tipTextString = "<html><p>" + tips[0] + "</p>" + OPaintTool.cutShowText(tips[1], tipStrW, tipStrH - adapter.getStringH(tipString.getFont()), tipString.getFontMetrics(tipString.getFont()));
         }
      } else {
         // Without a separator the whole tip is cut to fit a height one text line less than
         // tipStrH.
         tipTextString = OPaintTool.cutShowText(tipText, tipStrW, tipStrH - adapter.getStringH(tipString.getFont()), tipString.getFontMetrics(tipString.getFont()));
      }
      tipString.setText(tipTextString);
      tipString.setBounds(x_margin + comp_margin, y_margin + fileTextFiled_height, tipStrW, tipStrH);

      // 计算文件树
      int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");
      int table_width = width - treePane_width;
      int h = height - bottom_height - aHeight;
      fileTreePane.setSize(treePane_width, h);
      fileTreePane.setPreferredSize(new Dimension(treePane_width, h));
      OTreeScrollPane scrollPane = fileTreePane.getScrollPane();
      scrollPane.setSize(treePane_width, h);
      scrollPane.setPreferredSize(new Dimension(treePane_width, h));
      scrollPane.setBorder(null);
      getTablePane().setSize(table_width, h);
      getTablePane().setPreferredSize(new Dimension(table_width, h));

   }

   /**
    * 表格体列
    */
   private void initTableColumn() {
      // Resets the remembered widths to the detail-view defaults 260, 50, 50 and 50 and applies
      // them only to a table with exactly four columns; a table with any other column count keeps
      // its own sizes.
      tableColumnWidth.clear();
      // 初始化详细模式下的信息，因为刷新后，该状态的列头和列宽都会变化
      tableColumnWidth.add(260);
      tableColumnWidth.add(50);
      tableColumnWidth.add(50);
      tableColumnWidth.add(50);
      for (int i = 0; i < getTablePane().getViewList().size(); i++) {
         IListView view = getTablePane().getViewList().get(i);
         if (view instanceof TableView) {
            TableView tableView = ((TableView) view);
            tableView.getTable().setLayout(null);

            int colCount = tableView.getTable().getColumnCount();
            if (tableColumnWidth.size() == colCount) {
               for (int j = 0; j < colCount; j++) {
                  TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                  col.setPreferredWidth(tableColumnWidth.get(j));
               }
            }
         }

      }

   }

   /**
    * 按记录的列宽重设表格列
    */

   public void resetTableColumn() {
      // Applies the widths saved by cleanTableData after the list was rebuilt, so column widths
      // survive a navigation; the same column count check applies.
      for (int i = 0; i < getTablePane().getViewList().size(); i++) {
         IListView view = getTablePane().getViewList().get(i);
         if (view instanceof TableView) {
            TableView tableView = ((TableView) view);
            tableView.getTable().setLayout(null);

            int colCount = tableView.getTable().getColumnCount();
            if (tableColumnWidth.size() == colCount) {
               for (int j = 0; j < colCount; j++) {
                  TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                  col.setPreferredWidth(tableColumnWidth.get(j));
               }
            }
         }

      }
   }

   /**
    * 添加进容器中
    */
   private void addComponents() {
      new FlowLayout(FlowLayout.LEFT);
      // The address bar has no layout manager; calParameters places every child by hand.
      addressBar.setLayout(null);
      addressBar.add(tbnHome);
      addressBar.add(tbnBack);
      addressBar.add(tbnForward);
      addressBar.add(tbnHigher);
      addressBar.add(pathCombox);
      // queryField and progressBar are added only with a search box; setIsHasSearchBox adds or
      // removes them later.
      if (isHasSearchBox) {
         addressBar.add(queryField);
         addressBar.add(progressBar);
      }
      addressBar.add(viewButton);
      JPanel north = new JPanel();
      north.setLayout(new BorderLayout());
      north.add(addressBar, BorderLayout.CENTER);
      north.add(line, BorderLayout.SOUTH);
      JPanel south = new JPanel();
      south.setLayout(new BorderLayout());
      south.add(downLine, BorderLayout.NORTH);
      south.add(bottom, BorderLayout.CENTER);

      JPanel left = new JPanel();
      left.setLayout(new BorderLayout());
      left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
      left.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
      left.add(fileTreePane, BorderLayout.CENTER);

      workPane = new JPanel();
      workPane.setBackground(adapter.getGlobalColor("WHITE"));
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setHgap(0);
      borderLayout.setVgap(0);
      workPane.setLayout(borderLayout);
      workPane.add(north, BorderLayout.NORTH);
      workPane.add(left, BorderLayout.WEST);
      workPane.add(south, BorderLayout.SOUTH);
      workPane.add(getTablePane(), BorderLayout.CENTER);

      // workPane is wrapped in a pane run by LayoutHandler, which sizes it to the frame's work
      // area and triggers calParameters on every layout.
      JPanel realWorkPane = new JPanel();
      realWorkPane.setOpaque(false);
      realWorkPane.setLayout(new LayoutHandler());
      realWorkPane.add(workPane);
      setWorkPane(realWorkPane);
   }

   /**
    * 最下面的
    */
   public void initBottomPane() {
      // Must run after label, fileTextField, checkBox, btnOK and btnCancel are created, since it
      // adds them to the strip.
      bottom = new JPanel();
      bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
      bottom.setLayout(null); // 绝对布局
      bottom.add(label);
      bottom.add(fileTextField);
      bottom.add(checkBox);

      // 描述Checkbox的label
      checkString = new JLabel();
      checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
      if (checkBoxString == null) {
         checkBoxString = adapter.getGlobalString("Widget_File_CheckBox");
      }
      checkString.setText(checkBoxString);
      bottom.add(checkString);

      // Tip
      tipString = new JLabel();
      tipString.setVerticalTextPosition(JLabel.CENTER);
      tipString.setHorizontalTextPosition(JLabel.CENTER);
      tipString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
      // The default tip comes from global strings; setTipText can append to it or replace it
      // later.
      tipText = adapter.getGlobalString("Widget_File_TipString");
      bottom.add(tipString);
      // Tip visibility rule, repeated in setMultipleChoice and setIsHasCheckBox: the tip shows
      // only for multiple choice without a check box. Example: multipleChoice true and
      // isHasCheckBox false show it; turning the check box on hides it.
      ishasTip = true;
      // 单选下没有
      if (!multipleChoice) {
         ishasTip = false;
      }
      if (isHasCheckBox) {
         checkBox.setVisible(true);
         checkString.setVisible(true);
         ishasTip = false;
      } else {
         checkBox.setVisible(false);
         checkString.setVisible(false);
      }
      tipString.setVisible(ishasTip);
      bottom.add(btnOK);
      bottom.add(btnCancel);
   }

   /**
    * 初始化 Listener
    */
   private void initControllers() {
      // One LocalFileController handles list, model, key and tree events, and one
      // LocalWindowButtonControl handles the toolbar buttons, search field and view button. OK and
      // Cancel go to this window's actionPerformed.
      LocalFileController control = new LocalFileController(this);
      tablePane.addIsListViewListener(control);
      tablePane.addFileListPaneModelListener(control);
      tablePane.addKeyListener(control);
      fileTreePane.addFileTreePaneListener(control);

      LocalWindowButtonControl buttonControl = new LocalWindowButtonControl(this);
      tbnBack.addActionListener(buttonControl);
      tbnForward.addActionListener(buttonControl);
      tbnHome.addActionListener(buttonControl);
      tbnHigher.addActionListener(buttonControl);
      queryField.addOTextFieldListener(buttonControl);
      btnOK.addActionListener(this);
      btnCancel.addActionListener(this);

      viewButton.addAcionListener(buttonControl);

      // Each time the frame is shown, the list takes keyboard focus.
      addComponentListener(new ComponentAdapter() {

         @Override
         public void componentShown(ComponentEvent e) {
            if (e.getComponent() instanceof OLocalSelectFilesWindow) {
               OLocalSelectFilesWindow window = (OLocalSelectFilesWindow) e.getComponent();
               window.getTablePane().tableRequestFocus();
            }
         }

      });
   }


   /**
    * 变换当前显示的数据</br>
    * 可用于两种使用情形：</br>
    * 第一：进入全局浏览的文件系统，该文件系统是从根目录浏览</br>
    * 第二：进入从前一级上去的文件系统，不同系统间变化</br>
    * 
    * @param path 进入新的路径
    * @param item 切换后的路径
    */
   public void changeFilePath(String path, FileItem item) {
      // Short form: records the step for back and forward and reports load errors.
      changeFilePath(path, item, true, true);
   }

   /**
    * 变换当前显示的数据</br>
    * 可用于两种使用情形：</br>
    * 第一：进入全局浏览的文件系统，该文件系统是从根目录浏览</br>
    * 第二：进入从前一级上去的文件系统，不同系统间变化</br>
    * 
    * @param path 进入新的路径
    * @param item 切换后的路径
    * @param newOpen 是否需要增到浏览记录，点击前进后者后退是不需要的
    * @param showErr 加载失败时是否提示
    */
   public void changeFilePath(String path, FileItem item, boolean newOpen, boolean showErr) {
      // item must not be null, since its source is read first. Any running search is stopped and
      // the combo look is reset before the new path is recorded and loaded.
      DataSource dataSource = item.getSource();
      selectedFiles.clear();
      // 是搜索状态中
      if (!dataLoader.isStopSearch()) {
         dataLoader.setStopSearch(true);
      }
      pathCombox.setUI(commonUI);
      // 恢复普通地址栏样式
      pathCombox.setLayout(commonUI.getLayoutManager());
      pathCombox.setOpaque(false);
      // 路径中含有"::"时，以文件的实际路径替换
      if (path != null && path.contains("::")) {
         // A path containing "::" is rebuilt from the item's real file path plus whatever follows
         // the last "}". Example: if the text after the last "}" is "\docs", the result is the
         // item's file path followed by "\docs".
         path = item.getFile().toString() + path.substring(path.lastIndexOf("}") + 1, path.length());
      }
      // 增加回调传值
      Map dataMap = new HashMap();
      // The map carries path, source and item to the load thread, which copies it.
      dataMap.put("path", path);
      dataMap.put("datasource", dataSource);
      dataMap.put("fileitem", item);
      // Saves the current column widths and rebuilds an empty list before the new load starts.
      cleanTableData(false);
      // 记录浏览记录
      if (path != null) {
         // newOpen is false for back and forward, which move travelCursor themselves and must not
         // cut off the forward records.
         if (newOpen) {
            addTravelRecord(path, item);
         }

         // 处理历史地址记录
         handleHistoryRecords(path, item);
         // Shows the new path in the bar after it has been moved to the top of the list.
         pathCombox.setSelectedItem(path);
         // Button states are computed after the travel record is added, because they read
         // travelList and travelCursor.
         setStates();

         // 设置OK按钮为可用不可用
         btnOKIsEnable(path);
      }

      // 根据手机还是电脑，来设置等待状态时的渲染
      // 对于手机，只要是重新连接，读取内容有一定响应时间,那么就要显示等待的状态
      // 对于电脑，当文件上限站上面写死为100个时，显示等待的状态
      // 由于手机的响应会随着手机端需要响应的文件数量多少而不同，长时间未响应到响应过程中，列表显示等待状态
      if (item.getSource().equals(DataSource.Phone) || (path != null && new File(path).exists() && new File(path).list() != null && new File(path).list().length > 100)) {
         tablePane.getWaiting().setVisible(true);
         tablePane.revalidate();
         tablePane.repaint();
      }

      // 异步加载文件列表，只采用最后一次启动的线程的结果
      dataLoadThread = new DataLoadThread(dataMap, showErr, path);
      threadId = dataLoadThread.getId();
      dataLoadThread.start();

   }

   /**
    * Drops a path that failed to load from the global and local history, the combo list and every
    * travel record with that path, then finds the cursor again. Example: travel [A, B, C] with the
    * cursor on C and B failing gives [A, C], cursor 1, back on and forward off. If the current
    * record itself was removed, indexOf returns -1 and both arrows are disabled.
    */
   private void removeErrorPath(String path) {
      globalHistoryMap.remove(path);
      globalHistoryList.remove(path);
      // 去除该错误的地址栏记录
      historyMap.remove(path);
      historyList.remove(path);
      // Marks the removal as made by code, so the item listener does not treat it as a pick.
      changeType = PathChangeType.remove;
      pathCombox.removeItem(path);
      if (travelCursor != -1) {
         Map<String, Object> curPath = travelList.get(travelCursor);
         Iterator<Map<String, Object>> it = travelList.iterator();
         while (it.hasNext()) {
            Map<String, Object> map = it.next();
            if (map.get("path").equals(path)) {
               it.remove();
            }
         }
         // 游标重新标记位置
         travelCursor = travelList.indexOf(curPath);
         tbnBack.setEnabled(travelCursor > 0);
         tbnForward.setEnabled(travelCursor >= 0 && travelCursor < travelList.size() - 1);
      }
      // 重置树
      fileTreePane.reSetFileTree();
   }

   /**
    * 提示框
    * 
    * @param alertText
    */
   public void showAlertFrame(String alertText) {
      OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), this.getFrameClass(), alertText);
      alertFrame.setShowInWindow(isShowInWindow());
      alertFrame.open();
      alertFrame.lockFrame(this);

   }

   /**
    * 地址前往文件不存在时提示框
    * 
    * @param alertText
    */
   public void showGoPathFrame(String alertText) {
      // Same alert as showAlertFrame, but dismissing it clears the pending go flag and puts focus
      // back in the path editor so the typed path can be corrected.
      OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), this.getFrameClass(), alertText) {
         @Override
         public void btnOkClick() {
            super.btnOkClick();
            pathCombox.getVizModel().setClickGoButton(false);
            pathCombox.getEditor().getEditorComponent().requestFocus();
         }
      };
      alertFrame.setShowInWindow(isShowInWindow());
      alertFrame.open();
      alertFrame.lockFrame(this);

   }


   /**
    * 重新初始化本对话框（清空进行重新初始化）
    */
   public void reInit() {
      // Since the combo list is emptied first, naviToDefaultPath always falls back to the first
      // file system root here; the loader's FileItemManager is replaced after that navigation has
      // started.
      fileTreePane.reSetFileTree();
      pathCombox.removeAllItems();
      naviToDefaultPath();
      dataLoader.setManager(new FileItemManager());
      repaint();
   }

   /**
    * 清空表格，可能是搜索，可能是其他情况，因此做了不同展示的适配操作
    */
   public void cleanTableData(boolean searchState) {
      // 恢复到默认的样式
      int rowhight = 0;
      // Search results use taller rows: with a 12-point font, rows are 12 * 25 / 9 = 33 pixels
      // normally and 12 * 35 / 9 = 46 in search state.
      if (!searchState) {
         rowhight = (UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT").getSize() * 25) / 9;
      } else {
         rowhight = (UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT").getSize() * 35) / 9;
      }
      for (int i = 0; i < getTablePane().getViewList().size(); i++) {
         IListView view = getTablePane().getViewList().get(i);
         if (view instanceof TableView) {
            TableView tableView = ((TableView) view);
            tableView.getTable().setRowHeight(rowhight);
            int colCount = tableView.getTable().getColumnCount();
            // Widths are saved only when the table's column count equals the number of remembered
            // widths; resetTableColumn puts them back after the pane is reopened.
            if (tableColumnWidth.size() == colCount) {
               tableColumnWidth.clear();
               for (int j = 0; j < colCount; j++) {
                  TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                  tableColumnWidth.add(col.getPreferredWidth());
               }
            }
         }

      }

      // The view type is saved before closeListPane so it can be read back through
      // getLastViewType.
      lastViewType = tablePane.getCurrentViewType();
      // 关闭列表显示
      tablePane.closeListPane();


      FileListPaneModel model = tablePane.getModel();

      model.setShowMsg("");

      // Fresh renderers carry the search state and the current keywords from the search box, under
      // the same keys initTable used.
      FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
      detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      detailCellRender.setSearchState(searchState);
      detailCellRender.setKeys(getQueryCondition());
      detailCellRender.setShowMsg("");
      model.getCellRendererMap().put(0, detailCellRender);

      FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
      fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      fileBigIconSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      fileBigIconSimpleRenderer.setSearchState(searchState);
      fileBigIconSimpleRenderer.setKeys(getQueryCondition());
      fileBigIconSimpleRenderer.setShowMsg("");
      model.getCellRendererMap().put(12, fileBigIconSimpleRenderer);

      FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
      fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      fileMiddleSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
      fileMiddleSimpleRenderer.setSearchState(searchState);
      fileMiddleSimpleRenderer.setKeys(getQueryCondition());
      fileMiddleSimpleRenderer.setShowMsg("");
      model.getCellRendererMap().put(11, fileMiddleSimpleRenderer);

      // View type, group type and sort type are reset on every clear.
      model.setCurrentViewType(0);
      model.setViewGroupType(100);
      model.setSortType(301);
      tablePane.openListPane();
      // The pane is reopened with the window's selection mode and without the floating function
      // icon, as first set in initTable.
      tablePane.setMultiChoose(multipleChoice);
      tablePane.setShowFunctionIcon(false);
      // 重新设置表格列信息
      resetTableColumn();
   }

   /**
    * @return the dataLoader
    */
   public LocalWindowDataLoader getDataLoader() {
      return dataLoader;
   }

   public void addTravelRecord(String path, FileItem item) {
      // 前进后退的逻辑删除
      if ((travelCursor >= 0) && (travelCursor < travelList.size() - 1)) {
         travelList = new ArrayList<Map<String, Object>>(travelList.subList(0, travelCursor + 1));
      }

      // Each record is a map with keys "path" and "fileitem", read back by doBack, doForward,
      // getCurPath, doHigher and removeErrorPath.
      record = new HashMap<String, Object>();
      record.put("path", path);
      record.put("fileitem", item);
      travelList.add(record);

      travelCursor = travelList.size() - 1;

   }

   public void handleHistoryRecords(String newPath, FileItem item) {

      // Moves newPath to the top of both the combo list and historyList and maps it to item,
      // removing any earlier copy so it appears once. changeType is set before each combo change
      // so the item listener skips the events those changes raise.
      int count = pathCombox.getItemCount();
      // 当前文件路径已经存在了，那么就去掉原来的，以便置顶
      boolean isIn = false;
      int cursor = -1;

      for (int i = 0; i < count; i++) {
         // 在列表中
         String path = pathCombox.getItemAt(i).toString();
         if (newPath.equals(path)) {
            isIn = true;
            cursor = i;
            break;
         }
      }

      if (isIn) {
         changeType = PathChangeType.remove;
         pathCombox.removeItemAt(cursor);
         historyMap.remove(newPath);
      }

      // 然后将该项放到地址项的最上面，以便对用户更友好
      changeType = PathChangeType.add;
      pathCombox.insertItemAt(newPath, 0);
      historyMap.put(newPath, item);
      historyList.remove(newPath);
      historyList.add(0, newPath);

      // 处理超出记录
      Set set = historyMap.keySet();
      Object[] keys = set.toArray();
      String key = "";
      if (pathCombox.getItemCount() > maxPathRecordCount) {
         // i never changes: each pass removes the entry at index maxPathRecordCount until only
         // that many remain. Example: 12 entries with a limit of 10 remove index 10 twice.
         for (int i = maxPathRecordCount; i < pathCombox.getItemCount(); i--, i++) {
            key = pathCombox.getItemAt(i).toString();
            pathCombox.removeItemAt(i);
            historyMap.remove(key);
            historyList.remove(key);
         }
      }

   }

   /**
    * 因为系统桌面与根目录的路径一样，所以就从前一级末尾是否是user.dir来判断是否是桌面路径
    * 
    * @param path
    * @return
    */
   public boolean checkSystemRoot(String path) {
      // Returns false for a path with no parent; otherwise compares the parent's absolute path
      // with the user.dir system property, the working directory of the process.
      File file = FileSystemView.getFileSystemView().createFileObject(path);
      File pFile = file.getParentFile();
      if (pFile == null) {
         return false;
      }
      if (pFile.getAbsoluteFile().getAbsolutePath().equals(System.getProperty("user.dir"))) {
         return true;
      }
      return false;
   }


   public boolean isRoot() {
      // Reads the combo's selected item, so something must be selected; it matches either form of
      // the computer's name.
      String path = pathCombox.getSelectedItem().toString();
      return path.equals(getComputerName()) || path.equals(FileUtils.getComputerDispName());
   }

   public String getComputerName() {
      FileSystemView fileSystemView = FileSystemView.getFileSystemView();
      // Display name of the first child of the first file system root, the same root
      // naviToDefaultPath opens.
      return fileSystemView.getSystemDisplayName((File) fileSystemView.getRoots()[0].listFiles()[0]);
   }

   public void setStates() {
      // With one record or none, both arrows are off; otherwise back is off only at index 0 and
      // forward only at the last index. Up is disabled while the bar shows the computer name.
      if (travelList.size() <= 1) {
         tbnBack.setEnabled(false);
         tbnForward.setEnabled(false);
      } else {
         tbnBack.setEnabled(travelCursor != 0);
         tbnForward.setEnabled(travelCursor != travelList.size() - 1);
      }
      tbnHigher.setEnabled(!pathCombox.getSelectedItem().toString().equals(getComputerName()));
   }

   public void doBack() {
      // The cursor moves first and navigation uses newOpen false, so the records after it remain
      // for forward; travelCursor must be above 0, the state in which setStates enables back.
      record = travelList.get(--travelCursor);
      // 更新浏览路径
      changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false, true);
   }

   public void doForward() {
      // Mirror of doBack: the cursor must be below the last index.
      record = travelList.get(++travelCursor);
      changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false, true);
   }

   public String getCurPath() {
      // Returns null before the first recorded navigation, while travelCursor is still -1.
      if (travelCursor >= 0 && travelCursor < travelList.size()) {
         return (String) travelList.get(travelCursor).get("path");
      }
      return null;
   }

   public void doHigher() {
      // The item is taken from the last travel record with the current path. For system sources a
      // getParent failure falls to the outer catch and shows the go-higher alert; for other
      // sources it shows the file alert and reinitialises the window to the root.
      try {
         FileItem parent = null;
         String curPath = getCurPath();
         // 如果是系统文件，那么变到前一级要分为的系统
         if (historyMap.get(curPath).getSource().equals(DataSource.System)) {
            FileItem item = null;
            Iterator<Map<String, Object>> it = travelList.iterator();
            while (it.hasNext()) {
               Map<String, Object> map = it.next();
               if (map.get("path").toString().equals(curPath)) {
                  item = (FileItem) map.get("fileitem");
               }
            }
            // 调用方法获取父节点，会处理最终计算机的情况，那就需要走下面的异常机制
            parent = dataLoader.getManager().getParent(item);
            changeFilePath(parent.getPath(), parent);
         }
         // 其他文件系统下，到前一级比较通用
         else {
            FileItem item = null;
            Iterator<Map<String, Object>> it = travelList.iterator();
            while (it.hasNext()) {
               Map<String, Object> map = it.next();
               if (map.get("path").toString().equals(curPath)) {
                  item = (FileItem) map.get("fileitem");
               }
            }

            try {
               parent = dataLoader.getManager().getParent(item);
            } catch (Exception e) {
               logger.error(OriLog.logStack(e));
               showAlertFrame(adapter.getGlobalString("Widget_FileList_FileAlert"));
               reInit();
            }
            if (parent != null) {
               changeFilePath(parent.getPath(), parent);
            }
         }
      } catch (Exception e) {
         showAlertFrame(adapter.getGlobalString("Widget_FileList_GoHigherFailedAlert"));
         logger.error(OriLog.logStack(e));
      }

   }

   /**
    * 获取地址栏
    * 
    * @return
    */
   public OComboBox getPathCombox() {
      return pathCombox;
   }

   public void setPathCombox(OComboBox pathCombox) {
      // Replaces only the field; the old combo box stays on the address bar with its listeners.
      this.pathCombox = pathCombox;
   }

   /**
    * Writes the combo list in its current order under the "local" key, the key loadHistoryRecords
    * reads back.
    */
   public void saveHistoryRecords() {
      List<String> record = new ArrayList<String>();
      for (int i = 0; i < pathCombox.getItemCount(); i++) {
         record.add(pathCombox.getItemAt(i).toString());
      }
      ImExportTool.writeRecordsToFile(record, "local");
   }

   private void loadHistoryRecords() {
      List<String> record = ImExportTool.readRecordsToFile("local");
      // Items are marked as added by code before insertion, so the item listener does not navigate
      // to them.
      changeType = PathChangeType.add;
      for (int i = 0; i < record.size(); i++) {
         pathCombox.addItem(record.get(i));
      }
   }

   /**
    * 跳转到默认地址<br>
    * 有history则打开最近一次地址<br>
    * 没有则进入我的电脑
    */
   public void naviToDefaultPath() {
      FileItem item = null;
      // Opens the newest history path without an error alert; if that path has no FileItem in
      // historyMap, changeFilePath throws on the null item and the method falls through to the
      // first file system root.
      if (pathCombox.getItemCount() >= 1) {
         item = historyMap.get(pathCombox.getItemAt(0).toString());
         try {
            changeFilePath(pathCombox.getItemAt(0).toString(), item, true, false);
            return;
         } catch (Exception e) {
            // 获取历史地址失败，默认进入桌面
         }
      }

      // 进入桌面文件系统
      item = new FileItem();

      // The root FileItem is built by hand with System source, and navigation uses the short
      // changeFilePath, which records the step and reports errors.
      File f = (File) FileSystemView.getFileSystemView().getRoots()[0];
      item.setFile(f);
      item.setName(FileSystemView.getFileSystemView().getSystemDisplayName(f));
      item.setExtension(FileItemUtil.getFileExtension(f.getPath()));
      item.setDescription(FileSystemView.getFileSystemView().getSystemTypeDescription(f));
      item.setIcons(FileItemUtil.getFileAllIcon(item));
      item.setIsFile(f.isFile());
      item.setModifyTime(new Date(f.lastModified()));
      item.setSize(f.length());
      item.setPath(f.getAbsolutePath());
      item.setSource(DataSource.System);

      changeFilePath(f.getAbsolutePath(), item);
   }

   /**
    * 获取文件树控件
    * 
    * @return
    */
   public OLocalFileTreePane getFileTreePane() {
      return fileTreePane;
   }

   public void setFileTreePane(OLocalFileTreePane fileTreePane) {
      this.fileTreePane = fileTreePane;
   }

   /**
    * 获取CheckBox
    * 
    * @return
    */
   public OCheckBox getCheckBox() {
      return checkBox;
   }

   public void setCheckBox(OCheckBox checkBox) {
      this.checkBox = checkBox;
   }

   /**
    * 获取按钮
    * 
    * @return
    */
   public OButtonEx getBtnOK() {
      return btnOK;
   }

   public void setBtnOK(OButtonEx btnOK) {
      this.btnOK = btnOK;
   }

   /**
    * 是否保存到本地
    * 
    * @return
    */
   public boolean isIsInputFileName() {
      return isInputFileName;
   }

   /**
    * 设置是否是选择文件路径
    * 
    * @param isInputFileName
    */
   public void setIsInputFileName(boolean isInputFileName) {
      // Turning name input on switches to PATH mode, which enables OK; turning it off leaves
      // chooseDataType as it was.
      this.isInputFileName = isInputFileName;
      if (isInputFileName) {
         setChooseDataType(ChooseDataType.PATH);
      }
   }

   public void setChooseDataType(ChooseDataType chooseDataType) {
      // OK is reset on every change, enabled only for PATH. Only FILE shows the search box, which
      // also resizes the combo box.
      this.chooseDataType = chooseDataType;
      if (chooseDataType.equals(ChooseDataType.PATH)) {
         // 此时不验证选中文件状态
         btnOK.setEnabled(true);
      } else {
         // 默认选中的文件为空的
         btnOK.setEnabled(false);
      }

      if (chooseDataType.equals(ChooseDataType.FILE)) {
         setIsHasSearchBox(true);
      } else {
         setIsHasSearchBox(false);
      }
   }

   /**
    * 获取文件名称文本框
    * 
    * @return
    */
   public OTextField getFileTextField() {
      return fileTextField;
   }

   public void setFileTextField(OTextField fileTextField) {
      this.fileTextField = fileTextField;
   }

   public boolean isMultipleChoice() {
      return multipleChoice;
   }

   public void setMultipleChoice(boolean multipleChoice) {
      this.multipleChoice = multipleChoice;
      // Updates the table's selection mode at once and applies the tip rule from initBottomPane
      // again.
      tablePane.setMultiChoose(multipleChoice);
      if (multipleChoice && !isHasCheckBox) {
         ishasTip = true;
      } else {
         ishasTip = false;
      }
      tipString.setVisible(ishasTip);
   }

   public List<OLocalSelectFilesWindowListener> getWindowListeners() {
      return windowListeners;
   }

   public List<FileItem> getSelectedFiles() {
      // 不返回null
      if (selectedFiles == null) {
         selectedFiles = new ArrayList<FileItem>();
      }
      return selectedFiles;
   }

   public void setSelectedFiles(List<FileItem> selectedFiles) {
      // The list is kept by reference; changeFilePath clears it on the next navigation and
      // notifyListeners passes it to listeners.
      this.selectedFiles = selectedFiles;
   }

   public boolean isIsHasSearchBox() {
      return isHasSearchBox;
   }

   public boolean isKeepSelectedSort() {
      return keepSelectedSort;
   }

   public void setKeepSelectSort(boolean keepSelectSort) {
      keepSelectedSort = keepSelectSort;
   }

   public void setIsHasSearchBox(boolean isHasSearchBox) {
      // viewButton is removed and re-added so it stays after queryField and progressBar in the
      // bar's child list. Only the combo box is repositioned at once, through calSearchBox; the
      // rest waits for the next layout.
      this.isHasSearchBox = isHasSearchBox;
      if (isHasSearchBox) {
         addressBar.remove(viewButton);
         addressBar.add(queryField);
         addressBar.add(progressBar);
         addressBar.add(viewButton);
      } else {
         addressBar.remove(queryField);
         addressBar.remove(progressBar);
      }
      calSearchBox();
   }

   private void calSearchBox() {
      // Recomputes only the combo's bounds, with the same formula as calParameters, so the two
      // must change together.
      int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
      int space = adapter.getGlobalBaseSize("SPACING");
      int btnWidth = aHeight - 2 * space + 1;
      int margin = adapter.getGlobalBaseSize("TASKBAR_MARGIN");
      if (isHasSearchBox) {
         pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnWidth) / 2, widthWorkPane - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4, btnWidth);
      } else {
         pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnWidth) / 2, widthWorkPane - viewButton.getMinWidth() / 4 * 2 - space - margin - (btnWidth + space) * 4, btnWidth);
      }
   }

   public boolean isIsHasCheckBox() {
      return isHasCheckBox;
   }

   public void setIsHasCheckBox(boolean isHasCheckBox) {
      // Applies the tip rule from initBottomPane: a visible check box always hides the tip.
      this.isHasCheckBox = isHasCheckBox;
      if (isHasCheckBox) {
         checkBox.setVisible(true);
         checkString.setVisible(true);
         ishasTip = false;
      } else {
         checkBox.setVisible(false);
         checkString.setVisible(false);
         if (multipleChoice) {
            ishasTip = true;
         } else {
            ishasTip = false;
         }
      }
      tipString.setVisible(ishasTip);
   }

   public void setWindowListeners(List<OLocalSelectFilesWindowListener> windowListeners) {
      // Replaces the completion list outright, so listeners added earlier are dropped.
      this.windowListeners = windowListeners;
   }

   public void addWindowListener(OLocalSelectFilesWindowListener listener) {
      windowListeners.add(listener);
   }

   public void addWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
      windowCancelListeners.add(listener);
   }

   public void removeWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
      windowCancelListeners.remove(listener);
   }

   /**
    * 回调监听器
    * 
    * @param eventType
    */
   public void notifyListeners(int eventType) {
      // The path is the combo's selected item at call time, and PATH mode sends no files. COMPLETE
      // goes to completion listeners and CANCEL to cancel listeners; any other type reaches none.
      String firstpath = getPathCombox().getSelectedItem().toString();
      OLocalSelectFilesWindowEvent event = new OLocalSelectFilesWindowEvent(this, eventType, firstpath, checkBox.isSelected());
      // 如果是输入保存地址的话，那么就不需要设置选中的文件了
      if (!chooseDataType.equals(ChooseDataType.PATH)) {
         event.setFiles(selectedFiles);
      }
      if (eventType == OLocalSelectFilesWindowEvent.COMPLETE) {

         for (OLocalSelectFilesWindowListener listener : windowListeners) {
            listener.actionCompleted(event);
         }
      } else if (eventType == OLocalSelectFilesWindowEvent.CANCEL) {
         for (OLocalSelectFilesWindowCancelListener listener : windowCancelListeners) {
            listener.actionCancel(event);
         }
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Close runs before listeners are notified, so COMPLETE listeners see a closed window. The
      // cancel button closes and then notifies the cancel listeners.
      OButtonEx btn = (OButtonEx) e.getSource();
      if (btn.getActionCommand().equals("go")) {
         try {
            close();
            notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
         } catch (Exception ex) {
            // Exceptions from closing or from a listener are logged and not rethrown.
            logger.error(ex);
         }
      } else if (btn.getActionCommand().equals("give up")) {
         try {
            close();
            notifyListeners(OLocalSelectFilesWindowEvent.CANCEL);
         } catch (Exception ex) {
            logger.error(ex);
         }
      }
   }

   /**
    * 处理地址栏记录
    */
   @Override
   public void close() {
      // Merges local history into the static globals: local entries are walked from last to first
      // and each is moved to the front, so the global list starts in local order. Example: local
      // [A, B] and global [C, A] give [B, C, A], then [A, B, C]. The list is then cut to its first
      // 10 entries and map entries not in it are dropped.
      super.close();
      if (!historyList.isEmpty()) {
         for (int i = historyList.size() - 1; i >= 0; i--) {
            if (globalHistoryList.contains(historyList.get(i))) {
               globalHistoryList.remove(historyList.get(i));
            }
            globalHistoryList.add(0, historyList.get(i));
         }
         if (globalHistoryList.size() > maxPathRecordCount) {
            globalHistoryList = new ArrayList<String>(globalHistoryList.subList(0, 10));
         }

         globalHistoryMap.putAll(historyMap);
         Iterator<Map.Entry<String, FileItem>> it = globalHistoryMap.entrySet().iterator();
         while (it.hasNext()) {
            Map.Entry<String, FileItem> entry = it.next();
            if (!globalHistoryList.contains(entry.getKey())) {
               it.remove();
            }
         }
      }
      // 终止搜索
      dataLoader.setStopSearch(true);
   }

   @Override
   public void doDefaultCloseAction() {
      // 界面一旦关闭，那么就需要告诉缩略图，此时加载的全部都终止，主要针对搜索不中断缩略图加载的情形
      tablePane.getModel().stopLoadThumbnail();
      super.doDefaultCloseAction();
   }

   /**
    * 是否可以改变按钮状态
    *
    * @param path
    */
   public void btnOKIsEnable(String path) {
      // 如果是我的电脑的话，直接返回，永远不可用
      if (path.equals(FileUtils.getComputerDispName())) {
         btnOK.setEnabled(false);
         btnOK.repaint();
         return;
      }
      if (chooseDataType.equals(ChooseDataType.PATH)) {
         btnOK.setEnabled(true);
      } else {
         btnOK.setEnabled(false);
      }
      btnOK.repaint();
   }

   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getBtnOkName() {
      return btnOkName;
   }

   public void setBtnOkName(String btnOkName) {
      // Only stores the text; btnOK keeps the label it was built with.
      this.btnOkName = btnOkName;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      // New load threads read this field through initDataLoader.
      this.type = type;
      // 指定加载类型
      dataLoader.setType(type);
   }

   /**
    * @return the tablePane
    */
   public OFileListPane getTablePane() {
      return tablePane;
   }

   public String getFileName() {
      return fileName;
   }

   /**
    * 文件名称
    * 
    * @param fileName
    */
   public void setFileName(String fileName) {
      this.fileName = fileName;
      // A non-null name also switches the window into name input mode and PATH selection.
      fileTextField.setText(fileName);
      if (fileName != null) {
         setIsInputFileName(true);
      }
   }

   public String getCheckBoxString() {
      return checkBoxString;
   }

   /**
    * 勾选框文件串，隐藏该项则不需要设置<br/>
    * 
    * @param checkBoxString
    */
   public void setCheckBoxString(String checkBoxString) {
      // Repeats calParameters' formula for the caption's bounds so new text is placed at once;
      // checkBox.getWidth() is the width from the last layout.
      this.checkBoxString = checkBoxString;
      checkString.setText(checkBoxString);
      int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
      int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));

      int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
      int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);

      int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString);
      int fileTextFiled_x = strW + x_margin + comp_margin;
      int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
      int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
      int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
      int btn_y = y_margin * 2 + fileTextFiled_height;
      checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
      bottom.repaint();
   }

   /**
    * 将输入的字符串按照空格分割，返回前端高亮显示，控件显示
    * 
    * @return
    */
   public List<String> getQueryCondition() {
      // Splits on single spaces and drops empty pieces, so "a  b" gives [a, b] and an empty field
      // gives an empty list.
      String text = queryField.getText();
      List<String> keywords = new ArrayList<String>();
      String[] keys = text.split(" ");
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         if (!key.isEmpty()) {
            keywords.add(key);
         }
      }
      return keywords;
   }

   /**
    * 仅在支持多选的时候才会有Tip
    * 
    * @param text tip描述串
    */
   public void setTipText(String text, boolean isAdd) {
      // With isAdd the text is joined after the current tip with "<->", the separator
      // calParameters splits on; the label changes on the next layout.
      String old = tipText;
      if (isAdd) {
         tipText = old + "<->" + text;
      } else {
         tipText = text;
      }
   }

   public String getTipText() {
      return tipText;
   }

   public boolean isIshasTip() {
      return ishasTip;
   }

   public void setIshasTip(boolean ishasTip) {
      // Overrides the computed rule until setMultipleChoice or setIsHasCheckBox works it out
      // again.
      this.ishasTip = ishasTip;
      tipString.setVisible(ishasTip);
   }

   public ChooseDataType getChooseDataType() {
      return chooseDataType;
   }

   public JLabel getTipString() {
      return tipString;
   }

   public OFileTree getFileTree() {
      return fileTreePane.getFileTree();
   }

   public ODropDownButton getViewButton() {
      return viewButton;
   }

   public int getLastViewType() {
      return lastViewType;
   }

   public void setLastViewType(int viewType) {
      lastViewType = viewType;
   }

   public JPanel getBottom() {
      return bottom;
   }

   public OSearchField getQueryField() {
      return queryField;
   }

   public JLabel getLabel() {
      return label;
   }

   public List<Integer> getTableColumnWidth() {
      return tableColumnWidth;
   }

   public OComboBoxUI getCommonUI() {
      return commonUI;
   }

   public OComboBoxSearchUI getSearchUI() {
      return searchUI;
   }

   /**
    * Guard values for changeType: add and remove mark combo changes made by code, and select means
    * the next SELECTED event comes from the user.
    */
   private static enum PathChangeType {
      add, remove, select
   }



   /**
    * Loads one folder off the event thread with its own loader, then hands the data to the window
    * on the event thread, but only while it is still the latest load.
    */
   public class DataLoadThread extends Thread {
      private boolean abandon = false;

      private Map dataMap = new HashMap();

      private boolean showErr;

      private String tPath;

      public DataLoadThread(Map dataMap, boolean showErr, String tPath) {
         // Copies the map, so the caller's map can be reused.
         this.dataMap.putAll(dataMap);
         this.showErr = showErr;
         this.tPath = tPath;
      }

      @Override
      public void run() {
         try {
            // A fresh loader per thread keeps concurrent loads from sharing loader state; the
            // result is copied into the window's loader afterwards.
            LocalWindowDataLoader loader = initDataLoader();
            loader.loadPage(dataMap, null);
            synchronized (OLocalSelectFilesWindow.this) {
               // The id check runs while holding the window's lock; the UI update itself is queued
               // to the event thread.
               if (Thread.currentThread().getId() == threadId) {
                  SwingUtilities.invokeLater(() -> {
                     tablePane.addFileList(loader.getData());
                     dataLoader.setData(loader.getData());
                     tablePane.getWaiting().setVisible(false);
                     tablePane.revalidate();
                  });
               }
            }
         }
         // 对于没有捕获的异常，需要停止加载动画
         catch (Throwable e) {
            // Whether this is the latest load is decided before switching threads; failures of
            // older loads show nothing.
            final boolean latest = Thread.currentThread().getId() == threadId;
            SwingUtilities.invokeLater(() -> {
            if (latest) {
               tablePane.getWaiting().setVisible(false);
               // Phone load failures reset the whole window and missing paths show not-found.
               // Other errors alert only when showErr is set, and the message depends on whether
               // tPath exists on disk.
               if (e.getMessage() != null && e.getMessage().equals("PhoneFileLoadFailed")) {
                  showAlertFrame(adapter.getGlobalString("Widget_FileList_FileAlert"));
                  reInit();
               } else if (e.getMessage() != null && e.getMessage().equals("PathNotExist")) {
                  showAlertFrame(adapter.getGlobalString("Widget_FileList_NotFound"));
               } else {
                  // 如果不是隐形提示，那么就需要提示出来，否则不提示
                  if (showErr) {
                     // 可能是因为路径不存在
                     if (!new File(tPath).exists()) {
                        showAlertFrame(adapter.getGlobalString("Widget_FileList_NotFound"));
                     } else {
                        showAlertFrame(adapter.getGlobalString("Widget_FileList_GetFileFailedAlert"));
                     }
                  }
               }
            }
            });


            // After logging, the failed path is removed from history whether or not this thread is
            // the latest.
            logger.info("loading files failed！path = " + tPath);
            logger.error(OriLog.logStack(e));
            // 如果由于电脑或者手机端的源由于某些原因找不到了，那么就需要一并删除相应的地址栏记录
            SwingUtilities.invokeLater(() -> removeErrorPath(tPath));
         }
      }

      public void setAbandon(boolean abandon) {
         this.abandon = abandon;
      }

   }

   /**
    * Fixes the preferred and minimum size at 1000 by 700 and, on each layout, stores the parent's
    * size before calling calParameters and calSearchBox, which both read it.
    */
   public class LayoutHandler implements LayoutManager {
      public LayoutHandler() {}

      @Override
      public void addLayoutComponent(String name, Component comp) {}

      @Override
      public void removeLayoutComponent(Component comp) {}

      @Override
      public Dimension preferredLayoutSize(Container parent) {
         return minimumLayoutSize(parent);
      }

      @Override
      public Dimension minimumLayoutSize(Container parent) {
         return new Dimension(1000, 700);
      }

      @Override
      public void layoutContainer(java.awt.Container parent) {
         widthWorkPane = parent.getWidth();
         heightWorkPane = parent.getHeight();
         workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
         calParameters();
         calSearchBox();
         // revalidate and repaint act on the frame after its children are placed.
         revalidate();
         repaint();
      }
   }

}
