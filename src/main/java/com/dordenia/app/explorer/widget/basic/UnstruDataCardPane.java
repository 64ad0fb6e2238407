/*
 * Shows one unstructured attachment of an info item as a card and lets the user add, open or
 * remove it. The attachment is either a single file or an image group. setData, addFile and
 * addImages fill the format, path and size fields, and relayout then puts either the painted inner
 * card pane or the ImageGroupEditor in the centre. Clicks on the inner pane open popup menus that
 * pick a local or an OPipsSelectFilesWindow source. Background tasks then copy or load the chosen
 * files into temp locations and call addImages or addFile. getData builds the UnstruData to store
 * only when isModified reports a change, and close deletes the temp paths gathered in
 * tempFilepathList.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneTypeFilter;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.ImportFileUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OFileListTableFilter;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Listens to the mouse events of its own inner card pane (not of itself) and to the property
 * changes of the image group editor's inner editor.
 */
public class UnstruDataCardPane extends JPanel implements MouseListener, MouseMotionListener, PropertyChangeListener {
    protected Logger log = OriLog.getLogger(UnstruDataCardPane.class);
    /**
     * The painted card; it sits in the centre whenever the add tip or a single file is shown, and
     * is swapped out for imageGroupEditor when the format is the image group value.
     */
    private JPanel mainPane;//(创建)主界面
    private ImageGroupEditor imageGroupEditor;//(创建)图片组编辑器
    private String infoid;//(设置)信息ID
    private String filepath;//(设置)非结构数据路径
    private String filename;
    private String localtitle;//(设置)非结构数据名称
    /**
     * Drives relayout: empty shows the add tip, "imglist" shows the image group editor, and any
     * other value shows the single-file card.
     */
    private String fileformat;//(设置)非结构数据格式，单独处理“imglist”图片组
    private long filesize;//(刷新)文件大小（B）
    private String filetype;//(刷新)文件类型
    private Image filetypeIcon;//(刷新)文件小图标
    private File file;//关联的文件对象
    /**
     * Both rectangles are sized in setBounds from this panel's size and are used to hit-test the
     * mouse points reported by mainPane.
     */
    private Rectangle rectRemove;
    private Rectangle rectMain;
    /**
     * True while the card shows the add prompt; the mouse handlers only react to the clear button
     * while this is false.
     */
    private boolean showAddTip;//显示"添加文件"提示
    private String buttonAddText;//(设置)添加附件文案
    private Image addFileIcon;//(加载)
    private boolean addImage;//(设置)是否为图片组
    protected UIAdapterUtil uiAdapter;//（设置）UIAdapterUtil实例
    int border;//边框宽（创建）
    int corner;//圆角（创建）
    Color borderColor;//边框颜色（创建）
    Color bgColor;//背景颜色（创建）
    private Font basicFont;//（创建）
    private Font smallFont;//（创建）
    protected int compHeight;//组件高度
    protected int space;//通用间隔（创建）
    protected Color fgColor;//（创建）
    protected Color fgColorAddTip;//添加附件提示颜色（创建）
    private int clrButtonSize;//清除按钮尺寸大小(创建）
    /**
     * hover and press select which of the three clear-button colours the inner pane paints; press
     * wins over hover.
     */
    private boolean hover;//是否鼠标移动到清除按钮
    private boolean press;
    /**
     * Local change flag; isModified also asks the image group editor and any open file editor, so
     * clearing this alone does not make the card unmodified.
     */
    protected boolean dirty;//是否修改
    private OPopupMenu menuSelectFiletype;//(拼装)选择附件类型弹出菜单
    private OPopupMenu menuSelectChannelOfImage;//(拼装)选择图片来源弹出菜单
    private OPopupMenu menuSelectChannelOfFile;//(拼装)选择文件来源弹出菜单
    private int popMenuWidth;//(创建)弹出菜单宽度
    /**
     * popMenuX and popMenuY are written by the inner pane while it paints the add tip, so the
     * menus open beside the tip text; before the first such paint both are zero.
     */
    private int popMenuX;//(创建和设置)弹出菜单X
    private int popMenuY;//(创建和设置)弹出菜单Y
    private ActionListener infoSaveActionListener;//(获取)监听落地
    private Image deleteImg;
    /**
     * Temp files and directories created by loading or importing; close hands the whole list to
     * ImportFileUtil.deleteTempFile.
     */
    private List<String> tempFilepathList;//(添加)编辑和操作产生的临时文件和目录
    /**
     * Set while openFile's background load runs, so repeated clicks during a load are logged and
     * ignored.
     */
    private transient boolean loading;//正在加载
    /**
     * Read from the card data; it changes where the access check happens, at menu-item time
     * instead of before the first menu opens.
     */
    private boolean todoInfo;//是否Info
    public UnstruDataCardPane() {
        init();
    }
    private void init() {
        // Every size, colour and font below comes from UIAdapterUtil keys, so the card's look is
        // set by the adapter's global and local tables.
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        border = uiAdapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        corner = uiAdapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderColor = uiAdapter.getGlobalColor("DEEP_BLUE");
        bgColor = uiAdapter.getGlobalColor("WHITE");
        fgColor = uiAdapter.getGlobalColor("BLACK");
        fgColorAddTip = uiAdapter.getGlobalColor("TEXT_TIP_COLOR");
        basicFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
        smallFont = uiAdapter.getGlobalFont("SMALL_FONT");
        clrButtonSize = uiAdapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
        popMenuWidth = uiAdapter.getLocalBaseSize("IMAGEGROUP_POPMENU_WIDTH");

        rectMain = new Rectangle();
        rectRemove = new Rectangle();

        // The image group editor's default save format is the same "imglist" value that relayout
        // compares against, which keeps saved groups routed back into this editor.
        imageGroupEditor = new ImageGroupEditor(EditorPane.EditorState.LOADING, true);
        imageGroupEditor.setDefaultSaveFormat("imglist");

        // Height and removal events from the inner editor arrive in propertyChange.
        imageGroupEditor.getEditor().addPropertyChangeListener(this);
        deleteImg = UIAdapterUtil.getInstance().getGlobalImage("basic/widget/delete.png");
        addFileIcon = UIAdapterUtil.getInstance().getLocalImage("isEditor/content/add_imagefile.png");

        // Built after uiAdapter is assigned because the inner pane's constructor reads its
        // clear-button colours and line width from it.
        mainPane = new UnstruDataCardMainPane();
        setLayout(new BorderLayout());
        setBackground(bgColor);

        // The listeners are on mainPane only, so clicks inside the image group editor never reach
        // mouseClicked.
        mainPane.addMouseListener(this);
        mainPane.addMouseMotionListener(this);
        dirty = false;
        todoInfo = false;

        tempFilepathList = new ArrayList<>();//临时目录
        buttonAddText = uiAdapter.getLocalString("Pips_Udata_Button_Add");
        //----------选择类型菜单初始化
        menuSelectFiletype = new OPopupMenu();
        // First type item: hides the type menu and opens the image-source menu at the same point,
        // arming its first entry; the work is deferred to the event queue with invokeLater.
        OMenuItem menuItem = new OMenuItem(new AbstractAction(uiAdapter.getLocalString("Pips_Udata_Menu_AddImages")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(() -> {
                    menuSelectFiletype.setVisible(false);

                    // Width is fixed by the adapter size, and height follows the menu's preferred
                    // height for its two entries.
                    menuSelectChannelOfImage.setPopupSize(popMenuWidth, menuSelectChannelOfImage.getPreferredSize().height);
                    menuSelectChannelOfImage.show(mainPane, popMenuX, popMenuY);
                    ((OMenuItem)menuSelectChannelOfImage.getComponent(0)).setArmed(true);
                    ((OMenuItem)menuSelectChannelOfImage.getComponent(1)).setArmed(false);
                });
            }
        });
        menuSelectFiletype.add(menuItem);

