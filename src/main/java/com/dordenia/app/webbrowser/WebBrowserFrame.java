/*
 * Hosts an embedded native web browser in an application frame, with a URL field, back, forward,
 * refresh, screenshot and favorites buttons, and a custom tab container that holds one browser per
 * tab. Input from the field, buttons and tabs goes to the WebBrowserController, which works on the
 * shared WebBrowserModel. The model reports changes through stateChanged, which reads the model's
 * action type or screenshot flags and drives the current browser on the Swing event thread. The
 * webBrowser field holds the browser that navigation and button state act on, and
 * openUrlWithNewTab and changeCurWebBrowser swap it. Screenshots capture the frame's screen area
 * with Robot, overlay a DigestPanel as the glass pane, and on confirmation open a save dialog
 * filtered to images.
 */
package com.dordenia.app.webbrowser;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.webbrowser.controller.CallBack;
import com.dordenia.app.webbrowser.controller.WebBrowserController;
import com.dordenia.app.webbrowser.event.WebBrowserChangeEvent;
import com.dordenia.app.webbrowser.event.WebBrowserChangeListener;
import com.dordenia.app.webbrowser.model.WebBrowserModel;
import com.dordenia.app.webbrowser.util.WebBrowserCache;
import com.dordenia.app.webbrowser.util.WebBrowserConstants;
import com.dordenia.app.webbrowser.view.DigestPanel;
import com.dordenia.app.webbrowser.view.JWebBrowserContainer;
import com.dordenia.app.webbrowser.view.WebFavorite;
import com.dordenia.app.webbrowser.view.WebHistory;
import com.dordenia.app.webbrowser.widget.OCustTabPages;
import com.dordenia.app.webbrowser.widget.OWebBrowserUrl;
import com.dordenia.app.webbrowser.widget.model.OCustTabPagesModel;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class WebBrowserFrame extends OAppFrame implements WebBrowserChangeListener {

    /**
     * Records the open-app action in init and the close-app action in close.
     */
    UserLogger userLogger = OriLog.getUserLogger("OriWebBrowser");   //init logger
    private WebBrowserController webController; //浏览器控制器
    /**
     * Built at field initialization, before any constructor body runs, so the Object[] constructor
     * can set the open-default-page flag before init reads it.
     */
    private WebBrowserModel model = new WebBrowserModel(); //浏览器模型
    /**
     * Reassigned whenever a tab is opened or selected; setBtnState, toBack and moveToFront check
     * it for null before use.
     */
    private JWebBrowser webBrowser;  // 浏览器面板
    private OWebBrowserUrl searchInput;
    private OToolBarButton btnBack;// 返回按钮
    private OToolBarButton btnForward;  // 前进按钮
    private OToolBarButton btnRefresh;// 刷新按钮
    private OToolBarButton favoriteBtn;// 显示收藏按钮
    private OCustTabPages tabPage;  // 自定义二级tab容器
    public JScrollPane scrollPane;  // 滚动面板
    private WebHistory history;  //浏览历史控制器
    private WebFavorite favorite; //收藏夹控制器
    /**
     * Replaced by a new panel on every capture, so it only ever refers to the latest screenshot
     * overlay.
     */
    private DigestPanel digestpanel; //截屏幕板
    private UIAdapterUtil adapter;

    // 普通实例化
    public WebBrowserFrame() {
        super(WebBrowserConstants.APP_TITLE, "WebBrowser", false, true);
        init();
    }

    // 根据参数不同实例化
    public WebBrowserFrame(Object[] objs) {
        super(WebBrowserConstants.APP_TITLE, "WebBrowser", false, true);
        // Only a Boolean first element is read; a null or empty array, or any other element type,
        // leaves the model's default flag untouched.
        if (objs != null && objs.length > 0 && objs[0] instanceof Boolean) { // visitPage opened with openFlag hands its url here
            boolean isOpenDefaultPage = (Boolean) objs[0];
            model.setOpenDefaultPage(isOpenDefaultPage);
        }
        init();
    }

    /**
     * The order matters: this frame registers on the model before anything can change it, and the
     * controller is created and given the model before initComponents, because initComponents
     * registers webController on every input and button. The adapter must also be set first, since
     * the icon and toolbar images load through it.
     */
    private void init() {
        userLogger.record(UserLogger.UserAction.openApp);  // log-add: start to print log
        model.addWebBrowserChangeListener(this);
        webController = new WebBrowserController(this);
        webController.setModel(model); // 设置控制器中的模型
        adapter = UIAdapterUtil.getInstance();
        this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/webbrowser/content/browser.png")));
        initComponents();
        WebBrowserCache.putWebBrowserFrame(this);  //传递WebBrowserFrame对象给WebBrowserCache
        // The new-tab action type is set only after every component exists and this frame is
        // cached, so any work the model triggers from it finds the tab container and URL field
        // ready.
        if (model.isOpenDefaultPage()) {  // 根据参数不同来初始化页面。true表示需要在新标签页中打开默认页面
            model.setActionType("action_openwithnewtab");
        }
    }


    /**
     * Builds the URL field, the tab container and the toolbar; the history controller is given the
     * model and the URL field so it can work with both.
     */
    private void initComponents() {
        //////////////顶部按钮栏/////////////
        searchInput = new OWebBrowserUrl();
        searchInput.getDocument().addDocumentListener(webController);// 监听文档事件
        searchInput.addActionListener(webController);// 监听
        searchInput.addKeyListener(webController);
        ////////////设置容器//////////////
        tabPage = new OCustTabPages();
        tabPage.addActionListener(webController);// 监听二级标签页
        tabPage.addwebChangeListener(webController);
        createScrollPane();
        history = new WebHistory(model, searchInput);
        // The tab container serves both as the frame's work pane and as a child of its content
        // pane.
        this.setWorkPane(tabPage);
        // 在界面添加二级标签页
        this.getContentPane().add(tabPage);
        createWebBrowser();
        //添加按钮 imagePath,name,actionCmd,tipText
        String[] imgPath = new String[]{"/webbrowser/toolbar/back_enabled.png", "/webbrowser/toolbar/back_disabled.png"};
        btnBack = createToolBarButton(imgPath, null, "action_back", adapter.getLocalString("Browser_ToolBar_Tip_Retreat"));
        imgPath = new String[]{"/webbrowser/toolbar/forward_enabled.png", "/webbrowser/toolbar/forward_disabled.png"};
        btnForward = createToolBarButton(imgPath, null, "action_forward", adapter.getLocalString("Browser_ToolBar_Tip_Advance"));
        imgPath = new String[]{"/webbrowser/toolbar/refresh_enabled.png", "/webbrowser/toolbar/refresh_disabled.png"};
        btnRefresh = createToolBarButton(imgPath, null, "action_refresh", adapter.getLocalString("Browser_ToolBar_Tip_Refresh"));
        imgPath = new String[]{"/webbrowser/toolbar/screenshot_enabled.png", "/webbrowser/toolbar/screenshot_disabled.png"};
        // Only the screenshot and favorites buttons get a visible label; the others pass a null
        // name, which createToolBarButton turns into empty text.
        OToolBarButton screenshot = createToolBarButton(imgPath, adapter.getLocalString("Browser_ToolBar_Tip_ScreenShot"), "screenshot", adapter.getLocalString("Browser_ToolBar_Tip_ScreenShot"));
        imgPath = new String[]{"/webbrowser/toolbar/favorites_enabled.png", "/webbrowser/toolbar/favorites_disabled.png"};
        favoriteBtn = createToolBarButton(imgPath, adapter.getLocalString("Browser_ToolBar_Tip_Favorites"), "action_showfavorite", adapter.getLocalString("Browser_ToolBar_Tip_Favorites"));

        // The field takes 65 percent of the frame width, so a 1000 px wide frame gives a 650 px
        // field, with its height taken from TOP_WORKPANE_HEIGHT.
        searchInput.setPreferredSize(new Dimension((int) (adapter.getFrameWidth() * 0.65), adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));
        searchInput.setFont(adapter.getGlobalFont("BODY_FONT"));
        searchInput.setOpaque(false);

        // FlowLayout with zero gaps packs the controls edge to edge, so the only padding is the
        // SPACING-wide empty border on the left and right.
        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        int space = adapter.getGlobalBaseSize("SPACING");
        toolBar.setBorder(BorderFactory.createEmptyBorder(0, space, 0, space));

        toolBar.setOpaque(false);
        // The order of these adds is the left-to-right order on screen.
        toolBar.add(btnBack);
        toolBar.add(btnForward);
        toolBar.add(searchInput);
        toolBar.add(btnRefresh);
        toolBar.add(screenshot);
        toolBar.add(favoriteBtn);
        this.setToolBar(toolBar);
    }

    @Override
    public void close() {
        // The parent close runs first, then the cache that received this frame in init is cleared,
        // and the close is logged last.
        super.close();
        WebBrowserCache.clearObjCache();
        userLogger.record(UserLogger.UserAction.closeApp);
    }

    /**
     * btnStateImg needs at least two entries. The command string is what the controller receives
     * to tell the buttons apart, and every button reports to webController.
     */
    private OToolBarButton createToolBarButton(String[] btnStateImg, String name, String command, String tipText) {
        OToolBarButton toolBarButton = new OToolBarButton();
        toolBarButton.setButtonIcons(new Image[]{adapter.getLocalImage(btnStateImg[0]), adapter.getLocalImage(btnStateImg[1])});
        toolBarButton.setActionCommand(command);
        toolBarButton.setText(name == null ? "" : name);
        toolBarButton.setToolTipText(tipText);
        toolBarButton.addActionListener(webController);
        return toolBarButton;
    }

    private void createScrollPane() {
        scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL, Color.WHITE));
        scrollPane.setHorizontalScrollBar(new OScrollBar(OScrollBar.HORIZONTAL, Color.WHITE));
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
    }

    /**
     * Creates the browser with its own bars and default popup menu turned off, loads the model's
     * current URL, and then registers the controller for browser events.
     */
    public void createWebBrowser() {
        webBrowser = new JWebBrowser(JWebBrowser.proxyComponentHierarchy());
        webBrowser.setBarsVisible(false);  // 隐藏 WebBrowser自带的按钮面板和菜单
        webBrowser.setDefaultPopupMenuRegistered(false);  //屏蔽默认的菜单栏
        webBrowser.getNativeComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });
        webBrowser.navigate(model.getUrlText());
        webBrowser.addWebBrowserListener(webController);
    }

    /**
     * Replaces the current browser with a new one, so later back, forward and refresh act on the
     * new tab. The controller is registered before navigate so events from the first load reach
     * it. The browser is wrapped in a JWebBrowserContainer and added as a tab labelled with the
     * URL.
     */
    private void openUrlWithNewTab(String url) {
        webBrowser = new JWebBrowser(JWebBrowser.proxyComponentHierarchy());// 重新实例化浏览器组件
        webBrowser.setBarsVisible(false);
        webBrowser.setDefaultPopupMenuRegistered(false);
        webBrowser.getNativeComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });
        webBrowser.addWebBrowserListener(webController);
        webBrowser.navigate(url);
        JWebBrowserContainer container = new JWebBrowserContainer(webBrowser);
        tabPage.addTab(url, container, true);
        if ("about:blank".equals(url)) {  //新打开一个tab页时，搜索框显示为空
            searchInput.setText("");
        } else {
            searchInput.setText(url);   //搜索框中显示url 
        }
    }

    /**
     * Relabels the selected tab with the current page title, using a localized label for an
     * about:blank title, records the location and title in history, and updates the back and
     * forward buttons. With no selected tab, none of this happens, including the history entry.
     */
    public void titleChanged() {
        String pagetitle = webBrowser.getPageTitle();
        OCustTabPagesModel.CustTab curTab = tabPage.getModel().getCurSelectTab();
        if (curTab != null) {
            if ("about:blank".equals(pagetitle)) {
                curTab.setLabel(adapter.getLocalString("Browser_Blank_PAGETITLE"));
            } else {
                curTab.setLabel(pagetitle);
            }
            history.addHistoryUrl(webBrowser.getResourceLocation(), webBrowser.getPageTitle());
            tabPage.repaint();
            setBtnState();
        }
    }

    /**
     * For about:blank only the field is cleared and the model keeps its previous URL. Any other
     * location is stored in the model, so a later refresh or load navigates to the page actually
     * shown.
     */
    public void locationChanged() {
        String url = webBrowser.getResourceLocation();
        if ("about:blank".equals(url)) {
            searchInput.setText("");
        } else {
            model.setUrlText(url); // web 页面跳转时，更新页面的url值
            searchInput.setText(url);
        }
    }

    //获得选中的文本内容
    private String getSelectContentFromWebPage() {
        StringBuilder jsCommand = new StringBuilder().append("if(window.getSelection)");
        jsCommand.append(" {");
        jsCommand.append("return window.getSelection().toString();");
        jsCommand.append("} else if(document.selection && document.selection.createRange)");
        jsCommand.append(" {");
        jsCommand.append("return document.selection.createRange().htmlText;");
        jsCommand.append("}");
        webBrowser.executeJavascriptWithResult(jsCommand.toString());
        return (String) webBrowser.executeJavascriptWithResult(jsCommand.toString());
    }

    //控制器中的model
    public WebBrowserModel getModel() {
        return model;
    }

    //控制按钮状态
    private void setBtnState() {
        if (webBrowser == null) {
            return;
        }
        boolean backNavigationEnabled = webBrowser.isBackNavigationEnabled();
        boolean forwardNavigationEnabled = webBrowser.isForwardNavigationEnabled();
        btnBack.setEnabled(backNavigationEnabled);
        btnForward.setEnabled(forwardNavigationEnabled);
    }

    /**
     * 切换二级标签
     */
    public void changeCurWebBrowser() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                int index = tabPage.getModel().getCurSelectTabIndex();
                JPanel webpane = (JPanel) tabPage.getComponent(index);
                webBrowser = (JWebBrowser) webpane.getComponent(0);
                webBrowser.setVisible(true);
                if ("about:blank".equals(webBrowser.getResourceLocation())) {
                    searchInput.setText("");
                } else {
                    searchInput.setText(webBrowser.getResourceLocation());
                }
            }
        });
    }

    /**
     * 显示收藏夹编辑面板
     */
    public void showFavoriteEditPanel() {
        // A blank page cannot be bookmarked, so the call returns without showing anything.
        if ("about:blank".equals(webBrowser.getResourceLocation()) || "about:blank".equals(webBrowser.getPageTitle())) {
            return;
        }
        // Created on first use and shared by the edit pane and the list pane.
        if (favorite == null) {
            favorite = new WebFavorite(this, favoriteBtn);
        }
        favorite.showFavoriteEditPane();
    }

    public void showFavoriteListPanel() {
        if (favorite == null) {
            favorite = new WebFavorite(this, favoriteBtn);
        }
        favorite.showFavoriteListPane();
    }

    /**
     * 显示历史记录面板
     */
    public void showHistoryPanel() {
        history.showHistoryPanel();
    }

    /**
     * 从网页中生成IS
     */
    public void createISFromWebHtml() {

    }

    /**
     * 屏幕截图
     */
    private void createCutImage() {
        try {
            int titlebarH = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
            int funcBarH = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
            int tabH = (int)adapter.getLocalBlockParams("WEBBROWSER.TAB_HEADER").getHeight();
            int taskbarH = adapter.getTaskBarHeight();
            int frameX = adapter.getFrameX();
            int frameY = adapter.getFrameY();
            int frameW = adapter.getFrameWidth();
            int frameH = adapter.getFrameHeight();
            BufferedImage img = new Robot().createScreenCapture(new Rectangle(frameX, frameY + titlebarH, frameW, frameH - titlebarH - taskbarH));
            if (digestpanel != null) {
                digestpanel = null;
            }
            digestpanel = new DigestPanel(img, new Rectangle(0, tabH + funcBarH, frameW, frameH - tabH - funcBarH - taskbarH - titlebarH));
            // The controller receives the selection result as the callback.
            digestpanel.setCallBack(webController);
            this.setGlassPane(digestpanel);
            digestpanel.setVisible(true); //最后调用
        } catch (AWTException ex) {
            // If Robot cannot be created the error is logged and no overlay is shown.
            Logger.getLogger(WebBrowserController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The overlay is hidden in every case. Only a non-cancel result with a captured image goes on
     * to the save dialog.
     */
    private void operedScreenShot() {
        if (model.getShotOperType().equals(CallBack.OperType.CANCEL)) {
            digestpanel.setVisible(false);  //最先去掉外观面板
        } else if (model.getCutimg() == null) {
            digestpanel.setVisible(false);
        } else {
            digestpanel.setVisible(false);
            showPathChooseDialog();
        }
    }

    /**
     * 生成图片显示选文件夹界面
     */
    private void showPathChooseDialog() {
        String imageName = OriDate.formatDate(new Date(), "yyyyMMddHHmmss");
        model.setImageName(String.format(adapter.getLocalString("WebBrowser_Dordenia_Screenshot"), imageName));
        String path = OISEditorProcessor.getDefaultPercPath();
        OPipsSelectFilesWindow fileWin = new OPipsSelectFilesWindow(adapter.getLocalString("WebBrowser_Save_To"),
                path, 1, adapter.getLocalString("WebBrowser_File_Name"), true,
                model.getImageName(),
                adapter.getGlobalString("Global_Button_Ok"), true, false, "", false,
                false);
        fileWin.setFrameClass("WebBrowser");
        fileWin.setFrameIcon(this.getFrameIcon());
        fileWin.setTreePath("[1]");
        OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
        List<String> treetype = new ArrayList<String>();
        treetype.add("image");
        treefilter.setOldertypes(treetype);
        fileWin.getPipsTree().addFilter(treefilter);
        OPathSelectorFilterWholeNewImpl pathfilter = new OPathSelectorFilterWholeNewImpl();
        pathfilter.setOldertypes(treetype);
        fileWin.getPathSelector().addFilter(pathfilter);
        fileWin.addListeners(webController);
        fileWin.open();
        fileWin.lockFrame(this);
    }

    /**
     * Hides the native browser component while this frame is sent behind others; moveToFront shows
     * it again.
     */
    public void toBack() {
        if (webBrowser != null) {
            webBrowser.setVisible(false);
        }
    }

    @Override
    public void moveToFront() {
        super.moveToFront();
        if (webBrowser != null) {
            webBrowser.setVisible(true);
        }
    }

    public JWebBrowser getWebBrowser() {
        return webBrowser;
    }

    /**
     * Swaps the browser that navigation and button state act on without changing any tab.
     */
    public void setWebBrowser(JWebBrowser webBrowser) {
        this.webBrowser = webBrowser;
    }

    //内部监听器监听对应的事件并作出操作
    @Override
    public void stateChanged(WebBrowserChangeEvent event) {
        int changeType = event.getChangeType();
        if (changeType == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The field is set from the model before the action runs. Refresh and load
                    // both re-navigate to the model URL. An action type not listed here only
                    // updates the field and the buttons.
                    searchInput.setText(model.getUrlText());
                    if (model.getActionType().equals("action_back")) {
                        webBrowser.navigateBack();
                    } else if (model.getActionType().equals("action_forward")) {
                        webBrowser.navigateForward();
                    } else if (model.getActionType().equals("action_refresh")) {
                        webBrowser.navigate(model.getUrlText());
                    } else if (model.getActionType().equals("action_load")) {
                        webBrowser.navigate(model.getUrlText());
                    } else if (model.getActionType().equals("action_openwithnewtab")) {
                        openUrlWithNewTab(model.getUrlText());
                    }
                    setBtnState();
                }
            });
        } else if (changeType == 2) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The same event either starts a capture or, once the flag is cleared,
                    // processes the capture's result.
                    if (model.isShotScreen()) {
                        createCutImage();
                    } else {
                        operedScreenShot();
                    }
                }
            });
        }
    }
}
