/*
 * Builds a static desktop shortcut that opens the feedback window. It holds one element with
 * localized text and normal, hover and click images; the click image is the same as the normal
 * one. The element sits at the origin of the shortcut, tips are turned off, and the bounds come
 * from the shared layout block for other shortcuts.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;

public class FeedbackShortCut extends OAppShortCutBasePane{

	public FeedbackShortCut(){
		ODesktopShortcut shortcut = new ODesktopShortcut();
		ShortcutEle ele = new ShortcutEle();
		ele.setX(0.0);
		ele.setY(0.0);
		ele.setText(uIAdapterUtil.getLocalString("Channel_FeedBack"));
		ele.setNormalImage(uIAdapterUtil.getLocalImage("/channel/shortcut/feedback.png"));
		ele.setHoverImage(uIAdapterUtil.getLocalImage("/channel/shortcut/feedback_hover.png"));
		ele.setClickImage(uIAdapterUtil.getLocalImage("/channel/shortcut/feedback.png"));
		shortcut.getModel().setAlphSpace(0.0F);
		shortcut.getModel().setHaveTip(false);
		shortcut.getModel().setElement(ele);
		// The controller keeps this shortcut so it can change its cursor during a click.
		shortcut.addMouseListener(new FeedbackShortCutController(shortcut));
		Rectangle rectangle = uIAdapterUtil.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		setCompParams(shortcut, rectangle);
		addComponents();
	}

}
