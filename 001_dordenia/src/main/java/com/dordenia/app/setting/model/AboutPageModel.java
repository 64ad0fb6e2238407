package com.dordenia.app.setting.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;

public class AboutPageModel {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private boolean isPre;

    String version;
    String body;
    String copyright;

    public AboutPageModel() {
        super();
        loadData();
    }

    private void loadData() {
        version = VersionManager.getInstance().getVersion();
        // The check is case-sensitive, so a version type containing "pre" in lower case leaves
        // isPre false.
        if (VersionManager.getInstance().getVersionType().contains("Pre")) {
            isPre = true;
        } else {
            isPre = false;
        }

        body = adapter.getLocalString("Setting_AboutPageModel_Dordenia_Description_Content");

        copyright = adapter.getLocalString("Setting_AboutPageModel_Copyright_Statement");
        // The appended tail ends with closing font, center and html tags, so the full string is
        // built to be rendered as HTML.
        copyright += "Copyright©"+ " 2016 Example Corp. ";
        copyright += "All Rights Reserved.</font></center></html>";

    }

    public String getCopyright() {
        return copyright;
    }

    public String getVersion() {
        return version;
    }

    public String getBody() {
        return body;
    }

    public boolean isPre() {
        return isPre;
    }

    /**
     * loadData runs only in the constructor, so a value set here stays until it is changed again.
     */
    public void setIsPre(boolean isPre) {
        this.isPre = isPre;
    }

}
