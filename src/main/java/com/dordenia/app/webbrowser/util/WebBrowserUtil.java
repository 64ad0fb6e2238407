/*
 * Works out the address the browser opens as its home page from the stored "homepage" setting.
 * With no setting, or a value that does not parse as JSON, it returns the built-in default. A
 * BLANK style yields an empty string, a CUSTOMIZED style with a non-empty "url" yields that URL,
 * and other cases keep the default.
 */
package com.dordenia.app.webbrowser.util;

import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.app.webbrowser.setting.model.BrowserPageModel.BrowserHomePageStyle;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class WebBrowserUtil {

    private static Logger logger = OriLog.getLogger(WebBrowserUtil.class);

    public static String getBrowserHomePageUrl() {
        String url = "www.homepage.example";
        WebBrowserSetting setting = WebBrowserServiceProcessor.getInstance().getWebBrowserSetting();
        if (setting != null) {

            BrowserHomePageStyle homePageStyle = BrowserHomePageStyle.DEFAULT;

            JSONObject homeObj = null;
            try {
                homeObj = new JSONObject(setting.getValue());
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            // A parse failure has already been logged, so the default is returned without reading
            // any field.
            if (homeObj == null) {
                return url;
            }
            // The code is mapped through the same enum lookup BrowserPageModel uses, so unknown
            // codes give null.
            int homepageType = homeObj.optInt("type");
            // 类型
            homePageStyle = BrowserHomePageStyle.getBrowserHomePageStyleByCode(homepageType);

            /** 浏览器首页地址 **/
            // 如果是自定义
            if (homePageStyle.equals(BrowserHomePageStyle.CUSTOMIZED)) {
                // 如果url不为空
                String homepageUrl = homeObj.optString("url");
                // An empty stored URL keeps the default; for example {"type":2,"url":""} returns
                // the default address.
                if (homepageUrl != null && !homepageUrl.isEmpty()) {
                    url = homepageUrl;
                }
            } else if (homePageStyle.equals(BrowserHomePageStyle.BLANK)) {
                // 如果是空页面
                url = "";
            }
        }
        // BLANK returns an empty string, not ABOUT_BLANK, so callers must handle an empty address.
        return url;
    }
}
