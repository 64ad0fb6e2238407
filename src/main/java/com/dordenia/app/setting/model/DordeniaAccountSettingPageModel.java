/*
 * Records whether the signed-in cloud user has an id. It is computed at construction and
 * recomputed only when refreshHasDordeniaId is called, while setHasDordeniaId overrides it
 * directly.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;

public class DordeniaAccountSettingPageModel extends OBaseSettingModel{
	
	private boolean hasDordeniaId;

	public DordeniaAccountSettingPageModel(){
		refreshHasDordeniaId();
	}
	
	public void refreshHasDordeniaId() {
		DordeniaCloudUser userFromLocal = CloudUserManageService.getInstance().getCurrentUser();
		// A user object with a null id counts the same as no user at all.
		if (userFromLocal == null || userFromLocal.getUserId() == null) {
			hasDordeniaId = false;
		}else{
			hasDordeniaId = true;
		}
	}

	public boolean isHasDordeniaId() {
		return hasDordeniaId;
	}

	public void setHasDordeniaId(boolean hasDordeniaId) {
		this.hasDordeniaId = hasDordeniaId;
	}

}
