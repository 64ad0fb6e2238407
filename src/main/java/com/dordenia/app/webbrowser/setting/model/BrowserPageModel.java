/*
 * Holds the browser's home-page choice, a style plus an optional URL, for a settings view. It
 * reads the stored setting once when built and writes it back in save(). Setters update state,
 * recompute canSave where relevant, then notify every registered ChangeListener with one shared
 * ChangeEvent. The stored value is a JSON object whose integer "type" is a BrowserHomePageStyle
 * code and whose "url" is a string, the same layout WebBrowserUtil.getBrowserHomePageUrl reads.
 */
package com.dordenia.app.webbrowser.setting.model;

import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.app.webbrowser.util.WebBrowserServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class BrowserPageModel {

    private Logger logger = OriLog.getLogger(BrowserPageModel.class);
    private BrowserHomePageStyle homePageStyle;
    private String homePageUrl;

    /**
     * False after construction; raised by the style and URL setters, and set freely by setCanSave.
     */
    private Boolean canSave;
    private String errorMsg;
    private Color colorErrMsg;
    private UIAdapterUtil adapter;
    /**
     * 只有一个事件
     */
    protected transient ChangeEvent changeEvent = new ChangeEvent(this);
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Fetched through the service when the model is created; stays null when no home-page setting
     * exists or the call fails, in which case save() creates a new one.
     */
    private WebBrowserSetting setting
            = WebBrowserServiceProcessor.getInstance().getWebBrowserSetting();

    /**
     * The codes 0, 1 and 2 are the values stored under "type".
     */
    public static enum BrowserHomePageStyle {

        DEFAULT(0),//默认
        BLANK(1),//空页面
        CUSTOMIZED(2);// 自定义

        private int code;

        BrowserHomePageStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans the constants in order and returns null when none has the code, for example for 7.
         */
        public static BrowserHomePageStyle getBrowserHomePageStyleByCode(int code) {
            BrowserHomePageStyle ret = null;
            for (BrowserHomePageStyle c : BrowserHomePageStyle.values()) {
                if (c.getCode() == code) {
                    ret = c;
                    break;
                }
            }
            return ret;
        }
    };

    /**
     * 创建新的实例 {@code BrowserPageModel}。
     */
    public BrowserPageModel() {
        // DEFAULT stands when there is no stored setting or its value fails to parse as JSON.
        homePageStyle = BrowserHomePageStyle.DEFAULT;
        if (setting != null) {
            JSONObject homeObj = null;
            try {
                homeObj = new JSONObject(setting.getValue());
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            if (homeObj != null) {
                // The style taken from this code replaces DEFAULT even when the lookup yields
                // null.
                int homepageType = homeObj.optInt("type");
                // 类型
                homePageStyle = BrowserHomePageStyle.getBrowserHomePageStyleByCode(homepageType);
                String homepageUrl = homeObj.optString("url");
                // url地址
                if (homepageUrl != null && !homepageUrl.isEmpty()) {
                    // Only a non-empty stored URL is copied, so CUSTOMIZED with an empty saved URL
                    // leaves homePageUrl null until the user types one.
                    homePageUrl = homepageUrl;
                }
            }
        }
        // Saving starts disabled, so the view can enable it only after the user changes something.
        canSave = false;
        adapter = UIAdapterUtil.getInstance();
        colorErrMsg = adapter.getGlobalColor("LIGHT_BLUE");
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        // Under CUSTOMIZED a non-empty URL enables saving, but this setter never clears canSave,
        // so emptying the URL keeps the previous flag; listeners are notified in every case.
        this.homePageUrl = homePageUrl;
        // 如果是自定义
        if (homePageStyle.equals(BrowserHomePageStyle.CUSTOMIZED)) {
            // 如果url不为空
            if (this.homePageUrl != null && !this.homePageUrl.isEmpty()) {
                this.canSave = true;
            }
        }
        fireStateChanged();
    }

    public BrowserHomePageStyle getHomePageStyle() {
        return homePageStyle;
    }

    public void setHomePageStyle(BrowserHomePageStyle homePageStyle) {
        this.homePageStyle = homePageStyle;
        // DEFAULT and BLANK need no url, so they enable saving at once. CUSTOMIZED needs a
        // non-empty url.
        if (!this.homePageStyle.equals(BrowserHomePageStyle.CUSTOMIZED)) {
            this.canSave = true;
        } else {
            this.canSave = this.homePageUrl != null && !this.homePageUrl.isEmpty();
        }
        fireStateChanged();
    }

    /**
     * Writes the current style and URL as JSON into the "homepage" setting and sends it to the
     * service. It returns true only when the reply is a non-empty id, which is stored on setting
     * so the next save sends it along.
     */
    public boolean save() {
        // 以下是保存首页的设置
        if (setting == null) {
            setting = new WebBrowserSetting();
        }
        //type name 定位为  homepage
        setting.setName("homepage");
        // 显示名字
        setting.setShowName("homepage");
        // value 为JSON
        JSONObject homeObj = new JSONObject();
        try {
            // 类型
            homeObj.put("type", homePageStyle.getCode());
            // url地址
            homeObj.put("url", homePageUrl);
        } catch (JSONException ex) {
            // A failed put is only logged; the object built so far is still saved.
            logger.error(OriLog.logStack(ex));
        }
        setting.setValue(homeObj.toString());
        String id = WebBrowserServiceProcessor.getInstance().addOrUpdateWebBrowserSetting(setting);
        if (id != null && !id.isEmpty()) {
            setting.setId(id);
            return true;
        } else {
            return false;
        }
    }

    public Boolean getCanSave() {
        return canSave;
    }

    public void setCanSave(Boolean canSave) {
        this.canSave = canSave;
        fireStateChanged();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        fireStateChanged();
    }

    public Color getColorErrMsg() {
        return colorErrMsg;
    }

    public void setColorErrMsg(Color colorErrMsg) {
        this.colorErrMsg = colorErrMsg;
        fireStateChanged();
    }

    public Color getColor(String id) {
        return adapter.getGlobalColor(id);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        // EventListenerList stores pairs, the class at an even index and the listener after it, so
        // stepping by 2 from the end notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();

// Process the listeners last to first, notifying those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    // The field is transient, so it can be null after deserialization and is
                    // rebuilt here before use.
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }

    }

}
