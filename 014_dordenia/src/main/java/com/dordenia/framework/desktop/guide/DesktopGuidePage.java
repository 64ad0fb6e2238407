/*
 * Builds and shows a guide window for updates, with the background image turned on. showGuidePage
 * fills the inherited model with pages from createPageElement, selects the first page and shows
 * the window. hideGuidePage hides the window and empties the model, so each show builds its pages
 * again. Positions and images come from the shared UIAdapterUtil instance.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class DesktopGuidePage extends BaseGuidePage {
	
	private UIAdapterUtil adapter;
	
	/**
	 * 构造器
	 */
	public DesktopGuidePage() {
		// The flag is set before any page is built because createPageElement reads it twice: once
		// for the PageElement constructor and once to decide whether to load the background image.
		getModel().setShowBgImg(true);
		adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * 显示引导页
	 */
	@Override
	public void showGuidePage() {
		//创建需要显示的页面元素
		createGuidePage();
		
		//显示
		this.setVisible(true);
	}

	/**
	 * 构造从第一页到第多少页的页面个数
	 */
	private void createGuidePage(){
		//创建从第一页到第多少页
		int pageCount = 1;
		
		PageElement element = null;
		// With pageCount 1 the loop runs once and calls createPageElement(1), so one page is
		// added. Page numbers start at 1, while the model index set below starts at 0.
		for(int i = 0; i < pageCount; i++){
			element = createPageElement(i+1);
			
			//添加到model中
			getModel().addPageElement(element);
		}
		
		//指向第一页
		getModel().setIndex(0);
	}
	
	/**
	 * 根据页面序号构造元素
	 * @param index 序号
	 * @return element
	 */
	public PageElement createPageElement(int index){
		int tipX = 0;
		int tipY = 0;
		int buttonX = 0;
		int buttonY = 0;
		
		PageElement element = null;
		Image image = null;
		

		// Each key embeds the page number. For example, index 1 reads PAGE_UPD_TIP_1_X here and
		// loads tip_1.png for the tip image below.
		tipX = adapter.getGlobalBaseSize(String.format("PAGE_UPD_TIP_%d_X", index));
		tipY = adapter.getGlobalBaseSize(String.format("PAGE_UPD_TIP_%d_Y", index));
		buttonX = adapter.getGlobalBaseSize(String.format("PAGE_UPD_BUTTON_%d_X", index));
		buttonY = adapter.getGlobalBaseSize(String.format("PAGE_UPD_BUTTON_%d_Y", index));
		
		//1 页面位置
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY), getModel().isShowBgImg());
		
		//2 背景
		if(getModel().isShowBgImg()){
			Image imageBg =  adapter.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		
		//3 图片引导
		image =  adapter.getGlobalImage(String.format("/desktop/guide/update/tip_%d.png", index));
		element.setImageTip(image);
		
		//4 按钮
		image =  adapter.getGlobalImage("/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		
		//5 鼠标悬停时的按钮
		image =  adapter.getGlobalImage("/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		
		//6 显示类型
		element.addShowStyle(1);
		element.addShowStyle(5);
		
		return element;
	}
	
	/**
	 * 隐藏引导页
	 */
	@Override
	public void hideGuidePage() {
		this.setVisible(false);
		
		//removeAllElement
		getModel().clearAllElements();
	}
}
