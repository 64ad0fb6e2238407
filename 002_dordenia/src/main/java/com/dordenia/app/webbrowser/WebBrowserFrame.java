/*
 * Hosts native browser tabs in an internal application frame, with a toolbar of back, forward,
 * address field, refresh, screenshot and favorites buttons. A single WebBrowserController listens
 * to the address field, tab pages, toolbar buttons and each JWebBrowser, and writes what it learns
 * into the shared WebBrowserModel. The model calls back into stateChanged, which carries out
 * navigation, opens tabs, or starts and finishes screenshots on the Swing event thread. The
 * webBrowser field holds the browser of the tab most recently opened or selected, and the title,
 * location, button-state and screenshot code all act on it. The frame puts itself into
 * WebBrowserCache during init, and close clears that cache.
 */
package com.dordenia.app.webbrowser;

import chrriis.dj.nativeswing.NSOption;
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
import java.awt.Toolkit;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class WebBrowserFrame extends OAppFrame implements WebBrowserChangeListener {

	/**
	 * Records openApp during init and closeApp in close.
	 */
	UserLogger userLogger = OriLog.getUserLogger("OriWebBrowser");
	private WebBrowserController webController;
	/**
	 * Built at field initialisation so the array constructor can set openDefaultPage before init
	 * reads it.
	 */
	private WebBrowserModel model = new WebBrowserModel();
	/**
	 * The browser that title, location, button and navigation handling act on; openUrlWithNewTab
	 * and changeCurWebBrowser replace it.
	 */
	private JWebBrowser webBrowser;
	private OWebBrowserUrl searchInput;
	private OToolBarButton btnBack;
	private OToolBarButton btnForward;
	private OToolBarButton btnRefresh;
	private OToolBarButton favoriteBtn;
	private OCustTabPages tabPage;
	private Dimension screenSize;
	public JScrollPane scrollPane;

	private WebHistory history;
	private WebFavorite favorite;
	private DigestPanel digestpanel;
	private UIAdapterUtil adapter;

	public WebBrowserFrame() {
		super(WebBrowserConstants.APP_TITLE, "WebBrowser", false, true);
		init();
	}

	public WebBrowserFrame(Object[] objs) {
		super(WebBrowserConstants.APP_TITLE, "WebBrowser", false, true);
		// objs[0] must be a Boolean or the cast throws; an empty array throws before the null
		// check can help. WebBrowserAction passes {false}.
		if(objs != null && objs[0] != null) {
			boolean isOpenDefaultPage = (Boolean) objs[0];
			model.setOpenDefaultPage(isOpenDefaultPage);
		}
		init();
	}

	/**
	 * The listener is registered and the controller is given the model before any component is
	 * built, so events raised while building reach both.
	 */
	private void init() {
		userLogger.record(UserLogger.UserAction.openApp); 
		model.addWebBrowserChangeListener(this);
		webController = new WebBrowserController(this);
		webController.setModel(model);
		adapter = UIAdapterUtil.getInstance();
		setFrameIcon(new ImageIcon(adapter.getLocalImage("/webbrowser/content/browser.png")));
		initComponents();
		WebBrowserCache.putWebBrowserFrame(this);
		// This runs last, after the components exist and the frame is cached, so that stateChanged
		// finds tabPage and searchInput in place if the model reports this change.
		if(model.isOpenDefaultPage()) {
			model.setActionType("action_openwithnewtab");
		}
	}

	private void initComponents() {

		searchInput = new OWebBrowserUrl();
		// The controller sees every edit to the address text, Enter through the action listener,
		// and raw key presses.
		searchInput.getDocument().addDocumentListener(webController);
		searchInput.addActionListener(webController);
		searchInput.addKeyListener(webController);

		tabPage = new OCustTabPages();
		tabPage.addActionListener(webController);
		tabPage.addwebChangeListener(webController);
		createScrollPane();
		history = new WebHistory(model, searchInput);
		setWorkPane(tabPage);
		this.getContentPane().add(tabPage);
		// Sets webBrowser to a first browser before any tab exists, so setBtnState and the
		// handlers have a browser to query.
		createWebBrowser();

		// Each button takes two image paths that go to setButtonIcons in order, index 0 then index
		// 1. The action command is what identifies the button to the shared controller.
		String[] imgPath = {"/webbrowser/toolbar/back_enabled.png","/webbrowser/toolbar/back_disabled.png"};
		btnBack = createToolBarButton(imgPath, null, "action_back", adapter.getLocalString("Browser_ToolBar_Tip_Retreat"));
		imgPath = new String[]{"/webbrowser/toolbar/forward_enabled.png","/webbrowser/toolbar/forward_disabled.png"};
		btnForward = createToolBarButton(imgPath, null, "action_forward", adapter.getLocalString("Browser_ToolBar_Tip_Advance"));
		imgPath = new String[]{"/webbrowser/toolbar/refresh_enabled.png","/webbrowser/toolbar/refresh_disabled.png"};
		btnRefresh = createToolBarButton(imgPath, null, "action_refresh", adapter.getLocalString("Browser_ToolBar_Tip_Refresh"));
		imgPath = new String[]{"/webbrowser/toolbar/screenshot_enabled.png","/webbrowser/toolbar/screenshot_disabled.png"};
		// Screenshot and favorites pass a visible label; back, forward and refresh pass null,
		// which becomes empty text.
		OToolBarButton screenshot = createToolBarButton(imgPath, adapter.getLocalString("Browser_ToolBar_Tip_ScreenShot"), "screenshot", adapter.getLocalString("Browser_ToolBar_Tip_ScreenShot"));
		imgPath = new String[]{"/webbrowser/toolbar/favorites_enabled.png","/webbrowser/toolbar/favorites_disabled.png"};
		favoriteBtn = createToolBarButton(imgPath, adapter.getLocalString("Browser_ToolBar_Tip_Favorites"), "action_showfavorite", adapter.getLocalString("Browser_ToolBar_Tip_Favorites"));

		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The width is 65% of the screen width; on a 1920-pixel screen that is (int)1248.0 = 1248
		// pixels.
		searchInput.setPreferredSize(new Dimension((int)(screenSize.getWidth()*0.65), adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT")));
		searchInput.setFont(adapter.getGlobalFont("BODY_FONT"));
		searchInput.setOpaque(false);
		// The zero gaps and the order of the add calls fix the left-to-right layout of the
		// toolbar.
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		int space = adapter.getGlobalBaseSize("SPACING");
		toolBar.setBorder(BorderFactory.createEmptyBorder(0, space, 0, space));
		toolBar.setOpaque(false);
		toolBar.add(btnBack);
		toolBar.add(btnForward);
		toolBar.add(searchInput);
		toolBar.add(btnRefresh);
		toolBar.add(screenshot);
		toolBar.add(favoriteBtn);
		setToolBar(toolBar);
	}

	@Override
	public void close(){
		super.close();
		WebBrowserCache.clearObjCache();
		userLogger.record(UserLogger.UserAction.closeApp);
	}

	/**
	 * btnStateImg needs at least two entries. A null name becomes empty text, and every button
	 * reports to webController.
	 */
	private OToolBarButton createToolBarButton(String[] btnStateImg, String name, String command, String tipText) {
		OToolBarButton toolBarButton = new OToolBarButton();
		toolBarButton.setButtonIcons(new Image[]{adapter.getLocalImage(btnStateImg[0]),adapter.getLocalImage(btnStateImg[1])});
		toolBarButton.setActionCommand(command);
		toolBarButton.setText(name==null?"":name);
		toolBarButton.setToolTipText(tipText);
		toolBarButton.addActionListener(webController);
		return toolBarButton;
	}


	/**
	 * Builds a transparent, borderless scroll pane that shows scroll bars only as needed and uses
	 * the framework's white OScrollBar for both directions.
	 */
	private void createScrollPane() {

		scrollPane = new JScrollPane();
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(new OScrollBar(1,
				Color.WHITE));
		scrollPane.setHorizontalScrollBar(new OScrollBar(0,
				Color.WHITE));
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);

	}

    /**
     * Makes a browser with no bars and no default context menu, navigates it to the model's URL
     * text, then attaches the controller. It is not placed in a tab here.
     */
    public void createWebBrowser(){
    	webBrowser = new JWebBrowser(new NSOption[]{JWebBrowser.proxyComponentHierarchy()});
    	webBrowser.setBarsVisible(false);
		webBrowser.setDefaultPopupMenuRegistered(false);
		webBrowser.getNativeComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent paramMouseEvent) {
			}

			@Override
			public void mouseReleased(MouseEvent paramMouseEvent) {
			}
		});
		webBrowser.navigate(model.getUrlText());
		webBrowser.addWebBrowserListener(webController);
    }

	/**
	 * Replaces webBrowser, so later title, location and navigation calls target this new tab. The
	 * controller is attached before navigate so it receives the first page's events.
	 */
	private void openUrlWithNewTab(String urltext) {
		webBrowser = new JWebBrowser(new NSOption[]{JWebBrowser.proxyComponentHierarchy()});
    	webBrowser.setBarsVisible(false);
		webBrowser.setDefaultPopupMenuRegistered(false);
		webBrowser.getNativeComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent paramMouseEvent) {
			}

			@Override
			public void mouseReleased(MouseEvent paramMouseEvent) {
			}
		});
		webBrowser.addWebBrowserListener(webController);
		webBrowser.navigate(urltext);
		JWebBrowserContainer jWebBrowserContainer = new JWebBrowserContainer(webBrowser);
		// The tab is first labelled with the URL; titleChanged relabels the selected tab once the
		// page title arrives.
		tabPage.addTab(urltext, jWebBrowserContainer,true);
		// about:blank shows as an empty address field instead of the literal text.
		if("about:blank".equals(urltext)){
			searchInput.setText("");
		}else{
			searchInput.setText(urltext);
		}
    }
	/**
	 * Does nothing while no tab is selected, and in that case records no history entry either.
	 * Otherwise it labels the tab, with a localized label for a blank page, adds location and
	 * title to history, and refreshes the back and forward buttons.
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
	 * For about:blank only the field is cleared; the model keeps its previous URL text.
	 */
	public void locationChanged(){
		String url = webBrowser.getResourceLocation();
		if("about:blank".equals(url)){
			searchInput.setText("");
		}else{
			model.setUrlText(url);
			searchInput.setText(url);
		}
	}

    /**
     * The script returns the selected text through window.getSelection where that exists, and
     * otherwise the HTML of document.selection's range. The second call's result is cast to
     * String.
     */
    private String getSelectContentFromWebPage(){
    	StringBuilder jsCommand = new StringBuilder();
    	jsCommand.append("if(window.getSelection) {");
		jsCommand.append("return window.getSelection().toString();");
		jsCommand.append("} else if(document.selection && document.selection.createRange) {");
		jsCommand.append("return document.selection.createRange().htmlText;");
		jsCommand.append("}");
	    webBrowser.executeJavascriptWithResult(jsCommand.toString());
	    return (String) webBrowser.executeJavascriptWithResult(jsCommand.toString());
    }

    public WebBrowserModel getModel() {
        return model;
    }
	/**
	 * The guard covers any call made before a browser exists. Button state mirrors the current
	 * browser's own history.
	 */
	private void setBtnState() {
		if(webBrowser == null) {
			return;
		}
		boolean backNavigationEnabled = webBrowser.isBackNavigationEnabled();
		boolean forwardNavigationEnabled = webBrowser.isForwardNavigationEnabled();
		btnBack.setEnabled(backNavigationEnabled);
		btnForward.setEnabled(forwardNavigationEnabled);
	}

	/**
	 * Deferred to the event thread so it reads the selection after the tab change completes. Each
	 * tab component must be a JPanel whose first child is the JWebBrowser, or the casts throw.
	 * Unlike locationChanged, the model's URL text is left unchanged.
	 */
	public void changeCurWebBrowser(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				int index = tabPage.getModel().getCurSelectTabIndex();
				JPanel webpane = (JPanel)tabPage.getComponent(index);
				webBrowser = (JWebBrowser)webpane.getComponent(0);
				webBrowser.setVisible(true);
				if("about:blank".equals(webBrowser.getResourceLocation())){
					searchInput.setText("");
				}else{
					searchInput.setText(webBrowser.getResourceLocation());
				}
			}
		});

	}
	public void showFavoriteEditPanel(){
		// Blank pages cannot be bookmarked. The WebFavorite is created lazily and shared with
		// showFavoriteListPanel.
		if("about:blank".equals(webBrowser.getResourceLocation()) || "about:blank".equals(webBrowser.getPageTitle())){
			return;
		}
		if(favorite == null){
			favorite = new WebFavorite(this,favoriteBtn);
		}
		favorite.showFavoriteEditPane();
	}

	public void showFavoriteListPanel(){
		if(favorite == null){
			favorite = new WebFavorite(this,favoriteBtn);
		}
		favorite.showFavoriteListPane();
	}

	public void showHistoryPanel(){
		history.showHistoryPanel();
	}


	public void createISFromWebHtml(){

	}

	/**
	 * Captures the screen between the title bar and the task bar. For example, on a 1920x1080
	 * screen with a 30-pixel title bar and a 40-pixel task bar, the capture rectangle is
	 * (0,30,1920,1010). With a 28-pixel tab header and a 36-pixel function bar, the DigestPanel
	 * region is (0,64,1920,976). The panel is installed as the glass pane and reports back through
	 * the controller.
	 */
	private void createCutImage(){
		try {
			int titlebarH = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
			int funcBarH = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
			int tabH = (int) adapter.getLocalBlockParams("WEBBROWSER.TAB_HEADER").getHeight();
			int taskbarH = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
			int screenW = adapter.screenWidth;
			int screenH = adapter.screenHeight;
			BufferedImage img = new Robot().createScreenCapture(new Rectangle(0, titlebarH,screenW, screenH-titlebarH-taskbarH));
			if(digestpanel!=null){
				digestpanel = null;
			}
			digestpanel = new DigestPanel(img,new Rectangle(0, tabH + funcBarH,screenW, screenH-tabH - funcBarH-taskbarH));
			digestpanel.setCallBack(webController);
			this.setGlassPane(digestpanel);
			digestpanel.setVisible(true);
		} catch (AWTException ex) {
			// A Robot failure is logged at SEVERE under the controller's logger name, and no panel
			// is shown.
			Logger.getLogger(WebBrowserController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Requires createCutImage to have set digestpanel first. Every branch hides the panel, and the
	 * save dialog opens only when the user did not cancel and the model holds a cut image.
	 */
	private void operedScreenShot(){
		if(model.getShotOperType().equals(CallBack.OperType.CANCEL)){
			digestpanel.setVisible(false);
		}else{
			if(model.getCutimg() == null){
				digestpanel.setVisible(false);
			}else{
				digestpanel.setVisible(false);
				showPathChooseDialog();
			}
		}
	}

	/**
	 * Names the image from a 14-digit yyyyMMddHHmmss timestamp, passed as the single argument to
	 * the localized template. The tree and path selector are both filtered to the "image" type,
	 * and the controller receives the dialog's result. lockFrame runs after open.
	 */
	private void showPathChooseDialog(){
		String imageName = OriDate.formatDate(new Date(), "yyyyMMddHHmmss");
		model.setImageName(String.format(adapter.getLocalString("WebBrowser_Dordenia_Screenshot"),imageName));
		String path = OISEditorProcessor.getDefaultPercPath();
		OPipsSelectFilesWindow fileWin =new OPipsSelectFilesWindow(adapter.getLocalString("WebBrowser_Save_To"),
				path, 1, adapter.getLocalString("WebBrowser_File_Name"), true, 
				model.getImageName(), adapter.getGlobalString("Global_Button_Ok"), 
				true, false,"", false, false);  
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
	 * A native browser is a heavyweight component, so it is hidden while the frame is behind
	 * others; moveToFront shows it again.
	 */
	public void toBack(){
		if(webBrowser != null) {
			webBrowser.setVisible(false);
		}
	}

	@Override
	public void moveToFront() {
		super.moveToFront();
		if(webBrowser != null) {
		webBrowser.setVisible(true);
		}
	}

	public JWebBrowser getWebBrowser() {
		return webBrowser;
	}

	public void setWebBrowser(JWebBrowser webBrowser) {
		this.webBrowser = webBrowser;
	}

	@Override
	public void stateChanged(WebBrowserChangeEvent event) {
		// Any other change type is ignored. Both branches read the model later, on the event
		// thread, so they see its state at run time rather than at the moment the event fired.
		int changeType = event.getChangeType();
		// 1: navigation request, 2: screenshot start or finish
		if(changeType == 1){
			SwingUtilities.invokeLater(new Runnable(){

				@Override
				public void run() {
					// The address field takes the model URL before the action runs. Refresh and
					// load both re-navigate to that URL, back and forward use the browser's own
					// history, and an unknown action only updates the field and buttons. A null
					// action type throws.
					searchInput.setText(model.getUrlText());
					if(model.getActionType().equals("action_back")) {
						webBrowser.navigateBack();
					}else if(model.getActionType().equals("action_forward")) {
						webBrowser.navigateForward();
					}else if (model.getActionType().equals("action_refresh")) {
						webBrowser.navigate(model.getUrlText());
					} else if(model.getActionType().equals("action_load")) {
						webBrowser.navigate(model.getUrlText());
					}else if(model.getActionType().equals("action_openwithnewtab")) {
						openUrlWithNewTab(model.getUrlText());
					}
					setBtnState();
				}
				
			});
		}else if(changeType == 2){				
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {					
					if(model.isShotScreen()){
						createCutImage();
					} else {
						operedScreenShot();
					}
				}
            });
		}
	}
}
