/*
 * Builds and shows a fixed startup guide of five pages. showGuidePage adds every page to the
 * inherited model through createGuidePage, then selects index 0 and makes the window visible.
 * hideGuidePage hides the window and clears the model, so a later show builds all five pages
 * again. Each page pairs a tip image and a button image with positions read by key from the shared
 * UIAdapterUtil instance.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class InitGuidePage extends BaseGuidePage {
	private UIAdapterUtil adapter;

	public InitGuidePage() {
		adapter = UIAdapterUtil.getInstance();
	}

	@Override
	public void showGuidePage() {

		// 初始化页面内容
		createGuidePage();

		// 显示至第一页
		getModel().setIndex(0);
		// Index 0 is selected only after createGuidePage has filled the model, so the first page
		// exists when the window appears.
		this.setVisible(true);
	}
	
	/**
	 * Adds five pages in a fixed order, and each block repeats the same steps: read the tip and
	 * button positions by that page's own keys, build the element, then attach the background,
	 * tip, button and hover images. Adding a page means adding another block with its own keys and
	 * tip image.
	 */
	private void createGuidePage() {
		//1 背景图片
		Image imageBg =  adapter.getGlobalImage("/desktop/guide/init/background.png");
		
		PageElement element;
		Image image;
		int tipX = 0;
		int tipY = 0;
		int buttonX = 0;
		int buttonY = 0;
		
		//首页
		tipX = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_Y");
		// Unlike DesktopGuidePage, this uses the two-argument PageElement constructor and never
		// sets the model's background flag. The background image is attached directly instead.
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		// The same background Image object, loaded once above, is attached to all five pages.
		element.setImageBg(imageBg);
		image =  adapter.getGlobalImage("/desktop/guide/init/1pips.png");
		element.setImageTip(image);
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
		
		//第二页
		tipX = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		element.setImageBg(imageBg);
		image =  adapter.getGlobalImage("/desktop/guide/init/2timeflow.png");
		element.setImageTip(image);
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
		
		//第三页
		tipX = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_THIRD_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_THIRD_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		element.setImageBg(imageBg);
		image =  adapter.getGlobalImage("/desktop/guide/init/3contact.png");
		element.setImageTip(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
		
		//第四页
		tipX = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		element.setImageBg(imageBg);
		image =  adapter.getGlobalImage("/desktop/guide/init/4search.png");
		element.setImageTip(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
		
		//第五页
		tipX = adapter.getGlobalBaseSize("PAGE_FIRTH_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FIRTH_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FIRTH_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FIRTH_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		element.setImageBg(imageBg);
		image =  adapter.getGlobalImage("/desktop/guide/init/5channel.png");
		element.setImageTip(image);	
		// Only the fifth page uses the btn_immediate images; the four pages before it use btn_next
		// and btn_next_hover.
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_immediate.png");
		element.setImageBtn(image);	
		image =  adapter.getGlobalImage("/desktop/guide/init/btn_immediate_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
	}

	@Override
	public void hideGuidePage() {
		// Clearing the model here means a later showGuidePage starts from an empty model before it
		// adds the five pages again.
		this.setVisible(false);
		
		//removeAllElement
		getModel().clearAllElements();
	}
}
