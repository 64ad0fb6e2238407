/*
 * A Swing component that stacks an optional caption strip above an OAnimatingDrawer wrapping an
 * item list, positioned by the inner FolderTabLayout. The shorter constructors delegate to the
 * four-argument one, which reads the spacing and caption height from UIAdapterUtil, creates a
 * caption only when asked, and opens the drawer fully or closes it by the expanded flag.
 * getRequiredDimension reports the visible size: the drawer's content height scaled by its ratio,
 * plus the caption height. A parent layout can therefore size the folder to exactly what is
 * showing.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class OAnimatingFolder extends JComponent {

    private UIAdapterUtil uIAdapterUtil;
    private int captionHeight;
    private int space;

    private ODrawerCaption caption;
    private OAnimatingDrawer drawer;

    // 多文件夹
    OAnimatingFolder(String label, ODrawerItemList comp) {
        this(label, true, comp, true);
    }

    // 多文件夹(可配置是否带标题)
    OAnimatingFolder(String label, ODrawerItemList comp, boolean hasCaption) {
        this(label, true, comp, hasCaption);
    }

    // 多文件夹(可配置是否展开 是否带标题)
    OAnimatingFolder(String label, boolean expanded, ODrawerItemList comp, boolean hasCaption) {
        loadRes();
        setLayout(new FolderTabLayout());

        if (hasCaption) {
            captionHeight = uIAdapterUtil.getGlobalBaseSize("MSGLIST_ITEM_CAPTION_HEIGHT");
            caption = new ODrawerCaption(label, expanded);
            add(caption);
        } else {
            captionHeight = 0;
        }

        // The drawer ratio is 1.0 when expanded and 0.0 when collapsed, and getRequiredDimension
        // multiplies the content height by it.
        drawer = new OAnimatingDrawer(expanded ? 1.00D : 0.00D, comp);

        add(drawer);

        // Without a caption the field is still null here, so the list is handed null.
        comp.setCaption(caption);
    }

    public ODrawerCaption getCaption() {
        return caption;
    }


    public OAnimatingDrawer getDrawer() {
        return drawer;
    }

    private void loadRes() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    public Dimension getRequiredDimension() {
        int w = drawer.getContentWidth();
        // The cast truncates the scaled height; for example content height 200 at ratio 0.5 with a
        // 24 px caption gives 100 + 24 = 124.
        int h = (int) (drawer.getContentHeight() * drawer.getRatio()) + captionHeight;

        return new Dimension(w, h);
    }

    public int getSpace() {
        return space;
    }

    /**
     * Lays out the folder's own two children, the caption strip at the top and the drawer below
     * it.
     */
    class FolderTabLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return parent.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return parent.getMinimumSize();
        }

        public void layoutContainer(Container parent) {
            // prepare for use...
            int w = parent.getWidth();
            int h = parent.getHeight();

            // put the pieces together
            if (caption != null && captionHeight != 0) {
                // The caption takes the full width and a fixed height; this step is skipped when
                // there is no caption, and captionHeight is then 0.
                caption.setBounds(0, 0, w, captionHeight);

            }
            // The drawer starts below the caption (or at y 0) and takes all of the remaining
            // height.
            drawer.setBounds(0, captionHeight, w, h - captionHeight);
        }
    }
}
