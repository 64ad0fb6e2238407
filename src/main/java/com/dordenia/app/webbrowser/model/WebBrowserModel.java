/*
 * Holds browser session state: the start URL, whether to open the default page, the current action
 * type, and screenshot settings along with the captured image and its name. The constructor opens
 * the default page, leaves screenshot mode off, and takes the URL from WebBrowserUtil's home page.
 * Only setActionType and setShotScreen notify the registered WebBrowserChangeListeners, and each
 * passes its own number to the event. Changes made through the other setters reach listeners only
 * when one of those two fires next.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.app.webbrowser.controller.CallBack;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.event.WebBrowserChangeEvent;
import com.dordenia.app.webbrowser.event.WebBrowserChangeListener;
import com.dordenia.app.webbrowser.util.WebBrowserUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebBrowserModel {
    private List<HistoryRecord> tabbedTagData = new ArrayList<HistoryRecord>();
    private Map<String, List<HistoryRecord>> webPages = new HashMap<String, List<HistoryRecord>>();
    private BufferedImage cutimg;
    /**
     * hold the url when webBrowser is stated.
     */
    private String urlText;
    private boolean openDefaultPage;
    private String actionType;
    private CallBack.OperType shotOperType;
    private boolean shotScreen;
    
    private String imageName;

    // 监听状态(将状态分为:ActionType StartCapture ReachingPage等...)
    private List<WebBrowserChangeListener> changeListeners = new ArrayList<WebBrowserChangeListener>();

    public WebBrowserModel() {
        /*
         * 初始： 1.要跳转到defaultpage. 2.未开始shotscreen 3.url为浏览器主页
         */
        openDefaultPage = true;
        shotScreen = false;
        urlText = WebBrowserUtil.getBrowserHomePageUrl();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice; removal drops one occurrence
     * at a time.
     */
    public void addWebBrowserChangeListener(WebBrowserChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeWebBrowserChangeListener(WebBrowserChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Calls the listeners synchronously on the caller's thread, in the order they were registered.
     * A listener that adds or removes listeners inside stateChanged makes the ArrayList iterator
     * throw ConcurrentModificationException.
     */
    public void fireStateChanged(WebBrowserChangeEvent ev) {
        for (WebBrowserChangeListener listener : changeListeners) {
            listener.stateChanged(ev);
        }
    }

    public BufferedImage getCutimg() {
        return cutimg;
    }

    public void setCutimg(BufferedImage cutimg) {
        this.cutimg = cutimg;
    }

    public String getUrlText() {
        return urlText;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

    public boolean isOpenDefaultPage() {
        return openDefaultPage;
    }

    public void setOpenDefaultPage(boolean openDefaultPage) {
        this.openDefaultPage = openDefaultPage;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * The field is set before the event is built, so listeners reading getActionType see the new
     * value. The event gets 1 as its first argument.
     */
    public void setActionType(String operType) {
        this.actionType = operType;
        fireStateChanged(new WebBrowserChangeEvent(1, this));
    }

    public CallBack.OperType getShotOperType() {
        return shotOperType;
    }

    public void setShotOperType(CallBack.OperType shotOperType) {
        this.shotOperType = shotOperType;
    }

    public boolean isShotScreen() {
        return shotScreen;
    }

    /**
     * Same order as setActionType, but the event gets 2, which lets listeners tell the two
     * notifications apart.
     */
    public void setShotScreen(boolean shotScreen) {
        this.shotScreen = shotScreen;
        fireStateChanged(new WebBrowserChangeEvent(2, this));
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

}
