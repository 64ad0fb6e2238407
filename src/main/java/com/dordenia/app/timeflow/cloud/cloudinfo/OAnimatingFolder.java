/*
 * Stacks an optional ODrawerCaption above an OAnimatingDrawer that wraps an ODrawerItemList,
 * placed by the inner FolderTabLayout. When there is a caption, the caption and the drawer's
 * content register as CheckListeners of each other, so a check change on either side reaches the
 * other. The size the folder needs is the drawer content's height scaled by the drawer ratio, plus
 * the caption height.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class OAnimatingFolder extends JComponent {

    private ODrawerCaption caption;
    private OAnimatingDrawer drawer;
    private int captionHeight;
    private int space;
    private UIAdapterUtil uIAdapterUtil;

    /**
     * Defaults to expanded and with a caption.
     */
    OAnimatingFolder(String label, ODrawerItemList comp) {
        this(label, true, comp, true);
    }

    OAnimatingFolder(String label, ODrawerItemList comp, boolean hasCaption) {
        this(label, true, comp, hasCaption);
    }

    OAnimatingFolder(String label, boolean expanded, ODrawerItemList comp, boolean hasCaption) {
        // Must run first, because the caption height below is read through uIAdapterUtil.
        loadRes();
        setLayout(new FolderTabLayout());
        if (hasCaption) {
            captionHeight = uIAdapterUtil.getGlobalBaseSize("MSGLIST_ITEM_CAPTION_HEIGHT");
            caption = new ODrawerCaption(label, expanded);
            add(caption);
        } else {
            captionHeight = 0;
        }
        // The ratio is 1.0 when expanded and 0.0 when collapsed.
        drawer = new OAnimatingDrawer(expanded ? 1.0 : 0.0, comp);
        add(drawer);
        // When there is no caption, the list receives null.
        comp.setCaption(caption);
        if (hasCaption) {
            caption.addCheckListener(drawer.getContent());
            drawer.getContent().addCheckListener(caption);
        }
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
        // The content height is scaled by the drawer ratio, then the caption height is added:
        // content 200, ratio 0.5 and caption 30 give 130.
        int h = (int) (drawer.getContentHeight() * drawer.getRatio()) + captionHeight;
        return new Dimension(w, h);
    }

    public int getSpace() {
        return space;
    }

    /**
     * The layout ignores add and remove, and reports the container's own preferred and minimum
     * sizes when they are set, otherwise the folder's required dimension.
     */
    class FolderTabLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            if (parent.isPreferredSizeSet()) {
                return parent.getPreferredSize();
            }
            return getRequiredDimension();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            if (parent.isMinimumSizeSet()) {
                return parent.getMinimumSize();
            }
            return getRequiredDimension();
        }

        @Override
        public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            if (caption != null && captionHeight != 0) {
                caption.setBounds(0, 0, w, captionHeight);
            }
            // The drawer sits below the caption and takes the remaining height; without a caption
            // it fills the whole area.
            drawer.setBounds(0, captionHeight, w, h - captionHeight);
        }
    }
}
