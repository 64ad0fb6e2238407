/*
 * Runs a Swing internal frame that lets the user browse the local file system and pick files,
 * folders or a path. Every move (tree click, Go, history pick, back, forward, up) ends in
 * changeFilePath, which loads the directory through dataLoader, rebuilds the list pane, then
 * updates the travel list, the path history and the button states. Back and forward walk
 * travelList through travelCursor. The path combo box mirrors historyList and historyMap, which
 * are seeded from the static global history and merged back into it by close(). The constructor's
 * init steps must run in their fixed order, since each uses components the previous one created.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.LocalFileController;
import com.dordenia.framework.widget.basic.controller.LocalWindowButtonControl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.TableColumn;

/**
 * 本地选取文件窗口
 *
 */
public class OLocalSelectFilesWindow extends ONormalFrame implements ActionListener {

    /**
     * 可选取的数据类型枚举
     */
    public static enum ChooseDataType {

        /**
         * PATH is the only value that enables OK on entering any directory other than the root
         * label, and that keeps the selected file list out of the completion event. FILE is the
         * only value for which setChooseDataType turns on the search box.
         */
        FILE, FOLDER, FILE_AND_FOLDER, PATH
    }
    /**
     *  地址栏 
     */
    private OToolBar addressBar;
    private OToolBarButton tbnForward;
    private OToolBarButton tbnBack;
    private OToolBarButton tbnHigher;
    private OToolBarButton tbnHome;
    private ODropDownButton viewButton;
    /**
     * Editable combo box holding the recent-path history, newest at index 0. Its selected item is
     * treated as the current path by isRoot, setStates and notifyListeners.
     */
    private OComboBox pathCombox;
    /**
     * Shown only with the search box; it sits in the same slot as pathCombox and is driven by the
     * loader's searchPercent events.
     */
    private OProgressBar progressBar;
    /**
     * Upper bound on path history entries; handleHistoryRecords trims the combo box to it, and
     * close() trims the global list to ten.
     */
    private int maxPathRecordCount = 10;
    /**
     *  右窗格 
     */
    private OFileListPane tablePane;
    /**
     * Left-hand directory tree; LocalFileController listens to it, and removeErrorPath and reInit
     * rebuild it.
     */
    private OLocalFileTreePane fileTreePane;
    /**
     *  导航栏 
     */
    private ArrayList<Map<String, Object>> travelList = new ArrayList();
    /**
     * Last travel record created or visited; addTravelRecord, doBack and doForward all reuse this
     * one field.
     */
    private Map<String, Object> record;
    /**
     * Static, so shared by every window of this class in the JVM; it maps each remembered path to
     * its FileItem and is copied into a new window by initPathCombox and refilled by close().
     */
    private static LinkedHashMap<String, FileItem> globalHistoryMap = new LinkedHashMap();
    /**
     * Ordered global path list, newest first, capped at ten entries by close(); it holds the same
     * keys that close() keeps in globalHistoryMap.
     */
    private static List<String> globalHistoryList = new ArrayList();
    /**
     * Per-window path-to-FileItem map; the item listener only navigates to popup picks found here,
     * and doHigher reads the data source of the current path from it.
     */
    private LinkedHashMap<String, FileItem> historyMap = new LinkedHashMap();
    /**
     * Per-window path order, newest first, kept in step with the combo box items and merged into
     * the global list on close.
     */
    private List<String> historyList = new ArrayList();
    /**
     * Index into travelList of the directory now shown; -1 until the first successful load, and
     * getCurPath needs it to be at least 0.
     */
    private int travelCursor = -1;
    /**
     * 下面对话框 
     */
    private JLabel label;
    /**
     * Caption of the file name label; its measured width also sets the x offset of the file text
     * field and the check box.
     */
    private String text;
    private OTextField fileTextField;  //保存文件控件使用
    private OSearchField queryField;
    private JPanel bottom;
    /**
     * Disabled from the start unless the window was built with a file name box.
     */
    private OCheckBox checkBox;
    private JLabel checkString;
    private JLabel tipString;
    /**
     * Whether the tip label shows; it is true only with multiple choice and no check box, and
     * every setter that touches either flag recomputes it.
     */
    private boolean ishasTip;
    private String tipText;//hasTip属性的显示
    private String checkBoxString;
    private OButtonEx btnOK;
    private String btnOkName;
    private OButtonEx btnCancel;
    /**
     *  属性 
     */
    private String type;  //传递给数据加载器使用
    /**
     * One-shot flag for the combo box item listener: add or remove marks a programmatic change, so
     * the listener resets it to select and ignores that event.
     */
    private PathChangeType changeType = PathChangeType.select;
    /**
     * Filled from outside through getSelectedFiles or setSelectedFiles, cleared on each directory
     * change, and handed to COMPLETE and CANCEL events unless the type is PATH.
     */
    private List<FileItem> selectedFiles = new ArrayList();
    private ChooseDataType chooseDataType;
    private boolean isHasSearchBox;
    private boolean isHasCheckBox;
    private boolean isInputFileName; //控制文件框是否有作用
    private String fileName;   //保存文件控件使用
    /**
     * Passed to the list pane on creation and again after every rebuild in cleanTableData, because
     * the rebuilt pane does not keep it.
     */
    private boolean multipleChoice;
    /**
     * View type the list pane had just before cleanTableData closed it; cleanTableData itself
     * always reopens in table view.
     */
    private int lastViewType;
    private JPanel line;
    private JPanel downLine;
    /**
     * Loads directory pages synchronously and reports search progress through property change
     * events handled in initTable.
     */
    private LocalWindowDataLoader dataLoader;

    /**
     * Values for changeType; only select lets a combo box selection event through to navigation.
     */
    private enum PathChangeType {

        add, remove, select
    }
    /**
     *  监听器 
     */
    private List<OLocalSelectFilesWindowListener> windowListeners = new ArrayList();
    /**
     * Created in the constructor rather than at declaration, so cancel listeners can only be added
     * after construction.
     */
    private List<OLocalSelectFilesWindowCancelListener> windowCancelListeners;
    private UIAdapterUtil adapter;
    private OWaiting waiting;
    /**
     * Width and height of the frame's work area, stored by LayoutHandler on every layout;
     * calParameters and calSearchBox size everything from them.
     */
    private int widthWorkPane;
    private int heightWorkPane;
    /**
     * Saved preferred widths of the detail table columns, reapplied after each list rebuild;
     * widths are only saved or applied when the count matches the table's column count.
     */
    private List<Integer> tableColumnWidth;
    private JPanel workPane;
    /**
     * Set when the editor loses focus and puts the current path back, so the item listener
     * restores the current path instead of navigating.
     */
    private boolean isClickOtherComp;
    /**
     * Editor text when focus arrived, compared on focus loss to tell an untouched editor from an
     * edited one.
     */
    private String pathBeforeChange;
    /**
     * Both combo box UIs are built once; changeFilePath always switches back to commonUI, and the
     * search UI is only exposed through getSearchUI.
     */
    private OComboBoxUI commonUI;
    private OComboBoxSearchUI searchUI;