        menuItem = new OMenuItem(new AbstractAction(uiAdapter.getLocalString("Pips_Udata_Menu_AddFile")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (todoInfo && !ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("002006001")) {
                    ExplorerVipUtils.lookVipRights("002006001");
                    return;
                }
                // Opens the file-source menu with its second entry armed, the reverse of the image
                // menu.
                SwingUtilities.invokeLater(() -> {
                    menuSelectFiletype.setVisible(false);
                    menuSelectChannelOfFile.setPopupSize(popMenuWidth, menuSelectChannelOfFile.getPreferredSize().height);
                    menuSelectChannelOfFile.show(mainPane, popMenuX, popMenuY);
                    ((OMenuItem)menuSelectChannelOfFile.getComponent(0)).setArmed(false);
                    ((OMenuItem)menuSelectChannelOfFile.getComponent(1)).setArmed(true);
                });
            }
        });
        menuSelectFiletype.add(menuItem);
        //----------选择图片来源菜单初始化
        menuSelectChannelOfImage = new OPopupMenu();
        // The lambdas above read menuSelectChannelOfImage and menuSelectChannelOfFile when they
        // run, so assigning them after the type menu is built is enough.
        menuItem = new OMenuItem(new OLocalSelectImagesAction(uiAdapter.getLocalString("ImageGroupEditor_Import_AddLocalImage")));
        menuSelectChannelOfImage.add(menuItem);
        menuItem = new OMenuItem(new OPipsSelectImagesAction(uiAdapter.getLocalString("ImageGroupEditor_Import_AddDordeniaImage")));
        menuSelectChannelOfImage.add(menuItem);

        //----------选择文件来源菜单初始化
        menuSelectChannelOfFile = new OPopupMenu();
        // Local and repository-window actions differ only in the boolean they pass to
        // selectLocalFile or selectPipsFiles.
        menuItem = new OMenuItem(new OLocalSelectFileAction(uiAdapter.getLocalString("Pips_Udata_Menu_AddLocalFile")));
        menuSelectChannelOfFile.add(menuItem);
        menuItem = new OMenuItem(new OPipsSelectFileAction(uiAdapter.getLocalString("Pips_Udata_Menu_AddPipsFile")));
        menuSelectChannelOfFile.add(menuItem);
    }

    /**
     * 设置卡片数据
     */
    public void setData(JSONObject jsonData) {
        // Null data shows the add prompt without calling relayout; the other fields keep whatever
        // values they held before.
        if (jsonData == null) {
            showAddTip = true;
            add(mainPane, BorderLayout.CENTER);
            repaint();
            return;
        }
        infoid = jsonData.optString("infoid");
        fileformat = jsonData.optString("fileformat");
        todoInfo = jsonData.optBoolean("todoInfo");
        // Runs before relayout so the type name and icon are ready when the single-file card is
        // painted.
        refreshFiletype();
        filename = jsonData.optString("filename");
        // localtitle starts equal to filename; addFile later uses an empty localtitle as a sign
        // that the name may be replaced.
        localtitle=filename;
        filesize = jsonData.optLong("filesize");
        // filepath is read last; relayout uses it for image groups with no stored size, and as the
        // editor cache key.
        filepath = jsonData.optString("filepath");
        relayout();
    }
    /**
     * Leaves filetype and the icon unchanged when the format is empty, and keeps the previous icon
     * when the type lookup returns an empty name.
     */
    private void refreshFiletype() {
        if (StringUtils.isEmpty(fileformat)) {
            return;
        }
        filetype = OISEditorTool.getFileTypeByName(fileformat);
        if (!StringUtils.isEmpty(filetype)) {
            filetypeIcon = OISEditorTool.createFileTypeSnapshot("small", filetype);
        }


    }
    /**
     * 布局界面信息
     */
    private void relayout() {
        // Drops whichever child was shown before, so exactly one of mainPane or imageGroupEditor
        // is in the centre afterwards.
        removeAll();
        if (!StringUtils.isEmpty(fileformat)) {
            showAddTip = false;
            if (fileformat.equals("imglist")) {
                addImage = true;
                // A positive size means stored group data exists, so a pool thread downloads it
                // with loadUnstrucData, which sets filepath, before handing that path to the
                // editor; with no size the current path is passed straight in (null after
                // addImages).
                if (filesize > 0) {
                        add(imageGroupEditor, BorderLayout.CENTER);
                        FixedThreadPool.getInstance().execute(() -> {
                            loadUnstrucData();
                            imageGroupEditor.setValue(filepath);
                            revalidate();
                            repaint();
                        });

                } else {
                    add(imageGroupEditor, BorderLayout.CENTER);
                    imageGroupEditor.setValue(filepath);
                }
            } else {
                // Any other non-empty format is a single file and is drawn by the card pane.
                add(mainPane, BorderLayout.CENTER);
            }
        } else {
            showAddTip = true;
            add(mainPane, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
    /**
     * Modified if the local flag is set, the image group editor is dirty, or an editor frame for
     * the current path is still open and reports its tool dirty.
     */
    public boolean isModified() {
        UnstruDataEditor frame = getOpenedEditor();
        return dirty || imageGroupEditor.isDirty() || (frame != null && !frame.isClosed() && frame.toolIsDirty());
    }

    /**
     * Resets all three sources that isModified consults; the open frame is only reset while it is
     * not closed.
     */
    public void clearModified() {
        dirty = false;
        imageGroupEditor.clearDirty();
        UnstruDataEditor frame = getOpenedEditor();
        if (frame != null && !frame.isClosed()) {
            frame.clearDirty();
        }
    }

    /**
     * The file path doubles as the cache key for the editor frame, so once filepath changes,
     * getOpenedEditor looks up a different entry.
     */
    public String getOpenedEditorUniqueKey() {
        return filepath;
    }

    /**
     * Returns whatever OISEditorCache holds under the current path, cast to UnstruDataEditor, or
     * null when nothing is cached there.
     */
    public UnstruDataEditor getOpenedEditor() {
        String uniqueKey = getOpenedEditorUniqueKey();
        return (UnstruDataEditor) OISEditorCache.getCompFromCache(uniqueKey);
    }

    /**
     * 获取非结构数据，用于落地
     */
    public UnstruData getData() {
        // Returns null when nothing changed; otherwise it returns the image group's own value, or
        // a new UnstruData for the single file.
        if (isModified()) {
            if (addImage) {
                return (UnstruData) imageGroupEditor.getValue();
            } else {
                // The open editor saves first so the size read below reflects its latest edits on
                // disk.
                UnstruDataEditor frame = getOpenedEditor();
                if (frame != null) {
                    frame.saveTool();
                }
                UnstruData unstruData = new UnstruData();
                unstruData.setInfoId(infoid);
                if (filepath != null && !filepath.isEmpty()) {
                    // Format is the lower-cased extension of the path, e.g. a path ending
                    // "Report.DOCX" gives "docx"; with no path only the info id is set.
                    String exname = OFileTool.getExtensionName(filepath).toLowerCase();
                    unstruData.setFormat(exname);
                    unstruData.setSize(OFileTool.getFileSize(filepath));
                    unstruData.setPath(filepath);
                }
                return unstruData;
            }
        }
        return null;
    }

    /**
     * Places the clear button in the top-right corner, e.g. width 400, button size 12, space 4
     * gives x = 400 - 12 - 8 = 380 and y = 8.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        rectMain.width = width;
        rectMain.height = height;

        rectRemove.width = clrButtonSize;//右上角清除按钮区域
        rectRemove.height = clrButtonSize;
        rectRemove.x = width - rectRemove.width - space * 2;
        rectRemove.y = space *2;
    }

    /**
     * Keeps the image group editor's name in step with this card; changeCompHeight uses getName()
     * as the prefix of the event name it fires.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        imageGroupEditor.setName(name);
    }

    public String getFilename() {
        return filename;
    }

    /**
     * 设置文件名称
     * filename被作为非结构数据的名称,为空时不覆盖
     */
    public void setFilename(String filename) {
        // An empty argument keeps the old filename, but localtitle is still overwritten with it,
        // so localtitle can become empty while filename does not.
        if (!StringUtils.isEmpty(filename)) {
            this.filename = filename;
        }
        localtitle=filename;
        repaint();
    }

    public ActionListener getInfoSaveActionListener() {
        return infoSaveActionListener;
    }

    public void setInfoSaveActionListener(ActionListener infoSaveActionListener) {
        this.infoSaveActionListener = infoSaveActionListener;
    }

    /**
     * Forwards a save request to the registered listener with command "SAVE_FROM_UDATA" and id 0;
     * without a listener nothing happens.
     */
    public void fireInfoSave() {
        if (infoSaveActionListener != null) {
            infoSaveActionListener.actionPerformed(new ActionEvent(this, 0, "SAVE_FROM_UDATA"));
        }
    }

    /**
     * 移除文件
     */
    private void removeFile() {
        // Closing the editor must come before filepath is cleared, because closeToolFrame finds
        // the frame by the current path.
        closeToolFrame();
        // Empties the image group as well, so a removed group does not reappear if the editor is
        // shown again.
        imageGroupEditor.getEditor().getGroup().clear();
        dirty = true;
        addImage = false;
        filepath = null;//删除文件
        fileformat = null;
        filetype = null;
        filesize = 0;//清零
        showAddTip = true;
        hover = false;
        press = false;
        // With fileformat null, relayout falls into the add-prompt branch.
        relayout();
    }

    /**
     * 添加图片文件
     */
    public void addImages(List<String> filepaths) {
        // Switches the card to image-group mode with no stored path or size, so relayout shows an
        // empty editor; callers add the actual image paths to the editor right after this call.
        dirty = true;
        addImage = true;
        fileformat = "imglist";
        filepath = null;
        filesize=0;
        relayout();
    }

    /**
     * Single-file mode: a null path is ignored, and the format is the file name's extension, e.g.
     * ".../report.pdf" gives "pdf".
     */
    public void addFile(String filepath, String oriFilename) {
        if (filepath == null) {
            return;
        }
        dirty = true;
        addImage = false;
        this.filepath = filepath;
        file = new File(this.filepath);
        String name = file.getName();
        fileformat = OFileTool.getExtensionName(name);
        filesize = OFileTool.getFileSize(filepath);
        if (!StringUtils.isEmpty(oriFilename)) {
            // The change event carries the old and the offered name; filename itself is replaced
            // only when it or localtitle is empty, so a name set earlier by setData or setFilename
            // survives a new file.
            fireFilenameChanged(filename, oriFilename);
            if (StringUtils.isEmpty(filename) || StringUtils.isEmpty(localtitle)) {
                filename = oriFilename;
            }
        }
        // Runs after fileformat is set from the new extension so the type text and icon match the
        // new file.
        refreshFiletype();
        hover = false;
        press = false;
        relayout();
    }

    /**
     * No event is fired for an empty new name.
     */
    public void fireFilenameChanged(String oldName, String newName) {
        if (StringUtils.isEmpty(newName)) {
            return;
        }
        firePropertyChange("filename_changed", oldName, newName);
    }

    /**
     * Activates an already cached frame instead of opening a second one for the same path.
     */
    private void openToolFrame() {
        String uniqueKey = getOpenedEditorUniqueKey();
        UnstruDataEditor frame = getOpenedEditor();
        if (frame != null) {
            frame.active();
            return;//已打开则激活
        }

        String title = filename;
        // Title adds the extension except for "htmlx", e.g. filename "plan" with format "xlsx"
        // gives "plan.xlsx".
        if (!StringUtils.isEmpty(fileformat) && !fileformat.equals("htmlx")) {
            title += ".";
            title += fileformat;//添加扩展名
        }
        frame = new UnstruDataEditor(title, filepath);
        // A "save_tool" event from the frame marks the card dirty and asks the owner to save the
        // info.
        frame.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("save_tool")) {
                dirty=true;
                fireInfoSave();
            }
        });
        OBaseFrame baseFrame = FrameUtil.getParentFrame(this);
        // The new frame copies class, icon and owner from the frame that contains this card.
        frame.setFrameClass(baseFrame.getFrameClass());
        frame.setFrameIcon(baseFrame.getFrameIcon());
        frame.setFrameOwner(baseFrame);
        frame.revalidate();
        frame.repaint();
        frame.open();
        // Cached under the path so later calls to getOpenedEditor, isModified and closeToolFrame
        // find it.
        OISEditorCache.putCompToCache(uniqueKey, frame);

    }

    /**
     * 关闭已打开的编辑器
     */
    public void closeToolFrame() {
        // Closes only a frame cached under the current path; with none cached it does nothing.
        UnstruDataEditor frame = getOpenedEditor();
        if(frame!=null){
            frame.closeEditor();
            return;
        }

    }

    /**
     * With a local path the editor opens at once; otherwise the file is first loaded on a pool
     * thread, under a wait cursor, into a temp file.
     */
    private void openFile() {
        if (loading) {
            log.info(infoid+" is loading.");
            return;
        }
        //如果本地路径存在
        if (!StringUtils.isEmpty(filepath)) {
            openToolFrame();
            return;
        }
        loading = true;
        FixedThreadPool.getInstance().execute(() -> {
            mainPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean loadUnstrucData = loadUnstrucData();
            mainPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (loadUnstrucData) {
                openToolFrame();
            } else {
                // On a failed load no editor opens and an alert is shown instead.
                OISEditorTool.showAlertFrame(mainPane, "信息的非结构文件加载失败！");
            }
            // Reset only after the load and open finish, so clicks during that time return early
            // at the top.
            loading = false;
        });

    }

    /**
     * The temp file name is "open-" plus the current milliseconds plus the format, e.g.
     * "open-1700000000000.pdf" under the temp data directory.
     */
    private boolean loadUnstrucData() {
        log.info("Start LoadUnstrucData,isid:" + infoid);
        String filepathTemp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + "open-" + String.valueOf(System.currentTimeMillis()) + "." + fileformat;//指定临时文件名
        boolean loadUnstruData = OISEditorProcessor.loadUnstruData(infoid, filepathTemp, "");
        if (loadUnstruData) {
            // On success the temp path is kept for cleanup and becomes filepath, so later opens go
            // straight to openToolFrame.
            tempFilepathList.add(filepathTemp);
            filepath = filepathTemp;
            return true;
        }
        return false;
    }

    private void addImageOrFile() {
        if (todoInfo) {
            boolean showVip = !ExplorerVipUtils.isVip();
            ((OMenuItem)menuSelectFiletype.getComponent(1)).setShowVip(showVip);
            menuSelectFiletype.show(mainPane, popMenuX, popMenuY);
            return;
        }
        if (!ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("002006001")) {
            ExplorerVipUtils.lookVipRights("002006001");
            return;
        }
        menuSelectFiletype.show(mainPane, popMenuX, popMenuY);
    }

    /**
     * Resizes to the new height and fires the difference, e.g. from 120 to 200 fires old 0 and new
     * 80; no event when the height is unchanged.
     */
    private void changeCompHeight(int newvalue) {
        int oldvalue = getHeight();
        setSize(getWidth(), newvalue);
        if (newvalue != oldvalue) {
            TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(this, getName() + "_height", 0, newvalue - oldvalue));
        }
    }

    /**
     * Events are matched by name suffix, so any prefix before "addimage_height" or
     * "addimage_remove" is accepted.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().endsWith("addimage_height")) {//图片组高度变化
            if (imageGroupEditor != null) {
                // The height event's new value must be an Integer, since it is unboxed by the
                // cast.
                int newvalue = (int) evt.getNewValue();
                changeCompHeight(newvalue);
            }
        } else if (evt.getPropertyName().endsWith("addimage_remove")) {
            if (imageGroupEditor != null) {
                boolean newvalue = (boolean) evt.getNewValue();
                boolean oldvalue = (boolean) evt.getOldValue();
                // Removal runs only when the boolean actually flips, after which the card shrinks
                // back to the adapter's single-card height.
                if (newvalue != oldvalue) {
                    removeFile();
                    changeCompHeight(uiAdapter.getLocalBaseSize("ISEDITOR_COMP_UNSTRUC_CARD_HEIGHT"));
                }
            }
        }

    }

    /**
     * Uses the image-specific prompt when the format maps to type "image", otherwise the general
     * file prompt; removal runs only from the OK button.
     */
    private void confirmRemove() {
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        //判断是否为图片清理
        String tip = uiAdapter.getLocalString("Common_Confirm_Clear_File");
        if ("image".equals(OISEditorTool.getFileTypeByName(fileformat))) {
            tip = uiAdapter.getLocalString("Common_Confirm_Clear_Image");
        }
        OConfirmFrame confirmFrame  = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(),
                tip,
                OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, true, false}){
            @Override
            public void btnOkClick() {
                super.btnOkClick();
                removeFile();
            }
        };
        confirmFrame.setFrameIcon(parentFrame.getFrameIcon());
        if( parentFrame.isShowInWindow()){
            confirmFrame.setShowInWindow(true);
        }
        confirmFrame.open();
        // Locked to the parent after opening, so the parent stays blocked until the prompt closes.
        confirmFrame.lockFrame(parentFrame);
    }
    /**
     * With the prompt shown, any click inside the card opens the add menu; otherwise the clear
     * button is tested before the whole card because its area lies inside rectMain.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (showAddTip) {
            if (rectMain.contains(e.getPoint())) {
                addImageOrFile();
                return;
            }
        } else {
            if (rectRemove.contains(e.getPoint())) {
                confirmRemove();
                return;
            }

            if (rectMain.contains(e.getPoint())) {
                openFile();
                return;
            }
        }
    }
    /**
     * Only a press on the clear button counts; it clears hover so the pressed colour is painted.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (!showAddTip&&rectRemove.contains(e.getPoint())) {
            press = true;
            hover=false;
            repaint();
        }
    }

    /**
     * Releasing over the button restores the normal colour, but removal itself is triggered by
     * mouseClicked.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (!showAddTip&&rectRemove.contains(e.getPoint())) {
            press = false;
            repaint();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
    @Override
    public void mouseDragged(MouseEvent e) {

    }
    /**
     * While a file is shown, every move repaints so the clear button's colour and the hand cursor
     * follow the pointer.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        //未显示添加提示时，处理清除按钮的悬停状态
        if (!showAddTip) {
            if (rectRemove.contains(e.getPoint())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                hover =true;
                press=false;
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                hover =false;
            }
            repaint();
        }

    }

    public ImageGroupEditor getImageGroupEditor() {
        return imageGroupEditor;
    }

    //-----卡片绘制面板----------------------------------------------------------------------------
    class UnstruDataCardMainPane extends JPanel {
        /**
         * Clear-button path and stroke are rebuilt on every paint because drawClearButton resets
         * both to null afterwards.
         */
        GeneralPath clrpath;//清除X按钮路径
        BasicStroke stroke;//按钮线条描述
        /**
         * Index 0 is the normal colour, 1 hover and 2 pressed.
         */
        private Color[] color = new Color[3];//清除X按钮配色
        private int clrButtonBorderSize;//清除X按钮线宽

        /**
         * Reads the outer card's uiAdapter, so the outer init must have assigned it before this
         * pane is built.
         */
        public UnstruDataCardMainPane() {
            color[0] = uiAdapter.getGlobalColor("DEEP_BLUE");
            color[1] = uiAdapter.getGlobalColor("TEXT_DEEP_GRAY");
            color[2] = uiAdapter.getGlobalColor("BLACK");
            clrButtonBorderSize = uiAdapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        }
        /**
         * Draws an X from two diagonals inset by 2 pixels, e.g. a 12-pixel button at (380, 8)
         * gives lines from (382, 10) to (390, 18) and from (390, 10) to (382, 18).
         */
        private void drawClearButton(Graphics2D g2d, Rectangle rect) {
            if (clrpath == null) {
                int offset = 2;
                int radius = clrButtonSize;
                int x = rect.x;
                int y = rect.y;

                clrpath = new GeneralPath();
                clrpath.moveTo(x + offset, y + offset);//两条对角线组成X
                clrpath.lineTo(x + radius - offset, y + radius - offset);
                clrpath.moveTo(x + radius - offset, y + offset);
                clrpath.lineTo(x + offset, y + radius - offset);
            }
            if (press) {
                g2d.setPaint(color[2]);//按下时为黑色
            }else if(hover){
                g2d.setPaint(color[1]);
            }else{
                g2d.setPaint(color[0]);
            }
            if (stroke == null) {
                stroke = new BasicStroke(clrButtonBorderSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            }
            g2d.setStroke(stroke);
            g2d.draw(clrpath);
            clrpath = null;// 画完之后复原
            stroke = null;
        }

        /**
         * Paints a rounded background and border, then either the add prompt or the file row;
         * width and height minus one keep the border inside the pane.
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int x = 0;
            int y = 0;
            int width = getWidth();
            int height = getHeight();
            //绘制底层边框和背景
            RoundRectangle2D r2d = new RoundRectangle2D.Double(x, y, width - 1, height - 1, corner, corner);//创建带圆角
            Area bgArea = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g, bgArea, bgColor);
            OriPainter.drawAreaBorderWithSingleColor(g, bgArea, borderColor, border);
            //绘制文本
            int offsetx = x;
            int offsety = y;
            Graphics2D g2d = (Graphics2D) g;
            g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            offsetx += space * 2;
            offsety += space;
            // Add prompt: icon and text are centred as a block, e.g. height 100, icon 32, font
            // height 16, space 4 gives a top of (100 - 32 - 16 - 4) / 2 = 24.
            if (showAddTip) {
                g2d.setColor(fgColorAddTip);
                g2d.setFont(smallFont);
                //绘制加附件图标
                int tipW = g2d.getFontMetrics().stringWidth(buttonAddText);
                // The icon is centred above the text by offsetting it half the width difference
                // from the text's left edge.
                int iconW = addFileIcon.getWidth(null);
                offsety = (height - addFileIcon.getHeight(null) - g2d.getFontMetrics().getHeight() - space) /2;//图标和文案整体垂直居中
                g2d.drawImage(addFileIcon, offsetx + (tipW - iconW) / 2, offsety, iconW, addFileIcon.getHeight(null), this);
                offsety += addFileIcon.getHeight(null);
                offsety += space;
                // The menu's Y is the top of the text line, and its X is set just past the text's
                // right end.
                popMenuY = offsety;
                //绘制加附件文案
                offsety += g2d.getFontMetrics().getAscent();
                OriPainter.drawString(g2d, buttonAddText, offsetx, offsety);
                //弹出菜单位置在文案右侧
                popMenuX = offsetx + tipW + space ;
            } else {//显示附件卡片
                g2d.setColor(fgColor);
                g2d.setFont(basicFont);
                // The shown name is filename plus "." and the format, with no extension for
                // "htmlx" in any letter case.
                String showText = "";
                if (!StringUtils.isEmpty(filename)) {
                    showText += filename;
                }

                if (!StringUtils.isEmpty(fileformat) && !fileformat.equalsIgnoreCase("htmlx")) {
                    showText += ".";
                    showText += fileformat;//添加扩展名
                }
                if (filetypeIcon != null) {
                    // The type icon is a square as tall as the card minus twice the top offset,
                    // and the name starts after it plus two spaces.
                    int iconW = height - offsety * 2;
                    g2d.drawImage(filetypeIcon, offsetx, offsety, iconW, iconW, this);
                    offsetx += iconW ;
                    offsetx += space * 2;
                }
                //绘制文件名
                offsety = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();//上下居中处理
                // Width left for the name, e.g. width 400, height 60, space 4, button 12 gives 400
                // - 60 - 24 - 12 = 304; longer names are cut by OPaintTool to fit.
                int showTextW = width - height - space * 6 - clrButtonSize;
                showText = OPaintTool.cutTextForWidth(showText, showTextW, g2d.getFontMetrics());
                OriPainter.drawString(g2d, showText, offsetx, offsety);

                //绘制清除按钮
                drawClearButton(g2d, rectRemove);
                //绘制下方文件格式和大小
                g2d.setColor(fgColor);
                g2d.setFont(smallFont);
                // Bottom-right line: the localised type text formatted into the adapter pattern,
                // followed by the readable size, placed so its right end sits four spaces from the
                // edge.
                String displaySize = OFileTool.byteCountToDisplaySize(filesize);
                displaySize = String.format(uiAdapter.getLocalString("ISEditor_RadioButton_ChooseShareFormat"), OISEditorTool.getShowTextByFiletype(filetype)) + " " + displaySize;
                int displaySizeW = g2d.getFontMetrics().stringWidth(displaySize);
                OriPainter.drawString(g2d, displaySize, width - space * 4 - displaySizeW, height - g2d.getFontMetrics().getHeight() + g2d.getFontMetrics().getAscent() - space);
            }

        }
    }
    //----操作区操作方法--------------------------------------------------------------------------------

    /**
     * 选择本地文件，导入图片或者文件
     */
    public void selectLocalFile(boolean selectImages) {
        // The wait cursor on the parent frame covers only building and opening the chooser; it is
        // reset once the chooser is open.
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(uiAdapter.getLocalString("Pips_ImExport_SelectFile"),
                uiAdapter.getLocalString("Pips_ImExport_ImFileNameLabel"), false, null, null,
                uiAdapter.getGlobalString("Global_Button_Ok"), OLocalSelectFilesWindow.ChooseDataType.FILE
                , false, "", true, true);
        if (selectImages) {
            chooseFrame.setMultipleChoice(true);
        } else {
            chooseFrame.setMultipleChoice(false);
        }
        //列表过滤器，过滤出特定扩展名的文件
        OFileListTableFilter filter = new OFileListTableFilter();
        // Images are limited to the tool manager's image extensions; files accept all known
        // extensions except ToolUtility.DFORMAT_IS.
        if (selectImages) {
            List<String> extensions = ToolManager.getToolManager().getExtension("image");
            filter.setDformat(extensions);
        } else {
            List<String> allExtensions = ToolManager.getToolManager().getAllExtensions();
            allExtensions.remove(ToolUtility.DFORMAT_IS);
            filter.setDformat(allExtensions);
        }
        chooseFrame.getTablePane().getModel().addFilter(filter);

        chooseFrame.setIconifiable(false);
        chooseFrame.setFrameClass(parentFrame.getFrameClass());
        chooseFrame.setFrameIcon(parentFrame.getFrameIcon());

        //添加提交确认事件
        chooseFrame.getBtnOK().removeActionListener(chooseFrame);
        chooseFrame.getBtnOK().setActionCommand("Import_Local_File");
        chooseFrame.getBtnOK().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<FileItem> files = chooseFrame.getSelectedFiles();
                if (files == null || files.isEmpty()) {
                    return;
                }
                // Empty selections and selections failing the format check leave the chooser open.
                if (!ImportFileUtil.checkImportFileformat(files, chooseFrame, false)) {
                    return;
                }
                // Too many images for the group shows an alert over the chooser with the maximum
                // and the number still addable, and imports nothing.
                if (selectImages && imageGroupEditor.getEditor().outOfMax(files.size())) {
                    OAlertFrame alert = new OAlertFrame(uiAdapter.getGlobalString("Global_Title_Alert"), chooseFrame.getFrameClass(),
                            String.format(uiAdapter.getLocalString("ImageGroup_Import_OutOfCount"), imageGroupEditor.getEditor().getDisplayMax() + "", imageGroupEditor.getEditor().getAddibleNum()+""));
                    alert.open();
                    alert.lockFrame(chooseFrame);
                    return;//超过最大图片数量
                }
                // The chooser closes before the copying starts, and the copy itself runs on a pool
                // thread.
                chooseFrame.close();
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //选择文件后，本地文件拷贝到临时目录，手机文件从设备拷贝
                        List<String> filepaths = new ArrayList<>();
                        // Phone items are gathered and copied from the device in one call; local
                        // items that no longer exist are skipped.
                        List<FileItem> phoneFiles = new ArrayList<>();
                        // Each import gets its own temp directory named by the current
                        // milliseconds, recorded for cleanup even if nothing is copied into it.
                        String templateDirPath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime() + File.separator;
                        File templateDir = new File(templateDirPath);
                        if (!templateDir.exists()) {
                            templateDir.mkdirs();
                        }
                        tempFilepathList.add(templateDir.getAbsolutePath());
                        for (int i = 0; i < files.size(); i++) {
                            FileItem item = files.get(i);
                            if (item.getSource().equals(DataSource.Phone)) {
                                phoneFiles.add(item);
                            } else if (item.getFile() != null && item.getFile().exists()) {
                                if (selectImages) {
                                    // Local images keep their original path, while single files
                                    // are copied into the temp directory; a failed copy is logged
                                    // and that file is left out.
                                    filepaths.add(item.getFile().getAbsolutePath());
                                    //图片直接使用原路径，由图片组件构造图片列表
                                } else {
                                    try {
                                        File targetFile = new File(templateDirPath + item.getFile().getName());
                                        OFileTool.copyFile(item.getFile(), targetFile);
                                        filepaths.add(targetFile.getAbsolutePath());
                                    } catch (Exception ex) {
                                        log.error(OriLog.logStack(ex));
                                    }
                                }
                            }
                        }
                        if (!phoneFiles.isEmpty()) {
                            FileItemManager manager = new FileItemManager();
                            try {
                                // Device copies land in the same temp directory, and a failure
                                // there is logged and drops all phone files.
                                List<String> templatefiles = manager.copyFilesFromDevice(phoneFiles, templateDir.getAbsolutePath());
                                filepaths.addAll(templatefiles);
                            }catch(Throwable ex){
                                log.error(OriLog.logStack(ex));
                            }
                        }

                        if (selectImages) {
                            //加入到图片组编辑器
                            addImages(filepaths);
                            // The image paths go straight into the group editor after addImages
                            // has put the card in group mode.
                            imageGroupEditor.getEditor().add(filepaths, 20);
                        } else {
                            //单个文件，附件和图片组互斥
                            if (filepaths.isEmpty()) {
                                return;
                            }
                            // Only the first collected path is used in file mode.
                            String selectFilepath = filepaths.get(0);
                            //转换为Cydow格式，并取回原文件名
                            List<String> oriFilename = new ArrayList<>();
                            // The file is converted to the app's own format, and the converted
                            // path is used while the original name is passed back through the
                            // list.
                            selectFilepath = ImportFileUtil.transferToDordeniaFormat(selectFilepath, oriFilename);

                            UnstruDataCardPane.this.addFile(selectFilepath, oriFilename.get(0));
                        }
                    }
                });
            }
        });
        chooseFrame.naviToDefaultPath();

        chooseFrame.open();
        chooseFrame.lockFrame(parentFrame);
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * Menu action that starts a single local-file import.
     */
    class OLocalSelectFileAction extends AbstractAction {

        public OLocalSelectFileAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectLocalFile(false);
        }
    }

    /**
     * Menu action that starts a local multi-image import.
     */
    class OLocalSelectImagesAction extends AbstractAction {

        public OLocalSelectImagesAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectLocalFile(true);
        }
    }

    //递归删除文件或目录
    private void deleteDirectory(File file) {
        // Deletes files directly; for a directory it deletes each child recursively first, then
        // the directory itself.
        if (file.isFile()) {
            file.delete();
        } else {
            String[] childFilePaths = file.list();
            for (String childFilePath : childFilePaths) {
                File childFile = new File(file.getAbsolutePath() + "/" + childFilePath);
                deleteDirectory(childFile);
            }
            file.delete();
        }
    }

    /**
     * 选择赛铂数据
     */
    public void selectPipsFiles(boolean selectImages) {
        // Picks info items in the repository window; images allow several, while a file allows one
        // info only.
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String defaultPath = OISEditorProcessor.getDefaultPercPath();
        OPipsSelectFilesWindow pipsWindow = new OPipsSelectFilesWindow(uiAdapter.getLocalString("ImageGroupEditor_ImExport_SelectIs"),
                defaultPath, 1,
                uiAdapter.getLocalString("Pips_Operation_Window_CopyAndMove_LabelText"),
                false, "",
                uiAdapter.getGlobalString("Global_Button_Ok")
                , false, false, "", true, true, true
        );
        pipsWindow.setIconifiable(false);
        pipsWindow.setTreePath("[1]");
        pipsWindow.setFrameIcon(parentFrame.getFrameIcon());
        pipsWindow.setFrameClass(parentFrame.getFrameClass());
        if (selectImages) {
            List<String> types = ToolManager.getToolManager().getExtension("image");
            IsListPaneTypeFilter typeFilter = new IsListPaneTypeFilter(types);
            pipsWindow.getTablePane().getModel().addFilter(typeFilter);
        } else {
            // File mode accepts every known extension and ignores entries lacking a format or a
            // size.
            List<String> allExtensions = ToolManager.getToolManager().getAllExtensions();
            IsListPaneTypeFilter typeFilter = new IsListPaneTypeFilter(allExtensions);
            typeFilter.setIgnoreNoDformat(true);
            typeFilter.setIgnoreNoDsize(true);
            pipsWindow.getTablePane().getModel().addFilter(typeFilter);
            pipsWindow.setOnlySelectOneInfo(true);//只允许选择一个文件
        }
        pipsWindow.setMultipleChoice(selectImages);
        // The window's own OK handling is removed so only the loading handler below runs.
        pipsWindow.getBtnOK().removeActionListener(pipsWindow);
        pipsWindow.getBtnOK().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<String> list = pipsWindow.getInforIDs();
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Too many images shows the count alert over the window and loads nothing.
                if (selectImages && imageGroupEditor.getEditor().outOfMax(list.size())) {
                    OAlertFrame alert = new OAlertFrame(uiAdapter.getGlobalString("Global_Title_Alert"), pipsWindow.getFrameClass(),
                            String.format(uiAdapter.getLocalString("ImageGroup_Import_OutOfCount"), imageGroupEditor.getEditor().getDisplayMax() + "", imageGroupEditor.getEditor().getAddibleNum()+""));
                    alert.open();
                    alert.lockFrame(pipsWindow);
                    return;//超过最大图片数量
                }
                List<String> filepaths = new ArrayList<>();
                // The temp directory is created and recorded on the calling thread before the
                // loading task starts.
                String tempfileDir = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime() + File.separator;
                File templatePath = new File(tempfileDir);
                if (!templatePath.exists()) {
                    templatePath.mkdirs();
                }
                tempFilepathList.add(tempfileDir);
                FixedThreadPool.getInstance().execute(() -> {
                    String oriFilename = "";
                    for (int i = 0; i < list.size(); i++) {
                        InfoSnippet info = OISEditorProcessor.getInfoSnippet(list.get(i), "", false);
                        // Items whose main structure has an empty "dformat" are skipped entirely.
                        String extension = (String) (info.getMainstruct().get("dformat"));
                        if (!StringUtils.isEmpty(extension)) {
                            oriFilename = info.getLocaltitle();
                            String filepath = tempfileDir + String.valueOf(System.currentTimeMillis()) + "@" + oriFilename + "." + extension;//加时间戳避免重名
                            File tmp = new File(filepath);
                            if (!tmp.getParentFile().exists()) {
                                tmp.getParentFile().mkdirs();
                            }

                            // Only successfully loaded items are collected; oriFilename keeps the
                            // title of the last item that had a format.
                            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(info.getId(), filepath, "");
                            if (loadUnstruData) {
                                filepaths.add(filepath);
                            }
                        }
                    }
                    // The window is closed after loading whether or not anything loaded; with
                    // nothing loaded the card is left unchanged.
                    pipsWindow.updatePathUsageRecord();
                    pipsWindow.close();
                    if (filepaths.isEmpty()) {
                        return;
                    }

                    // Images go into the group editor after addImages; in file mode the first
                    // loaded path is added with the kept title as its name.
                    if (selectImages) {
                        addImages(filepaths);
                        imageGroupEditor.getEditor().add(filepaths, 10);
                    } else {
                        //单个文件
                        addFile(filepaths.get(0), oriFilename);
                    }
                });

            }
        });
        pipsWindow.open();
        pipsWindow.lockFrame(parentFrame);
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Menu action that starts a single-file pick from the repository window.
     */
    class OPipsSelectFileAction extends AbstractAction {

        public OPipsSelectFileAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectPipsFiles(false);
        }
    }

    /**
     * Menu action that starts a multi-image pick from the repository window.
     */
    class OPipsSelectImagesAction extends AbstractAction {

        public OPipsSelectImagesAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectPipsFiles(true);
        }
    }

    /**
     * 关闭时清理过程中的一些临时文件和目录
     */
    public void close() {
        // Deletes every recorded temp file and directory, then closes the image group editor.
        ImportFileUtil.deleteTempFile(tempFilepathList);
        imageGroupEditor.closeEditor();
    }
}
