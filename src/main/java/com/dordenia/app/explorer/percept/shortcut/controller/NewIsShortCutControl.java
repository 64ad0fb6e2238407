/*
 * Runs a desktop shortcut that, when clicked, pops up a menu with a "new item" entry and the
 * recently created items held in ExplorerCache. Choosing "new item" opens a path-selection window
 * whose tree and path filters depend on the requested file type. The chosen path is mapped to a
 * file type and sent to the OriExplorer app as a "perceptAction" message, or handed to a serial or
 * version group frame when the selection is inside a group. One lazily created instance carries
 * the shared state: showWindow sets fileType, fileTypeCur and hasFiletype, and handleSelectPath
 * reads them after the window completes. setComp must supply the shortcut component before a
 * click, because the click handler positions the menu against it.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.shortcut.NewIsShortcut;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateSerialnoFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Receives shortcut clicks through clickODesktopShortcut; actionPerformed handles the menu items,
 * which register this object as their action listener.
 */
public class NewIsShortCutControl extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    /**
     * Set by setContactid and copied into the editor's init data by newISViewer when non-null;
     * nothing here clears it, so it applies to every later creation until it is reset.
     */
    private String contactid;
    /**
     * Read by newISViewer only; showISViewer starts the explorer app regardless of this flag.
     */
    private boolean openExplorerApp = true;
    /**
     * Sentinel meaning no specific type was requested; showWindow substitutes it for a null or
     * empty request and compares against it to choose the default type list.
     */
    private static final String DEFAULT_FILETYPE = "none";
    /**
     * Anchor for the popup position and the wait cursor; it is null until setComp gets a non-null
     * shortcut, and the click handler dereferences it.
     */
    private JComponent comp;
    /**
     * Rebuilt on every click by createPopupMenu; actionPerformed works on whichever menu was built
     * last.
     */
    private OPopupMenu menu;
    /**
     * 最上层路径
     */
    private String path;
    /**
     * Type requested for the current or last selection window; showWindow compares it to decide
     * whether an open window can be reused.
     */
    private String fileTypeCur;
    /**
     * 过滤指定的文件类型
     */
    private List<String> fileType;
    /**
     * True when a specific type was requested; only then does handleSelectPath give fileTypeCur
     * first priority.
     */
    private boolean hasFiletype = false;
    /**
     * The open selection window, or null once a selection has completed; activeAllFrame checks
     * only this frame.
     */
    private OPipsSelectFilesWindow fileWin;
    private UIAdapterUtil uIAdapterUtil;
    protected static Logger log = OriLog.getLogger(NewIsShortCutControl.class);


    /**
     * Created on the first getInstance call and then reused.
     */
    private static NewIsShortCutControl instance;

    /**
     * Starts with an empty type list and the "none" sentinel as the current type, so the first
     * showWindow call never reuses a window.
     */
    private NewIsShortCutControl() {
        fileType = new ArrayList<String>();
        uIAdapterUtil = UIAdapterUtil.getInstance();
        fileTypeCur = DEFAULT_FILETYPE;
    }

    /** The contact the next new item is about (its editor relates the item to it), or null. */
    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    /** Whether the explorer app is started before the new item's editor opens. */
    public void setOpenExplorerApp(boolean openExplorerApp) {
        this.openExplorerApp = openExplorerApp;
    }

    /**
     * Creates the instance on the first call; each later call returns that same object.
     */
    public static NewIsShortCutControl getInstance() {
        if (instance == null) {
            instance = new NewIsShortCutControl();
        }
        return instance;
    }

    /**
     * Work is posted to the Swing event thread. If a selection window is already open it is
     * brought to the front and no menu appears; otherwise a fresh menu is built and shown above
     * the shortcut. Exceptions are logged and not rethrown.
     */
    public void clickODesktopShortcut(ODesktopShortcutEvent odse) {
        log.info(" Explorershortcut(NewIs) is clicked");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean enabled = false;
                    // activeAllFrame returns true when it activated a window that was already
                    // open.
                    enabled = !activeAllFrame();
                    if (enabled) {
                        comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        ExplorerCache.getInstance();
                        createPopupMenu();
                        int x = 0;
                        int y = 0;
                        // Example: menu width 200 and component width 40 give x = -160/4 = -40, so
                        // the menu starts 40 pixels left of the shortcut; y is minus the menu
                        // height, which puts the menu directly above it.
                        x = -(menu.getPreferredSize().width - comp.getWidth()) / 4;
                        y = (int) -menu.getPreferredSize().getHeight();
                        // With the same numbers the background image offset is 40 + 20 - 2*space;
                        // 60 is the shortcut's centre measured from the menu's left edge.
                        menu.getModel().setBgImgX((menu.getPreferredSize().width - comp.getWidth()) / 4 + comp.getWidth() / 2
                                - menu.getModel().getSpace() * 2);
                        // Screen coordinates are converted by subtracting the frame offsets that
                        // UIAdapterUtil reports.
                        menu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x
                                + x - uIAdapterUtil.getFrameX(), comp.getLocationOnScreen().y + y - uIAdapterUtil.getFrameY());
                        comp.setCursor(null);
                    }
                } catch (Exception e) {
                    log.error(OriLog.logStack(e));
                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    private boolean activeAllFrame() {
        return activeFrame(fileWin);
    }

    /**
     * Activates and returns true only for a non-null frame that is not closed; returns false
     * otherwise.
     */
    private boolean activeFrame(OBaseFrame frame) {
        if (frame != null && !frame.isClosed()) {
            frame.active();
            return true;
        }
        return false;
    }

    // 新建按钮弹出菜单;
    private void createPopupMenu() {

        String iconpath = "explorer/shortcut/menu/";
        log.info("createPopupMenu");

        int width = uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_WIDTH");
        int height = uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_HEIGHT");
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

        this.menu = new OPopupMenu();
        menu.setBounds(new Rectangle(width, height));

        Image ima = uIAdapterUtil.getLocalImage(iconpath + "popbg.png");
        // The cast requires getLocalImage to return a BufferedImage here; any other Image type
        // throws ClassCastException.
        menu.getModel().setBgImg((BufferedImage) ima);

        OMenuItem newis = new OMenuItem(uIAdapterUtil.getLocalString("Pips_NewIs_NewIs"));
        // The "new item" entry's preferred height is reused as the row height for the header panel
        // and the empty label.
        int menuItemHeight = newis.getPreferredSize().height;

        Image normalImg = uIAdapterUtil.getLocalImage(iconpath + "newis_blue.png");
        Image hoverImg = uIAdapterUtil.getLocalImage(iconpath + "newis_white.png");

        // 设置图标和字体;
        newis.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        newis.setIcon(new ImageIcon(normalImg));
        newis.getCmodel().setHoverIcon(new ImageIcon(hoverImg));
        newis.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
        newis.getCmodel().setIconTxtSpace(space * 2);

        newis.setActionCommand("NewIs");
        // Clicks arrive in actionPerformed with the "NewIs" command.
        newis.addActionListener(this);
        // 最近创建模块的展示;
        JPanel lastUse = new JPanel();
        lastUse.setVisible(true);
        lastUse.setOpaque(false);
        // With a null layout, the header's children are placed by the setBounds calls below.
        lastUse.setLayout(null);
        lastUse.setPreferredSize(new Dimension(width, menuItemHeight));

        ImageIcon icon = new ImageIcon(uIAdapterUtil.getLocalImage(iconpath + "lastnew.png"));
        JLabel lastUseicon = new JLabel(icon);
        lastUseicon.setVisible(true);
        // Centres the icon vertically; for example, a 30-pixel row and a 16-pixel icon give y = 7.
        lastUseicon.setBounds(space, (menuItemHeight - icon.getIconHeight()) / 2, icon.getIconWidth(),
                icon.getIconHeight());
        lastUse.add(lastUseicon);

        JLabel openis = new JLabel(uIAdapterUtil.getLocalString("Pips_NewIs_LastCreateIS"));
        openis.setVisible(true);
        openis.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        openis.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
        // Text starts after the icon: the icon sits at x = space, followed by a gap of two more
        // spacings.
        openis.setBounds(icon.getIconWidth() + space * 3, 0, uIAdapterUtil.getStringW(openis.getFont(), openis.getText()), menuItemHeight);
        lastUse.add(openis);

        JPanel line = new JPanel();
        line.setPreferredSize(new Dimension(width, 1));
        line.setBackground(uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
        menu.add(newis);
        menu.add(line);
        menu.add(lastUse);

        //最近创建的信息片段。
        log.info("get lastnewiscache");
        // A null or empty cache list falls through to the "empty" label branch.
        List<IsView> lastNewIs = ExplorerCache.getInstance().getLastnewis();
        if (lastNewIs != null && !lastNewIs.isEmpty()) {
            log.info("lastnewiscache is not empty,init MenuItems");
            String infocat;

            for (int i = 0; i < lastNewIs.size(); i++) {
                IsView isView = lastNewIs.get(i);
                String localtitle = (String) isView.get("localtitle");
                infocat = (String) isView.getViewfields().get("infocat");

                OMenuItem openItem = new OMenuItem("");
                Image fileicon = null;
                // Items whose infocat contains "[2005]" get the to-do icon. Others get an icon
                // named after the file type derived from their lower-cased dformat, which is an
                // empty string when dformat is absent.
                if (!infocat.contains("[2005]")) {
                    String dformat = "";
                    if (isView.get("dformat") != null) {
                        dformat = (String) isView.get("dformat");
                    }
                    fileicon = uIAdapterUtil.getLocalImage(iconpath + OISEditorTool.getFileTypeByName(dformat.toLowerCase()) + ".png");
                } else {
                    fileicon = uIAdapterUtil.getLocalImage(iconpath + "todolist.png");
                }
                openItem.setIcon(new ImageIcon(fileicon));
                openItem.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
                openItem.getCmodel().setIconTxtSpace(space * 2);
                FontMetrics fmt = openItem.getFontMetrics(openItem.getFont());
                // Titles wider than the menu are shortened with fetchString; the menu width is the
                // value given to setBounds above.
                if (fmt.stringWidth(localtitle) > menu.getWidth()) {
                    localtitle = fetchString(localtitle, menu.getWidth(), fmt);
                }
                openItem.setText(localtitle);
                openItem.setActionCommand("OpenIs");
                openItem.addActionListener(this);
                // The component name carries the item id, which actionPerformed reads back to open
                // the item.
                openItem.setName(isView.getId());
                menu.add(openItem);
            }

        } else {
            log.info("lastnewiscache is empty");
            JLabel empty = new JLabel(" " + uIAdapterUtil.getLocalString("Pips_NewIs_Empty"));
            empty.setFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
            empty.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
            empty.setPreferredSize(new Dimension(uIAdapterUtil.getStringW(empty.getFont(), empty.getText()), menuItemHeight));
            menu.add(empty);
        }

    }

    /**
     * Returns the text unchanged when it is null or already fits. Otherwise it sums character
     * widths until the total exceeds cutLength at index i, then keeps the first i-1 characters and
     * appends an ellipsis. Example: 10-pixel characters and a limit of 35 exceed at i = 3 (40),
     * giving two characters plus "…".
     */
    private String fetchString(String text, int cutLength, FontMetrics fm) {
        if (text == null || fm.stringWidth(text) <= cutLength) {
            return text;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += fm.charWidth(text.charAt(i));
            if (len > cutLength) {
                text = text.substring(0, i - 1) + "…";
                break;
            }
        }
        return text;
    }


    /**
     * Builds a message of the form {percpath (only when non-empty), actiontype WHOLE_CREATE, data:
     * {initdata: {filetype, percpath, switchpath, contactid (when set)}}}. It optionally starts
     * OriExplorer, then dispatches the message to the "perceptAction" action. Failures are logged,
     * not rethrown.
     */
    public void newISViewer(String path, String fileType, OISEditorFactory.OISEditorType iseType) {
        try {
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("filetype", fileType);
            initdata.put("percpath", path);
            initdata.put("switchpath", path);
            if (contactid != null) {
                initdata.put("contactid", contactid);
            }

            HashMap<String, Object> msg = new HashMap<String, Object>();
            if (path != null && !path.isEmpty()) {
                msg.put("percpath", path);
            }
            msg.put("actiontype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("initdata", initdata);
            msg.put("data", data);
            if (openExplorerApp) {
                OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
            }
            OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (e.getActionCommand().equals("NewIs")) {
            log.info("newis clicked");
            menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            menu.setVisible(true);
            newIs();
            menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            menu.setVisible(false);
        } else if (e.getActionCommand().equals("OpenIs")) {
            menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            menu.setVisible(true);
            OMenuItem menuItem = (OMenuItem) e.getSource();
            log.info("isname is clicked,isname=" + menuItem.getText());
            showISViewer(menuItem.getName());
            menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            menu.setVisible(false);
        }
    }

    /**
     * 新建信息片段
     */
    public void newIs() {
        // A null type makes showWindow offer all four default types.
        showWindow(null);
    }

    /**
     * 按文件类型新建信息片段(word,excel,ppt,html)
     */
    public void newIsWithFiletype(String filetypeNeed) {
        // A null or empty type behaves like newIs.
        showWindow(filetypeNeed);
    }

    /**
     * Reuses an open window when the same type is requested; a different type closes the old
     * window first. It then records the type, fills fileType, and builds a new window rooted at
     * the default path with filters for the chosen mode and a completion listener.
     */
    private void showWindow(String filetypeNeed) {
        if (filetypeNeed == null || filetypeNeed.isEmpty()) {
            filetypeNeed = DEFAULT_FILETYPE;
        }
        if (fileWin != null && !fileWin.isClosed()) {
            if (filetypeNeed.equals(fileTypeCur)) {
                activeAllFrame();
                return;
            } else {
                fileWin.close();// 文件类型不同，关闭老的对话框
            }
        }
        // This must be set before the window opens, because handleSelectPath reads it after the
        // selection completes.
        fileTypeCur = filetypeNeed;
        // 新建已有文件类型信息片段
        if (filetypeNeed.equals(DEFAULT_FILETYPE)) {
            // Order matters: handleSelectPath tries fileType.get(0) before WORD, EXCEL and PPT, so
            // in default mode HTML wins whenever the node allows it.
            hasFiletype = false;
            fileType.clear();
            fileType.add(FileTypeEnum.HTML.getName());
            fileType.add(FileTypeEnum.WORD.getName());
            fileType.add(FileTypeEnum.PPT.getName());
            fileType.add(FileTypeEnum.EXCEL.getName());
        } else {
            hasFiletype = true;
            fileType.clear();
            fileType.add(filetypeNeed);
        }
        String treePath = "[1]";
        path = OISEditorProcessor.getDefaultPercPath();
        // Arguments: level 1, a file-name input (hidden by the subclass), an OK button labelled
        // "Pips_Warn_Go", a node returned as the result, and no checkbox, no search box and no
        // multiple choice.
        fileWin = new NewIsPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_NewIs_SelectPath"), path, 1, "", true, "", uIAdapterUtil
                .getLocalString("Pips_Warn_Go"), true, false, "", false, false);
        fileWin.setIconifiable(true);
        fileWin.setTreePath(treePath);
        fileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
        fileWin.setFrameClass("OriExplorerFrame");

        // A specific type uses the import tree filter and the whole-new path filter; the default
        // mode uses the new-item filters. Both receive the current fileType list.
        if (hasFiletype) {
            OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
            treefilter.setOldertypes(fileType);
            this.fileWin.getPipsTree().addFilter(treefilter);
            OPathSelectorFilterWholeNewImpl pathfilter = new OPathSelectorFilterWholeNewImpl();
            pathfilter.setOldertypes(fileType);
            this.fileWin.getPathSelector().addFilter(pathfilter);
        } else {
            // ********************************过滤器***************************//
            OPipsTreeFilterNewisImpl treefilter = new OPipsTreeFilterNewisImpl();
            treefilter.setOldertypes(fileType);
            this.fileWin.getPipsTree().addFilter(treefilter);
            OPathSelectorFilterNewisImpl pathfilter = new OPathSelectorFilterNewisImpl();
            pathfilter.setOldertypes(fileType);
            this.fileWin.getPathSelector().addFilter(pathfilter);
        }
        fileWin.addListeners(new OPipsSelectFilesWindowListener() {
            public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                log.info("select path complete");

                // The window is closed and the field cleared before the selection is handled, so a
                // later click shows the menu instead of reactivating a finished window.
                fileWin.close();
                fileWin = null;

                String selectPath = opsfwe.getPath();
                IsView groupView = null;
                // The group view is passed on only when the selection lies inside a group;
                // otherwise it stays null and the item is created directly.
                if (opsfwe.isInGroup()) {
                    groupView = opsfwe.getGroupView();
                }
                handleSelectPath(selectPath, groupView);
            }
        });
        fileWin.open();
        log.info("open select path window");

    }

    /**
     * Resolves the path to a node, its template and the file types it allows, then picks a type in
     * this order: the requested type; IMGLIST for paths containing "[1583]"; the first fileType
     * entry; WORD, EXCEL, PPT; otherwise COMPRESS when the translated path contains "[2005]".
     * Example: default mode, allowed {WORD, EXCEL}, no "[1583]" gives WORD. If no rule matches,
     * filetype stays null.
     */
    private void handleSelectPath(String path, IsView groupView) {
        String filetype = null;
        String nodeid = PercNodeHelper.getNodeidByPath(path);
        Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(nodeid);
        List<FileTypeEnum> enableFileTypes = InfoSnippetHelper.getEnableFileTypes(infoSnippetFormat);
        if (enableFileTypes == null || enableFileTypes.isEmpty()) {
            filetype = null;
        } else {
            // 指定的文件类型可在此部件上创建
            if (hasFiletype && fileTypeCur != null && enableFileTypes.contains(FileTypeEnum.getFileTypeEnum(fileTypeCur))) {
                filetype = fileTypeCur;
            } else if (path.contains("[1583]") && enableFileTypes.contains(FileTypeEnum.IMGLIST)) {
                filetype = FileTypeEnum.IMGLIST.getName();
            } else if (fileType != null && enableFileTypes.contains(FileTypeEnum.getFileTypeEnum(fileType.get(0)))) {
                filetype = fileType.get(0);
            } else if (enableFileTypes.contains(FileTypeEnum.WORD)) {
                filetype = FileTypeEnum.WORD.getName();
            } else if (enableFileTypes.contains(FileTypeEnum.EXCEL)) {
                filetype = FileTypeEnum.EXCEL.getName();
            } else if (enableFileTypes.contains(FileTypeEnum.PPT)) {
                filetype = FileTypeEnum.PPT.getName();
            } else {
                String infocat = OISEditorTool.translatePath(path);
                if (infocat.contains("[2005]")) {// 待办
                    log.info("add todolist,doformat is compress");
                    filetype = FileTypeEnum.COMPRESS.getName();
                }
            }
        }

        // Without a group the item is created through the editor message; with a group a serial or
        // version frame is opened instead.
        if (groupView == null) {
            newISViewer(path, filetype, OISEditorFactory.OISEditorType.WHOLE_CREATE);
        } else {
            createGroupInfo(groupView, filetype);
        }
    }

    /**
     * Builds frame data from a copy of the group's views, the chosen type and the group id; a
     * version group also passes its nodeid. When the frame closes, the last view in its list is
     * opened. A group that is neither serial nor version opens nothing.
     */
    private void createGroupInfo(IsView isView, String filetype) {
        log.info("NewIsShortCutControl createGroupInfo start");

        Map<String, Object> data = new HashMap<String, Object>();
        ArrayList<IsView> isViews = new ArrayList<IsView>();
        data.put("isviews", isViews);
        data.put("filetype", filetype);

        if (isView.isSerialGroup()) {
            data.put("sergroupid", isView.getId());
            if (isView.getIsViews() != null) {
                isViews.addAll(isView.getIsViews());
            }
            CreateSerialnoFrame serialnoFrame = new CreateSerialnoFrame(data) {
                public void doAfterClose() {
                    List<IsView> views = getIsViews();
                    // Opens the last view in the frame's list once the frame closes.
                    NewIsShortCutControl.this.showISViewer(views.get(views.size() - 1).getId());
                }
            };
            addInnerFrame(serialnoFrame);
        } else if (isView.isVersionGroup()) {
            data.put("sergroupid", isView.getId());
            data.put("nodeid", isView.get("nodeid"));
            if (isView.getIsViews() != null) {
                isViews.addAll(isView.getIsViews());
            }
            CreateVersionFrame versionFrame = new CreateVersionFrame(data) {
                public void doAfterClose() {
                    List<IsView> views = getIsViews();
                    NewIsShortCutControl.this.showISViewer(views.get(views.size() - 1).getId());
                }
            };
            addInnerFrame(versionFrame);
        } else {
            return;
        }
        log.info("NewIsShortCutControl createGroupInfo end");
    }

    /**
     * Gives group frames the same frame class and icon as the selection window before opening
     * them.
     */
    private void addInnerFrame(OBaseFrame innerFrame) {
        innerFrame.setFrameClass("OriExplorerFrame");
        innerFrame.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
        innerFrame.open();
    }

    /**
     * Sends an "open" message with ids [id]. percpath is taken from the cached item's "inhertitle"
     * when the id appears in the recent cache and is omitted otherwise. This method starts
     * OriExplorer without checking openExplorerApp.
     */
    public void showISViewer(String id) {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        List<IsView> lastnewiscache = ExplorerCache.getInstance().getLastnewis();
        for (int i = 0; i < lastnewiscache.size(); i++) {
            IsView isView = lastnewiscache.get(i);
            if (isView != null && isView.getId().equals(id)) {
                msg.put("percpath", (String) isView.get("inhertitle"));
                break;
            }
        }
        msg.put("actiontype", "open");
        HashMap<String, Object> data = new HashMap<String, Object>();
        List<String> ids = new ArrayList<String>();
        ids.add(id);
        data.put("ids", ids);
        msg.put("data", data);
        log.info("create a iseditor ：openis,ISID=" + id);
        OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
        log.info("open showis iseditor");
    }

    /**
     * Returns the live list that showWindow clears and refills.
     */
    public List<String> getFileType() {
        return fileType;
    }

    public void setFileType(List<String> fileType) {
        this.fileType = fileType;
    }

    public JComponent getComp() {
        return comp;
    }

    /**
     * A null argument leaves the previously stored component in place.
     */
    public void setComp(NewIsShortcut comp) {
        if (comp != null) {
            this.comp = comp.getShortcut();
        }
    }

    /**
     * 选择路径---新建信息片段 不需要精确级别。只需要展示到部件层即可
     */
    class NewIsPipsSelectFilesWindow extends OPipsSelectFilesWindow {

        /**
         * Hides the file-name field and its label; calParameters then reclaims the space they
         * occupied.
         */
        public NewIsPipsSelectFilesWindow(String title, String path, int level, String text, boolean isInputFileName, String fileName,
                                          String btnOkName, boolean returnIsNode, boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox,
                                          boolean multipleChoice) {
            super(title, path, level, text, isInputFileName, fileName, btnOkName, returnIsNode, isHasCheckBox, checkBoxString, isHasSearchBox,
                    multipleChoice);
            this.getFileTextField().setVisible(false);
            this.getLabel().setVisible(false);
        }

        @Override
        public void calParameters() {
            super.calParameters();
            int offset = NewIsShortCutControl.this.uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT")
                    + NewIsShortCutControl.this.uIAdapterUtil.getGlobalBaseSize("Y_MARGIN");
            for (Component comp : this.getBottom().getComponents()) {
                if (comp instanceof JComponent && comp != this.getFileTextField() && comp != this.getLabel()) {
                    comp.setLocation(comp.getLocation().x, comp.getLocation().y - offset);
                }
            }
            Dimension dim = this.getBottom().getPreferredSize();
            this.getBottom().setSize(dim.width, dim.height - offset);
            this.getBottom().setPreferredSize(new Dimension(dim.width, dim.height - offset));
        }

    }

}