    /**
     * 构造函数，支持选择并返回列表中的文件对象，返回文件类型，返回多个文件
     *
     * @param title 窗口标题
     * @param text 窗口上提示文本
     * @param isInputFileName 是否有文件名框
     * @param fileName 默认文件名
     * @param type 文件类型
     * @param btnOkName 确定按钮名字
     * @param chooseDataType 数据类型（文件，文件夹，文件和文件夹等）
     * @param isHasCheckBox 是否有checkbox
     * @param checkBoxString checkbox中的提示文字
     * @param isHasSearchBox 是否有搜索框
     * @param multipleChoice 是否多选
     */
    public OLocalSelectFilesWindow(String title, String text, boolean isInputFileName, String fileName, String type, String btnOkName, ChooseDataType chooseDataType, boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {
        // Non-resizable internal frame with no parent; the second argument is the frame's class
        // key.
        super(title, "OLocalSelectFilesWindow", false, null);
        // Overridden almost at once by init(), which reads the real size from the global base
        // sizes.
        setSize(1000, 690);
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
        // Flags and strings must be stored before init() runs, because initComponents and
        // initBottomPane read them.
        windowCancelListeners = new ArrayList();
        // Order matters: init sets the adapter, initComponents creates the widgets and the loader,
        // addComponents lays them out, initControllers wires events, and only then can the first
        // directory be loaded.
        init();
        initComponents();
        addComponents();
        initControllers();
        // The first load calls cleanTableData while tableColumnWidth is still empty, so no column
        // widths are captured then.
        naviToDefaultPath();
        // Runs after the first load so the seeded 260/50/50/50 widths land on the table that load
        // built.
        initTableColumn();
    }

    public OLocalSelectFilesWindow(String title) {
        // Single-file chooser with a localized file name caption, a localized OK label, no file
        // name box, no type filter, no check box, no search box and single selection.
        this(title, UIAdapterUtil.getInstance().getGlobalString("Widget_File_FileName") + "：", false, null, null, UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"), ChooseDataType.FILE, false, null, false, false);
    }

    /**
     * 初始化，包括部分参数和部分组件
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        // Every size, color, font and string below comes from this adapter, so it must be set
        // before initComponents.
        setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"), adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
    }

    /**
     * 对组件进行初始化，包括其属性设置和部分事件
     */
    private void initComponents() {
        //我的电脑树
        fileTreePane = new OLocalFileTreePane();
        // The tree pane is created first because calParameters and addComponents expect it to
        // exist.
        fileTreePane.setBackground(adapter.getGlobalColor("WHITE"));
        //复选框
        checkBox = new OCheckBox();
        // Without a file name box the check box stays visible when asked for but cannot be
        // toggled.
        if (!isInputFileName) {
            checkBox.setEnabled(false);
        }
        //作为工具栏使用
        addressBar = new OToolBar();
        addressBar.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        //初始化下方选取和取消按钮
        btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        tbnBack = new OToolBarButton();
        tbnBack.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Back"));
        tbnBack.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/prev_enabled.png"), adapter.getGlobalImage("/basic/toolbar/prev_disabled.png")});
        // actionPerformed matches "go" and "give up" to choose COMPLETE or CANCEL.
        btnOK.setActionCommand("go");
        // OK starts disabled; btnOKIsEnable and setChooseDataType decide when it turns on.
        btnOK.setEnabled(false);
        btnCancel.setActionCommand("give up");
        tbnForward = new OToolBarButton();
        tbnForward.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_GoForward"));
        tbnForward.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/next_enabled.png"), adapter.getGlobalImage("/basic/toolbar/next_disabled.png")});
        tbnHigher = new OToolBarButton();
        tbnHigher.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_ThePrevious"));
        tbnHigher.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/backparent_enabled.png"), adapter.getGlobalImage("/basic/toolbar/backparent_disabled.png")});
        viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        viewButton.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
        Image[] images = {UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png"),
            UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png")};
        viewButton.setDropdownIcons(images);
        viewButton.setActionCommand("VIEW_SWITCH");
        // The combo box's Go listener uses dataLoader, which initTable creates a few lines later;
        // this works because that listener only runs on user input.
        initPathCombox();
        progressBar = new OProgressBar();
        progressBar.getUIModel().setForegroundColor(adapter.getGlobalColor("LOCALFILE_PROGRASSBAR_COLOR"));
        progressBar.setProgress(0);
        progressBar.setOpaque(false);
        tbnHome = new OToolBarButton();
        tbnHome.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_Desktop"));
        // The same image fills both icon slots, so the Desktop button looks the same when
        // disabled.
        tbnHome.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png"), adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png")});    //no disabled one   

        line = new JPanel();
        line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        downLine = new JPanel();
        downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        //中间文件列表
        initTable();
        //针对文件名的控件
        label = new JLabel();
        label.setText(text);
        label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        fileTextField = new OTextField();
        // The default file name is copied into the field only when the window asks for a file
        // name; the field stays read-only either way.
        if (isInputFileName) {
            fileTextField.setText(fileName);
        }
        fileTextField.setReadOnly(true);
        // A clear-button size of 0 takes the clear button's room away from the read-only file name
        // field.
        fileTextField.getModel().setClrButtonSize(0);
        queryField = new OSearchField();
        queryField.getModel().setBaseSearchIconSmall((BufferedImage) adapter.getGlobalImage("/basic/widget/search_white.png"));
        // Swaps in the local-file search look; the "search" action command and the field's text
        // listener are picked up by LocalWindowButtonControl.
        queryField.setUI((OSearchFieldUI) (OSearchFieldByLocalFileUI.createUI(queryField)));
        queryField.setIsSearchAndSet(false);
        queryField.setIsSmall(true);
        queryField.getModel().setTipFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
        queryField.setActionCommand("search");
        queryField.setCaption(UIAdapterUtil.getInstance().getGlobalString("Widget_File_QueryByTitle"));
        //由下部组件页面
        initBottomPane();
        //list的大小调节List
        tableColumnWidth = new ArrayList();
    }

