/*
 * Handles the personal-info pane. On "perinfo_next" it compares the pane's current domain
 * selection with the one remembered from the previous press. If it is unchanged it goes to page
 * 11; if it changed, it stores the new selection in the init cache and goes to page 10. Item state
 * changes re-run the pane's domain check.
 */
package com.dordenia.framework.init.view.widget.controller;

import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.widget.InitPerInfoPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 *
 * InitPerInfoPaneController
 *
 */
public class InitPerInfoPaneController extends InitBusinessPaneController {
	private Logger logger = OriLog.getLogger(InitPerInfoPaneController.class);
	private InitPerInfoPane perInfoPane;
	private JComponent cursorOwer;

	public UIAdapterUtil adapterUtil;
	/**
	 * Null until the first "perinfo_next"; it is then treated as "", so an empty first selection
	 * counts as unchanged.
	 */
	private String selectedDomains;//选择的项目域

	public InitPerInfoPaneController(InitPerInfoPane perInfoPane){
		this.perInfoPane = perInfoPane;
		adapterUtil = UIAdapterUtil.getInstance();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any exception, including a source that is not a JComponent, is logged and swallowed.
		try{
			String command = e.getActionCommand();
			cursorOwer = (JComponent)e.getSource();
			cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));//光标变成等待光标
			if(command.equals("perinfo_next")){
				String currentSelectedDomains = perInfoPane.getSelectedDomains();
				if(selectedDomains==null) selectedDomains="";//如果之前没有选中,则置为空串
				// Example: a first press with "A" selected caches "A" and opens page 10, and a
				// second press with "A" still selected opens page 11 without writing the cache.
				if(currentSelectedDomains.equals(selectedDomains)){
					//自定义事件
					NaviChangeEvent event = new NaviChangeEvent(11);//进入人员设置
					perInfoPane.fireNavigationChanged(event);
				}else{//选择的域发生改变
					selectedDomains = currentSelectedDomains;
					InitCache.putDataToCache("cache_selecteddomains", currentSelectedDomains);
					//自定义事件
					NaviChangeEvent event = new NaviChangeEvent(10);//进入选择单位界面
					perInfoPane.fireNavigationChanged(event);
				}
			}
			cursorOwer.setCursor(null);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		perInfoPane.checkSelectedDomains();
	}
}
