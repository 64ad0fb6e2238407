/*
 * Holds the About page texts, which are all fetched once in the constructor, so version or
 * language changes made later show up only in a new instance. The pre-release flag is true only
 * when the edition string contains "Pre" (case-sensitive), and setIsPre can override it
 * afterwards.
 */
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

	public AboutPageModel() {
		loadData();
	}

	private void loadData() {
		version = getVersionText();

		if (VersionManageService.getInstance().getEdition().contains("Pre")) {
			isPre = true;
		} else {
			isPre = false;
		}

		body = adapter.getLocalString("Setting_AboutPageModel_Dordenia_Description_Content");

		copyright = adapter
				.getLocalString("Setting_AboutPageModel_Copyright_Statement");
		serviceProtocol = adapter.getLocalString("Setting_AboutPageModel_ServiceProtocol");
	}

	private String getVersionText() {
		String verText = VersionManageService.getInstance().getVersion();
		String buildText = VersionManageService.getInstance().getBuild();

		// Joins version and build with a dot, so version "3.2" and build "105" give "3.2.105".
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