    /**
     * 导航栏中的path初始化为下拉框
     */
    private void initPathCombox() {
        // A new window starts with the history left by windows closed earlier; close() merges its
        // own history back.
        historyMap.putAll(globalHistoryMap);
        historyList.addAll(globalHistoryList);
        pathCombox = new OComboBox();
        pathCombox.setEditable(true);
        commonUI = (OComboBoxUI) OComboBoxUI.createUI(pathCombox);
        // Both UIs are made up front; changeFilePath switches back to commonUI before each load.
        searchUI = (OComboBoxSearchUI) OComboBoxSearchUI.createUI(pathCombox);
        // Navigates only on the "clickGoButton" command while the model's go flag is set, which
        // the Enter key listener below also sets.
        pathCombox.addGoListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("clickGoButton")
                        && pathCombox.getVizModel().isClickGoButton()) {
                    String curInputvalue = pathCombox.getEditor().getItem().toString();
                    // The typed path must be known to the loader's item manager and be a
                    // directory, else a "path not found" alert shows.
                    FileItem item = dataLoader.getManager().findItemByPath(curInputvalue);
                    // 判断是否是文件,如果是则不跳转
                    if (item == null || item.isIsFile()) {
                        // Returns with the go flag still set; showGoPathFrame's OK handler clears
                        // it and gives focus back to the editor.
                        showGoPathFrame(adapter.getGlobalString("Widget_File_PathNoFound"));
                        return;
                    }
                    // 判断当前路径和输入的路径是否一样
                    if (!curInputvalue.equals(getCurPath())) {
                        // Re-entering the current path only clears the go flag and reloads
                        // nothing.
                        changeFilePath(curInputvalue, item);
                    }
                    // 更改状态
                    pathCombox.getVizModel().setClickGoButton(false);
                }

            }
        });

        // Custom editor that tracks focus so text typed but never confirmed is thrown away when
        // focus leaves.
        BasicComboBoxEditor editor = new BasicComboBoxEditor() {

            @Override
            public void focusGained(FocusEvent e) {
                pathCombox.getVizModel().setIsFocus(true);
                isClickOtherComp = false;
                // Snapshot of the path shown when editing starts; focusLost compares against it.
                pathBeforeChange = pathCombox.getSelectedItem().toString();
                pathCombox.repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                pathCombox.getVizModel().setIsFocus(false);
                String curInputvalue = pathCombox.getEditor().getItem().toString();

                // Whether the text was edited or not, leaving the editor without Go or Enter
                // resets the selection to the current path whenever the two differ;
                // isClickOtherComp tells the item listener that this reset is not a navigation
                // request.
                if (curInputvalue.equals(pathBeforeChange)) {
                    // 如果两次相同并且与当前路径不一致 则重新选择当前路径
                    if (!curInputvalue.equals(getCurPath()) && !pathCombox.getVizModel().isClickGoButton()) {
                        isClickOtherComp = true;
                        pathCombox.setSelectedItem(getCurPath());
                    }
                } else {
                    // 不一致则跳到当前的路径
                    if (!pathCombox.getVizModel().isClickGoButton()) {
                        isClickOtherComp = true;
                        pathCombox.setSelectedItem(getCurPath());
                    }
                }
            }
        };

        // Enter only raises the go flag; the navigation itself runs in the Go listener registered
        // above.
        editor.getEditorComponent().addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
                // nothing todo
            }

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    pathCombox.getVizModel().setClickGoButton(true);
                }

            }

            public void keyReleased(KeyEvent e) {
                // nothing todo
            }
        });
        pathCombox.setEditor(editor);
        // The editor also serves as the focus listener of its own text component, which is how
        // focusGained and focusLost above get called.
        pathCombox.getEditor().getEditorComponent().addFocusListener(editor);
        // Null layout; calParameters sets its bounds, and changeFilePath later installs the layout
        // manager of commonUI.
        pathCombox.setLayout(null);
        pathCombox.setOpaque(false);
        pathCombox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Each change fires a DESELECTED event for the old item, which is ignored; only
                // the SELECTED event counts.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                // A programmatic add or remove made by this class consumes the flag here and does
                // not navigate.
                if (changeType != PathChangeType.select) {
                    changeType = PathChangeType.select;
                    return;
                }
                String path = e.getItem().toString();
                // Navigation happens only when the user picked from the popup and the path has a
                // remembered FileItem.
                if (pathCombox.getVizModel().isClickPop() && historyMap.containsKey(path)) {
                    changeFilePath(path, historyMap.get(path));
                } else if (isClickOtherComp) {
                    // 切换回原先的path
                    isClickOtherComp = false;
                    // Puts back the current path after a focus-loss reset and clears
                    // isClickOtherComp so that reset is not handled twice.
                    pathCombox.setSelectedItem(getCurPath());
                }

                // 重置状态
                pathCombox.getVizModel().setClickPop(false);
            }
        });

        // Seeds the items from the copied global history, newest first; the item listener does not
        // navigate here because the popup flag is not set.
        for (String path : historyList) {
            pathCombox.addItem(path);
        }

    }

    /**
     * 主界面右侧采用tablePane，根据选择展示tableview和iconview
     */
    public void initTable() {
        //将type类型传递到loader中
        dataLoader = new LocalWindowDataLoader();
        // Loader events drive the search UI: "searchData" appends each new batch of hits,
        // "searchEnd" restores the views, "searchPercent" moves the progress bar.
        dataLoader.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("searchData")) {
                    // Batches arriving after a search was stopped, or empty batches, are dropped
                    // so they cannot mix with a freshly loaded directory.
                    if (dataLoader.isStopSearch() || getDataLoader().getSearchData() == null || getDataLoader().getSearchData().isEmpty()) {
                        return;
                    }
                    // Adds to the list rather than replacing it, so results build up as the search
                    // proceeds.
                    tablePane.addFileList(getDataLoader().getSearchData());
                } else if (evt.getPropertyName().equals("searchEnd")) {
                    if (dataLoader.isSearchEnd()) {
                        tablePane.setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        // When the search ends, the tables of the detail and icon views are
                        // enabled again, along with the view switch button below.
                        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
                            IListView view = getTablePane().getViewList().get(i);
                            if (view instanceof TableView) {
                                TableView tableView = (TableView) view;
                                tableView.getTable().setEnabled(true);
                                
                            } else if (view instanceof IconView) {
                                IconView iconView = (IconView) view;
                                iconView.getTable().setEnabled(true);
                            }
                        }
                        viewButton.setEnabled(true);
                        // A "no file found" message is only shown for a search that ran to the end
                        // with no hits, not for one that was stopped.
                        if (!dataLoader.isStopSearch() && tablePane.getModel().getDataList().isEmpty()) {
                            tablePane.getModel().setShowMsg(adapter.getGlobalString("Widget_File_QueryNoFile"));
                            tablePane.revalidate();
                            tablePane.repaint();
                        }
                    }
                } else if (evt.getPropertyName().equals("searchPercent")) {
                    progressBar.setProgress(dataLoader.getSearchPercent());
                    progressBar.revalidate();
                    progressBar.repaint();
                }

            }
        });
        // The file type filter reaches the loader here and again through setType.
        dataLoader.setType(type);

        FileListPaneModel model = new FileListPaneModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        // With SPACING 8, the header gets 8*3/2 = 12 pixels of spacing and 16 pixels of text
        // spacing.
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        model.setTableHeaderCellRenderer(headerRender);

        // 0：详细视图，12：大图标视图，11：中图标视图
        FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
        detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(IListView.ListView_table, detailCellRender);
        
        FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
        fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(IListView.ListView_icon_big, fileBigIconSimpleRenderer);
        
        FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
        fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(IListView.ListView_icon_middle, fileMiddleSimpleRenderer);

        // The pane reads its cell renderers from this model by view key; cleanTableData later
        // replaces them in the same map.
        tablePane = new OFileListPane(model);
        tablePane.setShowFunctionIcon(false);
        // Single or multiple selection; it must be set again after every
        // closeListPane/openListPane cycle.
        tablePane.setMultiChoose(multipleChoice);
    }

    /**
     * 针对窗口大小进行调整布局，在渲染画面中调用
     */
    public void calParameters() {

        // Runs from LayoutHandler on every layout; all bounds come from the stored work-area size
        // and global base sizes, because the address bar and bottom panel use null layouts.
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
        //导航栏
        addressBar.setBounds(0, 0, width, aHeight);
        addressBar.setSize(new Dimension(width, aHeight));
        addressBar.setPreferredSize(new Dimension(width, aHeight));
        // Square toolbar buttons; with TOOLBAR_HEIGHT 40 and SPACING 8, each button is 40 - 16 + 1
        // = 25 wide and spaced 33 apart from the left margin.
        int btnWidth = aHeight - 2 * space + 1;
        int btnHeight = btnWidth;
        tbnHome.setBounds(margin, 1, btnWidth, aHeight - 2);
        // Action commands are set here, on every layout; LocalWindowButtonControl dispatches on
        // "home", "back", "forward" and "higher".
        tbnHome.setActionCommand("home");

        tbnBack.setBounds(margin + (btnWidth + space), 1, btnWidth, aHeight - 2);
        tbnBack.setActionCommand("back");

        tbnForward.setBounds(margin + (btnWidth + space) * 2, 1, btnWidth, aHeight - 2);
        tbnForward.setActionCommand("forward");
        tbnHigher.setBounds(margin + (btnWidth + space) * 3, 1, btnWidth, aHeight - 2);
        tbnHigher.setActionCommand("higher");
        if (isHasSearchBox) {
            // The progress bar starts where the path box starts but is btnWidth narrower, so it
            // covers the path box except its right end while a search runs.
            progressBar.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4 - btnWidth, btnHeight);
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4, btnHeight);
        } else {

            // Without the search box, the path box stretches to one spacing left of the view
            // button.
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - space - margin - (btnWidth + space) * 4, btnHeight);
        }
        queryField.setSize(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
        queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight));
        // The search field sits right of the path box and just left of the view button;
        // getMinWidth()/4*2 rounds down, e.g. 90 gives 22*2 = 44.
        queryField.setBounds(width - viewButton.getMinWidth() / 4 * 2 - space - adapter.getGlobalBaseSize("SEARCH_COMP"), (aHeight - btnHeight) / 2, adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
        viewButton.setPreferredSize(new Dimension(viewButton.getMinWidth() / 4 * 2, aHeight - 2));
        viewButton.setBounds(width - viewButton.getMinWidth() / 4 * 2, 1, viewButton.getMinWidth() / 4 * 2, aHeight - 2);
        line.setPreferredSize(new Dimension(width, 1));
        downLine.setPreferredSize(new Dimension(width, 1));

        //控件起始高度和加上原本OTextField的高度
        int fileTextFiled_x = strW + x_margin + comp_margin;
        // When the file name field is hidden its row counts as zero height, so the buttons and
        // bottom panel move up.
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        if (!fileTextField.isVisible()) {
            fileTextFiled_height = 0;
        }
        int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // With Y_MARGIN 10 and COMP_HEIGHT 28, buttons start at 10*2 + 28 = 48, and the bottom
        // panel is 3*10 + button height + 28 tall.
        int btn_y = y_margin * 2 + fileTextFiled_height;
        // OK sits one button width plus COMPONENT_MARGIN left of Cancel, which is right-aligned at
        // X_MARGIN.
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
        // The check box shares the button row and lines up with the file name field's left edge,
        // shifted 4 pixels left and made 4 pixels wider than the text height.
        checkBox.setBounds(fileTextFiled_x - 4, btn_y + (btnH - strH) / 2, strH + 4, strH);
        //获取字段的大小，调节checkstring的位置
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), getCheckBoxString());
        // The check box caption is measured in the description font so its label fits the text
        // exactly.
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
        // The tip text can use the width up to the OK button, less the margins.
        int tipStrW = btn_x - comp_margin - x_margin;
        // The tip text area spans the bottom panel below the file name row, less one Y margin and
        // one spacing.
        int tipStrH = bottom_height - fileTextFiled_height - y_margin - space;

        String[] tips = null;
        String tipTextString = "";
        // tipText must be non-null here; a "<->" separator splits it into a heading paragraph and
        // a body, as built by setTipText with isAdd.
        if (tipText.contains("<->")) {
            tips = tipText.split("<->");
            if (tips.length > 1 && tips[0] != null && tips[1] != null) {
                // For "A<->B", A stays whole in an HTML paragraph and only B is cut to fit; any
                // parts after the second are dropped.
                tipTextString = "<html><p>" + tips[0] + "</p>" + OPaintTool.cutShowText(tips[1], tipStrW, tipStrH - adapter.getStringH(tipString.getFont()), tipString.getFontMetrics(tipString.getFont()));
            }
        } else {
            // Without a separator the whole tip is cut to fit the area, reserving one line height.
            tipTextString = OPaintTool.cutShowText(tipText, tipStrW, tipStrH - adapter.getStringH(tipString.getFont()), tipString.getFontMetrics(tipString.getFont()));
        }
        tipString.setText(tipTextString);
        tipString.setBounds(x_margin + comp_margin, y_margin + fileTextFiled_height, tipStrW, tipStrH);

        //中间分为树和列表两块
        int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");
        int table_width = width - treePane_width;
        // The tree and list share the height left after the toolbar and bottom panel; the list
        // takes the width not used by the tree.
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

    private void initTableColumn() {
        // Seeds the detail view widths: a 260-pixel first column and three 50-pixel columns.
        tableColumnWidth.clear();
        tableColumnWidth.add(260);
        tableColumnWidth.add(50);
        tableColumnWidth.add(50);
        tableColumnWidth.add(50);
        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
            IListView view = getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                tableView.getTable().setLayout(null);
                int colCount = tableView.getTable().getColumnCount();
                // The widths are applied only when the table has exactly as many columns as the
                // list holds, which is four here.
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
     * Puts back the widths saved by cleanTableData after the list pane is reopened, under the same
     * column count check.
     */
    public void resetTableColumn() {
        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
            IListView view = getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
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
     * 对组件进行组件布局
     */
    private void addComponents() {
        //中间区域采用borderLayout布局，上下中东西实现
        //上部区域进行导航栏等的设置，中部应该分开为树和列表
        //下部指定文件名与按钮
        FlowLayout addressBarLayOutManager = new FlowLayout(FlowLayout.LEFT);
        // Null layout: the children added below get their bounds only from calParameters and
        // calSearchBox.
        addressBar.setLayout(null);
        addressBar.add(tbnHome);
        addressBar.add(tbnBack);
        addressBar.add(tbnForward);
        addressBar.add(tbnHigher);
        addressBar.add(pathCombox);
        // The search field and progress bar are added only when asked for; setIsHasSearchBox can
        // add or remove them later.
        if (isHasSearchBox) {
            addressBar.add(queryField);
            addressBar.add(progressBar);
        }
        // The view button is always added last; setIsHasSearchBox removes and re-adds it so it
        // stays last.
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
        workPane.add(getTablePane(), BorderLayout.CENTER); //there must be table and icon pane

        JPanel realWorkPane = new JPanel();
        realWorkPane.setOpaque(false);
        // LayoutHandler sizes workPane to the whole frame area and reruns the pixel layout on each
        // resize.
        realWorkPane.setLayout(new LayoutHandler());
        realWorkPane.add(workPane);
        this.setWorkPane(realWorkPane);
    }

    /**
     * 进行bottom组件的初始化设置
     */
    public void initBottomPane() {
        // Null layout: every child here is placed by calParameters or setCheckBoxString.
        bottom = new JPanel();
        bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        bottom.setLayout(null);
        bottom.add(label);
        bottom.add(fileTextField);
        //区分checkbox控件
        bottom.add(checkBox);
        checkString = new JLabel();
        checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        // A null caption falls back to the localized default check box text.
        if (checkBoxString == null) {
            //未指定时使用默认文字
            checkBoxString = adapter.getGlobalString("Widget_File_CheckBox");
        }
        checkString.setText(checkBoxString);
        bottom.add(checkString);
        //设置提示文字
        tipString = new JLabel();
        tipString.setVerticalTextPosition(JLabel.CENTER);
        tipString.setHorizontalTextPosition(JLabel.CENTER);
        tipString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        // The default tip is loaded here; setTipText may replace it or add to it later.
        tipText = adapter.getGlobalString("Widget_File_TipString");
        bottom.add(tipString);
        //控制多选标识
        ishasTip = true;
        // The tip shows only with multiple choice and no check box; setMultipleChoice and
        // setIsHasCheckBox apply the same rule.
        if (!multipleChoice) {
            ishasTip = false;
        }
        //check和tip冲突
        if (isHasCheckBox) {
            checkBox.setVisible(true);
            checkString.setVisible(true);
            ishasTip = false;
        } else {
            checkBox.setVisible(false);
            checkString.setVisible(false);
        }
        // Visibility is set once from the combined flags, after the check box rule has had its
        // say.
        tipString.setVisible(ishasTip);
        //设置完成加入确定和取消按钮
        bottom.add(btnOK);
        bottom.add(btnCancel);

    }

    private void initControllers() {

        // One controller handles list view changes, list model events, keys on the list, and tree
        // events, all acting on this window.
        LocalFileController control = new LocalFileController(this);
        tablePane.addIsListViewListener(control);
        tablePane.addFileListPaneModelListener(control);
        tablePane.addKeyListener(control);
        fileTreePane.addFileTreePaneListener(control);

        // Toolbar navigation, the search field and the view switch go to a second controller; only
        // OK and Cancel are handled by actionPerformed.
        LocalWindowButtonControl buttonControl = new LocalWindowButtonControl(this);
        tbnBack.addActionListener(buttonControl);
        tbnForward.addActionListener(buttonControl);
        tbnHome.addActionListener(buttonControl);
        tbnHigher.addActionListener(buttonControl);
        queryField.addOTextFieldListener(buttonControl);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        viewButton.addAcionListener(buttonControl);
        // When the frame is shown, focus goes to the list so keyboard handling works at once.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (e.getComponent() instanceof OLocalSelectFilesWindow) {
                    OLocalSelectFilesWindow window = (OLocalSelectFilesWindow) (e.getComponent());
                    window.getTablePane().tableRequestFocus();
                }
            }
        });
    }

    public void changeFilePath(String path, FileItem item) {
        // Default navigation: records a new travel entry and shows an alert on failure.
        changeFilePath(path, item, true, true);
    }

    /**
     * 转到路径中显示文件表格的方法
     *
     * @param path 新的路径
     * @param item 路径对应的文件项
     *
     */
    public void changeFilePath(String path, FileItem item, boolean newOpen, boolean showErr) {
        // item must not be null, since its data source is read first.
        DataSource dataSource = item.getSource();
        //记录
        selectedFiles.clear();
        // Any running search is stopped so its late result batches are dropped by the searchData
        // handler.
        if (!dataLoader.isStopSearch()) {
            dataLoader.setStopSearch(true);
        }
        // The path box goes back to the normal UI before each load.
        pathCombox.setUI(commonUI);
        pathCombox.setLayout(commonUI.getLayoutManager());
        pathCombox.setOpaque(false);
        // The waiting indicator stays up while loadPage runs synchronously and is hidden on both
        // the success and failure paths.
        tablePane.getWaiting().setVisible(true);
        // A path containing "::" is shown as the literal label 计算机 plus whatever follows its last
        // "}".
        if (path != null && path.contains("::")) {
            path = "计算机" + path.substring(path.lastIndexOf("}") + 1, path.length());
        }

        // The loader gets the path, its data source and the FileItem in a raw map under fixed
        // keys.
        Map dataMap = new HashMap();
        dataMap.put("path", path);
        dataMap.put("datasource", dataSource);
        dataMap.put("fileitem", item);
        try {
            dataLoader.loadPage(dataMap, null);
        } catch (Exception e) {
            // On a load failure nothing below runs: the table, travel list and history keep their
            // old state apart from dropping the failing path.
            tablePane.getWaiting().setVisible(false);
            // A "PhoneFileLoadFailed" message alerts and resets the whole window; any other
            // failure alerts only when showErr is set, choosing "not found" or "load failed" by
            // whether the path exists.
            if (e.getMessage() != null && e.getMessage().equals("PhoneFileLoadFailed")) {
                showAlertFrame(adapter.getGlobalString("Widget_FileList_FileAlert"));
                reInit();
            } else if (showErr) {
                if (!new File(path).exists()) {
                    showAlertFrame(adapter.getGlobalString("Widget_FileList_NotFound"));
                } else {
                    showAlertFrame(adapter.getGlobalString("Widget_FileList_GetFileFailedAlert"));
                }
            }
            log.info("loading files failed！path = " + path);
            log.error(OriLog.logStack(e));
            // The failing path leaves the global and local history, the combo box and the travel
            // list, so it cannot be picked again.
            removeErrorPath(path);
            return;
        }
        // The pane is rebuilt before the new data goes in; false gives normal row heights and
        // renderers without search state.
        cleanTableData(false);
        //添加数据
        tablePane.addFileList(dataLoader.getData());

        tablePane.getWaiting().setVisible(false);
        if (path != null) {
            // Back and forward pass newOpen false, so they move within travelList without cutting
            // off later entries.
            if (newOpen) {
                addTravelRecord(path, item);
            }
            // History is updated before the path is selected; handleHistoryRecords leaves
            // changeType at add, so the item listener ignores the selection that follows.
            handleHistoryRecords(path, item);
            pathCombox.setSelectedItem(path);
            setStates();
            // Called after the selection so the OK state reflects the directory just entered.
            btnOKIsEnable(path);
        }
    }

    /**
     * Drops a path that failed to load from every history store and from the travel list, keeping
     * the cursor on a sensible entry.
     */
    private void removeErrorPath(String path) {
        //导航栏中path移除对应项，historyMap和histroyList移除对应项
        globalHistoryMap.remove(path);
        globalHistoryList.remove(path);
        historyMap.remove(path);
        historyList.remove(path);
        // Marks the combo box removal as programmatic so the item listener does not navigate.
        changeType = PathChangeType.remove;
        pathCombox.removeItem(path);
        //访问记录中移除
        Map<String, Object> curPath = travelList.get(travelCursor);
        int oldCursor = travelCursor;
        int removedBefore = 0;
        int index = 0;
        // Removes every travel record with this path, counting those before the old cursor.
        Iterator<Map<String, Object>> it = travelList.iterator();
        while (it.hasNext()) {
            Map<String, Object> map = it.next();
            if (map.get("path").equals(path)) {
                it.remove();
                if (index < oldCursor) {
                    removedBefore++;
                }
            }
            index++;
        }
        // If the current record survived, the cursor follows it: for [A,B,C,D] at D with B
        // removed, it ends at index 2.
        travelCursor = travelList.indexOf(curPath);
        if (travelCursor < 0 && !travelList.isEmpty()) {
            // If the current record was removed, the cursor moves to the entry before it: for
            // [A,B,C] at C with C removed, min(2-0-1, 1) gives 1, which is B.
            travelCursor = Math.max(0, Math.min(oldCursor - removedBefore - 1, travelList.size() - 1));
        }
        //重置文件树
        fileTreePane.reSetFileTree();
    }

    /**
     * 显示提示窗口并锁定当前窗口
     *
     * @param alertText
     */
    public void showAlertFrame(final String alertText) {

        // The alert opens in the same display mode as this window and locks this window until it
        // is closed.
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), getFrameClass(), alertText);
        alertFrame.setShowInWindow(isShowInWindow());
        alertFrame.open();
        alertFrame.lockFrame(this);

    }

    public void showGoPathFrame(final String alertText) {

        // Alert for a bad Go target; its OK clears the pending go flag and puts focus back in the
        // path editor so the user can retype.
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), getFrameClass(), alertText) {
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

    public void reInit() {
        // Full reset after a load failure: rebuild the tree, clear the path items, load the
        // default path, then start a fresh item manager.
        fileTreePane.reSetFileTree();
        // With the items cleared, naviToDefaultPath finds no history and falls back to the file
        // system root.
        pathCombox.removeAllItems();
        naviToDefaultPath();
        dataLoader.setManager(new FileItemManager());
        repaint();
    }

    public void cleanTableData(boolean searchState) {
        //清除表格的信息并重建渲染器
        int rowhight = 0;
        // Rows are 50 pixels normally and 70 in search state.
        if (!searchState) {
            rowhight = 50;
        } else {
            rowhight = 70;
        }
        // Before the pane is torn down, the detail table's current column widths are saved so
        // resizes survive the rebuild.
        for(int i=0;i<getTablePane().getViewList().size();i++){
        IListView view = getTablePane().getViewList().get(i);
       
        if(view instanceof TableView){
            TableView tableView = (TableView)view;
            tableView.getTable().setRowHeight(rowhight);
            int colCount = tableView.getTable().getColumnCount();
            // Saving happens only when the saved list and the table have the same column count;
            // otherwise the old list is kept as it is.
            if(tableColumnWidth.size() == colCount){
                tableColumnWidth.clear();
                for(int j = 0;j<colCount;j++){
                        TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                        tableColumnWidth.add(col.getPreferredWidth());
                     }
            }
        }
        }
        // The view type is read before closeListPane, since the reopened pane is forced back to
        // the table view.
        lastViewType = tablePane.getCurrentViewType();
        tablePane.closeListPane();
        FileListPaneModel model = tablePane.getModel();
        // Clears any "no file found" message left by an earlier search.
        model.setShowMsg("");

        // New renderers for all three view keys get the search state and the current query
        // keywords from getQueryCondition.
        FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
        detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        detailCellRender.setSearchState(searchState);
        detailCellRender.setKeys(getQueryCondition());
        detailCellRender.setShowMsg("");
        model.getCellRendererMap().put(IListView.ListView_table, detailCellRender);
        FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
        fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileBigIconSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileBigIconSimpleRenderer.setSearchState(searchState);
        fileBigIconSimpleRenderer.setKeys(getQueryCondition());
        fileBigIconSimpleRenderer.setShowMsg("");
        model.getCellRendererMap().put(IListView.ListView_icon_big, fileBigIconSimpleRenderer);
        FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
        fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileMiddleSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileMiddleSimpleRenderer.setSearchState(searchState);
        fileMiddleSimpleRenderer.setKeys(getQueryCondition());
        fileMiddleSimpleRenderer.setShowMsg("");
        model.getCellRendererMap().put(IListView.ListView_icon_middle, fileMiddleSimpleRenderer);
        
        // Every rebuild reopens in the detail table view, ungrouped and sorted descending.
        model.setCurrentViewType(IListView.ListView_table);
        model.setViewGroupType(IListView.GROUP_NONE);
        model.setSortType(IListView.SORT_DESCENDING);

        // The selection mode and function icon flag are set again after reopening, then the saved
        // widths go back.
        tablePane.openListPane();
        tablePane.setMultiChoose(multipleChoice);
        tablePane.setShowFunctionIcon(false);
        resetTableColumn();
    }

    public LocalWindowDataLoader getDataLoader() {
        return dataLoader;
    }

    /**
     * 进行浏览记录的添加，浏览记录用于前进和后退功能。
     *
     * @param path 要修改的内容
     */
    public void addTravelRecord(String path, FileItem item) {
        // 点击页面链接时，将travelCursor右侧内容移除
        if (travelCursor >= 0 && travelCursor < travelList.size() - 1) {
            // Entering a new path after going back drops the forward history: [A,B,C] with cursor
            // 0 plus D gives [A,D].
            travelList = new ArrayList(travelList.subList(0, travelCursor + 1));
        }
        // Each record is a new map under the keys "path" and "fileitem", which getCurPath,
        // doHigher and removeErrorPath read.
        record = new HashMap<String, Object>();
        record.put("path", path);
        record.put("fileitem", item);
        travelList.add(record);
        // The cursor always ends on the record just added.
        travelCursor = travelList.size() - 1;

    }

    /**
     * 历史路径记录
     */
    public void handleHistoryRecords(String newPath, FileItem item) {
        // Looks for the new path among the combo items; the first match is the one removed.
        int count = pathCombox.getItemCount();
        boolean isIn = false;
        int cursor = -1;
        for (int i = 0; i < count; i++) {
            String path = pathCombox.getItemAt(i).toString();
            if (newPath.equals(path)) {
                isIn = true;
                cursor = i;
                break;
            }
        }
        //如果已经有了该记录，因为始终将最新记录添加到0位，那么将0位的该记录移除
        //并将其余历史向前移动，最后加入该记录
        if (isIn) {
            // An existing entry is removed so it can be re-inserted at the top; the flag keeps the
            // item listener from navigating.
            changeType = PathChangeType.remove;
            pathCombox.removeItemAt(cursor);
            historyMap.remove(newPath);

        }
        // The newest path always goes to index 0 of the combo box, historyMap and historyList.
        changeType = PathChangeType.add;
        pathCombox.insertItemAt(newPath, 0);
        historyMap.put(newPath, item);
        // Removing first keeps historyList free of duplicates of this path.
        historyList.remove(newPath);
        historyList.add(0, newPath);
        Set set = historyMap.keySet();
        Object[] keys = set.toArray();
        String key = "";
        // Trims history past maxPathRecordCount by removing the entries at the end.
        if (pathCombox.getItemCount() > maxPathRecordCount) {
            // The update step leaves i unchanged, so each pass removes the item at index
            // maxPathRecordCount until the count drops back to the limit; 11 items become 10 after
            // one pass.
            for (int i = maxPathRecordCount; i < pathCombox.getItemCount(); i--, i++) {
                key = pathCombox.getItemAt(i).toString();
                pathCombox.removeItemAt(i);
                historyMap.remove(key);
                historyList.remove(key);
            }
        }
    }

    /**
     * 判断路径的父目录是否为当前工作目录
     *
     * @param path
     * @return
     */
    public boolean checkSystemRoot(String path) {
        // Builds the File through FileSystemView so shell paths resolve the same way the tree
        // does.
        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null) {
            return false;
        }
        // True only when the parent's absolute path equals the process working directory; a path
        // with no parent gives false.
        if (pFile.getAbsoluteFile().getAbsolutePath().equals(System.getProperty("user.dir"))) {
            return true;
        }
        return false;
    }

    public boolean isRoot() {
        // Root check on the shown path: either the system's display name for the computer or the
        // literal root label.
        String path = pathCombox.getSelectedItem().toString();
        return path.equals(getComputerName()) || path.equals("计算机");
    }

    public String getComputerName() {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        // The computer's display name is taken from the first child of the first file system root.
        return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);
    }

    /**
     * 在进入每个新目录时会调用此方法，调整按钮状态
     */
    public void setStates() {
        // With zero or one record, back and forward are both disabled.
        if (travelList.size() <= 1) {
            tbnBack.setEnabled(false);
            tbnForward.setEnabled(false);
        } else {
            // Back works unless the cursor is at the first record; forward works unless it is at
            // the last.
            tbnBack.setEnabled(travelCursor != 0);
            tbnForward.setEnabled(travelCursor != travelList.size() - 1);
        }
        // Up is disabled only at the computer-name root.
        tbnHigher.setEnabled(!pathCombox.getSelectedItem().toString().equals(getComputerName()));
    }

    /**
     * 返回到上一个
     */
    public void doBack() {
        // The cursor moves before loading, and changeFilePath runs with newOpen false so the list
        // is not cut; callers must make sure travelCursor is above 0.
        record = travelList.get(--travelCursor);
        changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false, true);
    }

    /**
     * 前进到下一个
     */
    public void doForward() {
        // Mirror of doBack; the forward button is only enabled while the cursor is below the last
        // index.
        record = travelList.get(++travelCursor);
        changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false, true);
    }

    public String getCurPath() {
        // Path of the record under the cursor, so travelCursor must not be -1.
        return (String) travelList.get(travelCursor).get("path");
    }

    /**
     * 返回上级目录
     */
    public void doHigher() {
        try {
            FileItem parent = null;
            String curPath = getCurPath();
            // historyMap must hold the current path, or the resulting exception reaches the outer
            // catch and shows the "go higher failed" alert.
            if (historyMap.get(curPath).getSource().equals(DataSource.System)) {
                FileItem item = null;
                // Scans the whole travel list, so the last record with the current path supplies
                // the FileItem.
                Iterator<Map<String, Object>> it = travelList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> map = it.next();
                    if (map.get("path").toString().equals(curPath)) {
                        item = (FileItem) map.get("fileitem");
                    }
                }
                // For system sources a failed parent lookup is left to the outer catch.
                parent = dataLoader.getManager().getParent(item);
                changeFilePath(parent.getPath(), parent);

            } else {
                FileItem item = null;
                Iterator<Map<String, Object>> it = travelList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> map = it.next();
                    if (map.get("path").toString().equals(curPath)) {
                        item = (FileItem) map.get("fileitem");
                    }
                }
                // For other sources a failed parent lookup alerts and resets the window, and
                // parent stays null so nothing is loaded.
                try {
                    parent = dataLoader.getManager().getParent(item);
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                    showAlertFrame(adapter.getGlobalString("Widget_FileList_FileAlert"));
                    reInit();
                }
                if (parent != null) {
                    changeFilePath(parent.getPath(), parent);
                }
            }
        } catch (Exception e) {
            // Any other failure while going up is reported and logged; the current directory stays
            // shown.
            showAlertFrame(adapter.getGlobalString("Widget_FileList_GoHigherFailedAlert"));
            log.error(OriLog.logStack(e));
        }
    }

    public OComboBox getPathCombox() {
        return pathCombox;
    }

    public void setPathCombox(OComboBox pathCombox) {
        this.pathCombox = pathCombox;
    }

    public void saveHistoryRecords() {
        List<String> record = new ArrayList();
        for (int i = 0; i < pathCombox.getItemCount(); i++) {
            record.add(pathCombox.getItemAt(i).toString());
        }
        // Writes the combo items, newest first, to the record store under the key "local".
        ImExportTool.writeRecordsToFile(record, "local");
    }

    private void loadHistoryRecords() {
        List<String> record = ImExportTool.readRecordsToFile("local");
        // Read-back items are appended with changeType at add, so the item listener treats the
        // first selection event as programmatic.
        changeType = PathChangeType.add;
        for (int i = 0; i < record.size(); i++) {
            pathCombox.addItem(record.get(i));
        }
    }

    /**
     * 恢复到默认路径：优先进入历史记录中的第一个路径，否则进入计算机根目录
     */
    public void naviToDefaultPath() {
        //恢复到默认路径
        FileItem item = null;
        // Prefers the newest history entry and loads it with showErr off, so a failure gives no
        // alert.
        if (pathCombox.getItemCount() >= 1) {
            item = historyMap.get(pathCombox.getItemAt(0).toString());
            // If that entry has no FileItem in historyMap, changeFilePath throws on the null item,
            // and the empty catch lets the root load instead.
            try {
                changeFilePath(pathCombox.getItemAt(0).toString(), item, true, false);
                return;
            } catch (Exception e){

            }
        }
        // Fallback: a FileItem built for the first file system root with the system data source.
        item = new FileItem();
        item.setPath(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath());
        item.setSource(DataSource.System);
        changeFilePath(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath(), item);
    }

    public OLocalFileTreePane getFileTreePane() {
        return fileTreePane;
    }

    public void setFileTreePane(OLocalFileTreePane fileTreePane) {
        this.fileTreePane = fileTreePane;
    }

    public OCheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(OCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public OButtonEx getBtnOK() {
        return btnOK;
    }

    public void setBtnOK(OButtonEx btnOK) {
        this.btnOK = btnOK;
    }

    public boolean isIsInputFileName() {
        return isInputFileName;
    }

    public void setIsInputFileName(boolean isInputFileName) {
        this.isInputFileName = isInputFileName;
        // Turning the file name box on also switches the choice type to PATH.
        if (isInputFileName) {
            setChooseDataType(ChooseDataType.PATH);
        }

    }

    public void setChooseDataType(ChooseDataType chooseDataType) {
        this.chooseDataType = chooseDataType;
        // Only PATH enables OK right away; FILE alone gets the search box.
        if (chooseDataType.equals(ChooseDataType.PATH)) {
            btnOK.setEnabled(true);
        } else {
            btnOK.setEnabled(false);
        }
        if (chooseDataType.equals(ChooseDataType.FILE)) {
            setIsHasSearchBox(true);
        } else {
            setIsHasSearchBox(false);
        }
    }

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
        tablePane.setMultiChoose(multipleChoice);
        // Tip visibility follows the same rule as initBottomPane: multiple choice and no check
        // box.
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
        // Never returns null; a null set through setSelectedFiles is replaced by a new empty list.
        if(selectedFiles == null){
            selectedFiles = new ArrayList<>();
        }
        return selectedFiles;
    }

    public void setSelectedFiles(List<FileItem> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public boolean isIsHasSearchBox() {
        return isHasSearchBox;
    }

    public void setIsHasSearchBox(boolean isHasSearchBox) {
        this.isHasSearchBox = isHasSearchBox;
        // The view button is removed and added back after the search parts so it stays the last
        // child.
        if (isHasSearchBox) {
            addressBar.remove(viewButton);
            addressBar.add(queryField);
            addressBar.add(progressBar);
            addressBar.add(viewButton);
        } else {
            addressBar.remove(queryField);
            addressBar.remove(progressBar);
        }
        // Moves the path box right away; the next full layout places the search field and progress
        // bar.
        calSearchBox();
    }

    private void calSearchBox() {
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int space = adapter.getGlobalBaseSize("SPACING");
        int btnWidth = aHeight - 2 * space + 1;
        int margin = adapter.getGlobalBaseSize("TASKBAR_MARGIN");
        // Same path box bounds as calParameters, but using widthWorkPane from the last layout
        // pass.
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
        this.isHasCheckBox = isHasCheckBox;
        // A visible check box always hides the tip; hiding it brings the tip back only under
        // multiple choice.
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
        this.windowListeners = windowListeners;
    }

    /**
     * Completion listeners are notified only for COMPLETE events.
     */
    public void addWindowListener(OLocalSelectFilesWindowListener listener) {
        windowListeners.add(listener);
    }

    /**
     * Cancel listeners are notified only for CANCEL events.
     */
    public void addWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
        windowCancelListeners.add(listener);
    }

    public void removeWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
        windowCancelListeners.remove(listener);
    }

    public void notifyListeners(int eventType) {
        // The event's path is the combo box's selected text, and it also carries the check box
        // state.
        String firstpath = getPathCombox().getSelectedItem().toString();
        OLocalSelectFilesWindowEvent event = new OLocalSelectFilesWindowEvent(this, eventType, firstpath, checkBox.isSelected());
        //选择路径时不设置文件列表
        if (!chooseDataType.equals(ChooseDataType.PATH)) {
            // PATH events carry no file list; all other types get the current selection.
            event.setFiles(selectedFiles);
        }
        // Any event type other than COMPLETE or CANCEL reaches no listener.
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

    public void actionPerformed(ActionEvent e) {
        // Only the OK and Cancel buttons are registered with this listener, so the cast holds.
        OButtonEx btn = (OButtonEx) e.getSource();
        if (btn.getActionCommand().equals("go")) {
            try {
                // The window closes before listeners run.
                close();
                // close() has already merged the history and stopped any search by the time
                // listeners run; failures are logged, not rethrown.
                notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
            } catch (Exception ex) {
                Logger.getLogger(OLocalSelectFilesWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (btn.getActionCommand().equals("give up")) {
            try {
                // Closes the window, then notifies the cancel listeners.
                close();
                // The cancel event still carries the selected path, the check box state and,
                // unless the type is PATH, the file list.
                notifyListeners(OLocalSelectFilesWindowEvent.CANCEL);
            } catch (Exception ex) {
                Logger.getLogger(OLocalSelectFilesWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    @Override
    public void close() {
        // Beyond closing the frame, it merges this window's path history into the global history
        // and stops any running search.
        super.close();
        
        //将本窗口的历史记录合并到所有窗口共享的全局历史中
        if (!historyList.isEmpty()) {
            // Walks from oldest to newest, moving each path to the front: global [X,B] with local
            // [A,B] becomes [B,X], then [A,B,X].
            for(int i = historyList.size()-1; i >=0;i-- ){
                if(globalHistoryList.contains(historyList.get(i))){
                    globalHistoryList.remove(historyList.get(i));
                }
                globalHistoryList.add(0, historyList.get(i));
            }
            if (globalHistoryList.size() > maxPathRecordCount) {
                // The global list keeps only its first ten entries, the most recent ones.
                globalHistoryList = new ArrayList<String>(globalHistoryList.subList(0, 10));
            }
            globalHistoryMap.putAll(historyMap);
            // After the merge, map entries whose path fell out of the trimmed global list are
            // removed, so the map and list hold the same keys.
            Iterator<Map.Entry<String, FileItem>> it = globalHistoryMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String,FileItem> entry = it.next();
                if(!globalHistoryList.contains(entry.getKey())){
                    it.remove();
                }
            }
        }
        dataLoader.setStopSearch(true);
    }

    @Override
    public void doDefaultCloseAction() {
        // Thumbnail loading is stopped before the default close action runs.
        tablePane.getModel().stopLoadThumbnail();
        super.doDefaultCloseAction();
    }

    public void btnOKIsEnable(String path) {

        // At the literal root label, OK is disabled for every choice type.
        if (path.equals("计算机")) {
            btnOK.setEnabled(false);
            btnOK.repaint();
            return;
        }
        // Elsewhere only PATH enables OK here; for other types OK stays disabled on entering a
        // directory.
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
        this.btnOkName = btnOkName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        // Forwarded to the loader at once, so the next load or search uses the new type.
        dataLoader.setType(type);
    }

    public OFileListPane getTablePane() {
        return tablePane;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileTextField.setText(fileName);
        // A non-null file name turns on the file name box, which in turn makes the choice type
        // PATH.
        if (fileName != null) {
            setIsInputFileName(true);
        }
    }

    public String getCheckBoxString() {
        return checkBoxString;
    }

    public void setCheckBoxString(String checkBoxString) {
        this.checkBoxString = checkBoxString;
        checkString.setText(checkBoxString);
        int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
        int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));
        int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
        int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString);
        int fileTextFiled_x = strW + x_margin + comp_margin;
        // Repositions the caption with the same formula as calParameters, always counting the file
        // name row's height.
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
        int btn_y = y_margin * 2 + fileTextFiled_height;
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
        bottom.repaint();
    }

    public List<String> getQueryCondition() {
        String text = queryField.getText();
        List<String> keywords = new ArrayList<String>();
        // Splits on single spaces and drops empty parts, so "a  b" yields ["a", "b"].
        String[] keys = text.split(" ");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!key.isEmpty()) {
                keywords.add(key);
            }
        }
        return keywords;
    }

    public void setTipText(String text, boolean isAdd) {
        String old = tipText;
        // Adding joins with "<->", which calParameters splits again: "Tip" plus "More" gives
        // "Tip<->More".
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
        this.ishasTip = ishasTip;
        // Shows or hides the tip label directly, bypassing the check box and multiple choice rule.
        tipString.setVisible(this.ishasTip);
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
     * Layout for the frame's work area: it fills it with workPane and reruns the pixel layout of
     * all the null-layout panels.
     */
    public class LayoutHandler implements LayoutManager {

        public LayoutHandler() {
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // Minimum and preferred sizes are both a fixed 1000 by 700.
            return new Dimension(1000, 700);
        }

        public void layoutContainer(Container parent) {

            // Stores the area size that calParameters and calSearchBox read, so it must run before
            // them.
            widthWorkPane = parent.getWidth();
            heightWorkPane = parent.getHeight();
            workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
            calParameters();
            calSearchBox();
            // Revalidates and repaints the frame after the manual bounds change.
            revalidate();
            repaint();
        }
    }
}
