package com.dordenia.app.setting.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;

public class AboutPageModel {
    
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    String version;
    String body;
    String copyright;
	private String serviceProtocol;
	private boolean isPre;

    public AboutPageModel(){
        loadData();
    }
    
    private void loadData() {
    	this.version = getVersionText();
    	// Case-sensitive substring test, so any edition name containing "Pre" anywhere sets the
    	// flag.
    	if (VersionManageService.getInstance().getEdition().contains("Pre")) {
    		isPre = true;
    	} else {
    		isPre = false;
		}
        this.body = adapter.getLocalString("Setting_AboutPageModel_Dordenia_Description_Content");
        copyright = adapter.getLocalString("Setting_AboutPageModel_Copyright_Statement");
    	// The localized statement is a format template whose placeholder receives the fixed
    	// notice.
    	copyright = String.format(copyright, "Copyright\u00a9 2022 Northwind Labs. All Rights Reserved.");
    	serviceProtocol = adapter.getLocalString("Setting_AboutPageModel_ServiceProtocol");

    }

    private String getVersionText() {
        String verText = VersionManageService.getInstance().getVersion();
		String buildText = VersionManageService.getInstance().getBuild();
		// Version "3.1" with build "42" gives "3.1.42".
		return verText + "." + buildText;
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

    public void setIsPre(boolean isPre) {
        this.isPre = isPre;
    }

    public String getServiceProtocol(){
    	return  this.serviceProtocol;
	}
}
