package com.dordenia.app.setting.model;

import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;

public class AboutPageModel {
	String copyright;
	String version;
	String body;
	private boolean isPre;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private String serviceProtocol;

	public AboutPageModel() {
		loadData();
	}

	private void loadData() {
		this.version = getVersionText();
		// contains is case-sensitive, so an edition text with "Pre" sets the flag but one with
		// only "pre" does not.
		if(VersionManageService.getInstance().getEdition().contains("Pre")) {
			isPre = true;
		} else {
			isPre = false;
		}
		this.body = adapter.getLocalString("Setting_AboutPageModel_Dordenia_Description_Content");
		this.copyright = adapter.getLocalString("Setting_AboutPageModel_Copyright_Statement");
		this.copyright = String.format(this.copyright, SettingConstants.COPYRIGHT);
		
		this.serviceProtocol = adapter.getLocalString("Setting_AboutPageModel_ServiceProtocol");
	}
	
	private String getVersionText() {
		String verText = VersionManageService.getInstance().getVersion();
		String buildText = VersionManageService.getInstance().getBuild();
		// For example, version "2.1" and build "305" give "2.1.305".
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
		return serviceProtocol;
	}
}
