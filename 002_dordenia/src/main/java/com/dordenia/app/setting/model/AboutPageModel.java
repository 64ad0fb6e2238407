package com.dordenia.app.setting.model;

import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;

public class AboutPageModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	String version;
	String body;
	String copyright;
	private String serviceProtocol;
	private boolean isPre;

	public AboutPageModel() {
		loadData();
	}

	private void loadData() {
		version = getVersionText();

		// The flag is true when the edition string contains "Pre" anywhere, matched
		// case-sensitively.
		if (VersionManageService.getInstance().getEdition().contains("Pre")) {
			isPre = true;
		} else {
			isPre = false;
		}
		body = adapter.getLocalString("Setting_AboutPageModel_Dordenia_Description_Content");
		copyright = adapter.getLocalString("Setting_AboutPageModel_Copyright_Statement");
		copyright = String.format(copyright, SettingConstants.COPYRIGHT);
		serviceProtocol = adapter.getLocalString("Setting_AboutPageModel_ServiceProtocol");
	}

	private String getVersionText() {
		String verText = VersionManageService.getInstance().getVersion();
		String buildText = VersionManageService.getInstance().getBuild();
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

	public String getServiceProtocol() {
		return serviceProtocol;
	}
}
