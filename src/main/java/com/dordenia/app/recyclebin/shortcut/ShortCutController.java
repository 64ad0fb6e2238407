/*
 * Handles clicks on the recycle bin shortcut: it launches the recycle bin app, or, if the user
 * lacks the ability, opens the VIP counter with that ability id. It also keeps the badge in step
 * with the user's VIP state, on user-change events and once at desktop start.
 */
package com.dordenia.app.recyclebin.shortcut;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.HashMap;

/**
 * <p>Description:manager the recyclebin short cut  </p>
 */
public class ShortCutController extends OAppShortCutBasePaneController implements UserChangedListener{

	private RecycleBinShortCut shortCut;
	
	public ShortCutController(RecycleBinShortCut shortCut) {
		this.shortCut = shortCut;
		this.shortCut.addShortCutListener(this);
		CloudUserManageService.getInstance().addUserChangedListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		shortCut.getShortcut().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if(CloudUserManageService.getInstance().isAccessableAbility("003001001")){
			//可以访问功能
			OAppManager.getInstance().execApplication("OriRecycleBin", new Object[0]);
		}else{
			//不可以访问功能，进行功能升级
			HashMap<String, Object> param = new HashMap<>();
			param.put("abilityId", "003001001");
			OAppManager.getInstance().execAction("OriVip", "openVipCounter", new Object[]{param}, false);
		}
		
		// A null cursor makes the component use its parent's cursor again, which ends the wait
		// cursor set at the start of the click.
		shortCut.getShortcut().setCursor(null);
	}

	@Override
	public void userStateChanged(UserChangedEvent event) {
		// Only events with id 1 or 2 update the badge, and it shows when the user is not VIP.
		if(event.getId() == 2 || event.getId() == 1){
			shortCut.setShowVipSign(!CloudUserManageService.getInstance().isVip());
		}
	}
	
	/**
	 * Description:刷新Vip角标显示状态
	 */
	private void refreshVipSign(){
		// The VIP check runs on the pool thread, not on the caller's thread.
		FixedThreadPool.getInstance().execute(()->{
			shortCut.setShowVipSign(!CloudUserManageService.getInstance().isVip());
		});
	}
	
	@Override
	public void desktopStartNotice() {
		super.desktopStartNotice();
		
		refreshVipSign();
	}
}
