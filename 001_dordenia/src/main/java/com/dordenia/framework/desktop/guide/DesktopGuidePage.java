/*
 * Builds an update guide made of two pages, one for duty contact information and one for the shift
 * timetable, and puts them into the model inherited from BaseGuidePage. Each page is a
 * PageElement. It gets a tip position and a button position from named base sizes, plus
 * background, tip, button and hover images loaded through the shared UIAdapterUtil. The
 * constructor adds both elements first and only then sets the model index.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class DesktopGuidePage extends BaseGuidePage {

    /**
     * Lookups go through this single shared adapter instance. Field initializers run before the
     * constructor body, so the adapter is ready when createGuidePage is called.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public DesktopGuidePage() {
        createGuidePage();
        // The index is set only after both elements exist. The contact element is added first and
        // the timetable element second.
        getModel().setIndex(0);
    }

    /**
     * 升级页面
     */
    private void createGuidePage() {
        PageElement element = null;
        Image image;

        // The background is loaded once, and the same Image object is set on both elements.
        Image imageBg = adapter.getGlobalImage("/desktop/guide/update/background.png");
        int tipX = 0;
        int tipY = 0;
        int buttonX = 0;
        int buttonY = 0;

        //升级界面 值班联系信息
        tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_CONTACT_X");
        tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_CONTACT_Y");
        buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_CONTACT_X");
        buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_CONTACT_Y");
        // The first Point places the tip image and the second places the button. Both come from
        // the four size keys read just above.
        element = new PageElement(new Point(tipX, tipY),
            new Point(buttonX, buttonY));
        element.setImageBg(imageBg);
        image = adapter.getGlobalImage("/desktop/guide/update/tip_contact.png");
        element.setImageTip(image);

        image = adapter.getGlobalImage("/desktop/guide/update/btn_ok.png");
        element.setImageBtn(image);
        image = adapter.getGlobalImage("/desktop/guide/update/btn_ok_hover.png");
        element.setImageBtnHover(image);
        getModel().addPageElement(element);

        //升级界面 排班时刻
        tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_TIMEFLOW_X");
        tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_TIMEFLOW_Y");
        buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_TIMEFLOW_X");
        buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_TIMEFLOW_Y");
        element = new PageElement(new Point(tipX, tipY),
            new Point(buttonX, buttonY));
        element.setImageBg(imageBg);
        image = adapter.getGlobalImage("/desktop/guide/update/tip_timeflow.png");
        element.setImageTip(image);
        // The button and hover images repeat the first element's images, loaded again by the same
        // paths.
        image = adapter.getGlobalImage("/desktop/guide/update/btn_ok.png");
        element.setImageBtn(image);
        image = adapter.getGlobalImage("/desktop/guide/update/btn_ok_hover.png");
        element.setImageBtnHover(image);
        getModel().addPageElement(element);
    }
}
