/*
 * Builds one desktop shortcut pane tied to a 1-based position in a list of explorer shortcut
 * entries, and fills its text, tip and images from that entry. The int constructor stores the
 * position and creates the shortcut with a placeholder image. That constructor also registers a
 * single controller as desktop, shortcut and pane listener. resetShortcut must then be called to
 * show the entry. The entry list is a static field shared by every instance, loaded by the first
 * reset that finds it null or empty and reused after that.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.desktop.base.ODesktopManager;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

public class ExplorerShortcutSupport extends OAppShortCutBasePane {
	/**
	 * Cache shared by all instances. resetShortcut queries only when this is null or empty, so
	 * replacing its contents changes what every pane shows on its next reset.
	 */
	public static List<ExplorerShortcut> shortcutlist;
	private ODesktopShortcut percNodeShortcut;
	/**
	 * 1-based position into shortcutlist, so 1 reads element 0.
	 */
	private int index;

	/**
	 * Runs no initShortcut, so percNodeShortcut stays null and index stays 0.
	 */
	public ExplorerShortcutSupport() {
	}

	public ExplorerShortcutSupport(int sindex) {
		index = sindex;
		initShortcut();
	}

	/**
	 * Creates the single element that resetShortcut later fetches as element 0 and rewrites. The
	 * 2000.png image shows only until a reset replaces it.
	 */
	private void initShortcut() {
		this.percNodeShortcut = new ODesktopShortcut();
		ShortcutEle sup1 = new ShortcutEle();
		this.percNodeShortcut.getModel().setAlphSpace(0f);
		this.percNodeShortcut.getModel().setHaveTip(true);
		sup1.setText("");
		sup1.setNormalImage(this.uIAdapterUtil
				.getLocalImage("explorer/content/galaxy/infocat/2000.png"));
		this.percNodeShortcut.getModel().setElement(sup1);
		ExplorerShortCutSupportController esscc = new ExplorerShortCutSupportController(
				this);
		ODesktopManager.getInstance().addDesktopListener(esscc);
		this.percNodeShortcut.addShortListener(esscc);
		Rectangle rectApp = this.uIAdapterUtil
				.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
		this.addShortCutListener(esscc);
		this.setCompParams(this.percNodeShortcut, rectApp);
		this.addComponents();
	}

	public void resetShortcut() {
		// The list loads lazily, so a failed or empty load is retried on every later reset.
		if (shortcutlist == null || shortcutlist.isEmpty()) {
			String sql = "";
			shortcutlist = OISEditorProcessor.queryExplorerShortcut(sql);
		}
		// Still empty after the query, so the pane is hidden and no repaint is done.
		if (shortcutlist == null || shortcutlist.isEmpty()) {
			this.setVisible(false);
		} else {
			ExplorerShortcut es = null;
			// With index 3 and two entries, 2 >= 3 fails, es stays null and the pane is hidden;
			// with three entries, get(2) is used.
			if (shortcutlist.size() >= index) {
				es = shortcutlist.get(index - 1);
			}
			if (es != null) {
				this.setVisible(true);
				ShortcutEle se = (ShortcutEle) percNodeShortcut.getModel()
						.getElements().get(0);
				se.setObj(es.getPath());
				se.setX(-20);
				se.setY(35);
				String tipname = es.getNodeId();
				// Builds the localized tip key from the node id; node id "A7" gives
				// "Desktop_ShortcutTip_A7".
				se.setTip(uIAdapterUtil.getLocalString("Desktop_ShortcutTip_"
						+ tipname));

				Percnode pn = OISEditorProcessor.getPercNode("", tipname, false,
						false);
				// When no node is found, haveTip keeps its earlier value, which is true from init
				// or whatever the last reset set.
				if (pn != null) {
					if (pn.getDispName().equals(pn.getName())) {
						this.percNodeShortcut.getModel().setHaveTip(true);
					} else {
						this.percNodeShortcut.getModel().setHaveTip(false);
					}
				}

				se.setText(es.getNodeName());

				String imgname = es.getNodeId();

				String iconPath = "explorer/content/galaxy/infocat/";
				BufferedImage img1 = (BufferedImage) uIAdapterUtil
						.getLocalImage(iconPath + imgname + ".png");
				BufferedImage img2 = (BufferedImage) uIAdapterUtil
						.getLocalImage(iconPath + imgname + "_hover.png");
				BufferedImage img3 = (BufferedImage) uIAdapterUtil
						.getLocalImage(iconPath + imgname + "_click.png");
				// Only the normal image's width is tested, but all three images are scaled
				// together; a 128-wide normal image makes all three 115 by 115.
				int width = 115;
				if (img1.getWidth() > width) {
					img1 = IsListPaneUtil.imageScale(img1, width, width);
					img2 = IsListPaneUtil.imageScale(img2, width, width);
					img3 = IsListPaneUtil.imageScale(img3, width, width);
				}
				se.setNormalImage(img1);
				se.setHoverImage(img2);
				se.setClickImage(img3);
			} else {
				this.setVisible(false);
			}
			this.percNodeShortcut.repaint();
		}
	}

	public int getIndex() {
		return index;
	}

	public ODesktopShortcut getPercNodeShortcut() {
		return percNodeShortcut;
	}

}
