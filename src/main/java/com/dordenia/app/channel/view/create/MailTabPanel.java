/*
 * Builds a mail-writing panel that stacks tab components in a CardLayout and, beneath them, shows
 * a translucent bar with page buttons, previous and next arrows, and a minimize or maximize
 * button. At most PAGE_SIZE page buttons exist, and they form a sliding window over the tabs:
 * firstPageButtonIndex is the tab index of the first button, and currentPageIndex is the tab on
 * display, so the button at slot i stands for tab firstPageButtonIndex + i. Adding, removing and
 * paging keep these two indexes, the button count and the button selection in step. Only a page
 * button's action calls show on the tab stack and tabChanged on the listener. Minimizing swaps the
 * tab stack for a label that counts the tabs, and maximizing or restoring swaps it back.
 */
package com.dordenia.app.channel.view.create;

import com.dordenia.app.channel.event.MailTabPanelListener;
import com.dordenia.app.channel.view.section.ImageButton;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 写邮件面板类。 </p>
 * 
 */
public class MailTabPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 6275351987531332700L;

    // 图片路径基数。
    private static final String IMAGE_BASE_PATH = "channel/content/create/";

    // 分页小条底层的背景色。
    private final static Color PAGINATION_BAR_BACKGROUND = UIAdapterUtil.getInstance()
            .getGlobalColor("BLACK");

    // 背景颜色的透明度。
    private final static int TRANSPARENCY = 24;

    // 分页条上每页的大小。
    private final static int PAGE_SIZE = 10;

    /**
     * Tab的起始索引。 <p>
     *
     * 这个变量的目的是确保分页条上的页码是递增的。
     */
    private int firstPageButtonIndex = 0;

    /**
     * Index of the tab on display. Its page button sits at slot currentPageIndex -
     * firstPageButtonIndex, and that slot can fall outside the window after the arrows slide it.
     */
    private int currentPageIndex = 0;

    // 是否是已经最小化。
    private boolean minimum;

    // 是否是已经最大化。
    private boolean maximum;

    /**
     * UI适配器类实例。 <p>
     *
     * 这些最基础的尺寸请一定要通过这个类获取，以保证在不同的分辨率下正常显示。 <P>
     */
    private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 鼠标监听器。 <p>
     */
    private final MouseListener mouseListener = new MouseAdapter() {
        // The hand cursor marks any button this listener is attached to as clickable. The source
        // is cast to JButton, so the listener must only be attached to buttons.
        public void mouseEntered(MouseEvent e) {
            ((JButton)e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent e) {
            ((JButton)e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    };

    // 上翻页按钮。
    private final JButton previousPageButton =
            new ImageButton(getImagePath("previous_page.png"), "previous", this, mouseListener);

    // 下翻页按钮。
    private final JButton nextPageButton =
            new ImageButton(getImagePath("next_page.png"), "next", this, mouseListener);

    // Tab提示文字。
    private final JLabel mailTipLabel = new JLabel();

    // 中间的提示信息面板。
    private final JPanel writeMailTipPanel = createWriteMailTipPanel();

    // 写信面板。
    private final JPanel tabPanel = new TransparentPanel(new CardLayout());

    // 分页按钮面板。
    private final JPanel paginationButtonPanel = new TransparentPanel(new MigLayout("insets 0 0 0 0"));

    // 中间的那些组件。
    private final JPanel centerButtonPanel = createCenterButtonPanel();

    // 底部右侧组件。
    private final JPanel rightButtonPanel = createRightButtonPanel();

    // Tab面板监听器。
    private final MailTabPanelListener mailTabPanelListener;

    // 底部面板的高度。
    private int bottomPanelHeight;

    // 组件之间的间隙值。
    private int space;

    // 写信面板的默认高度。
    private int defaultHeight;

    /**
     * Create a new MailTabPanel.
     *
     * @param mailTabPanelListener - Tab面板监听器。 <p>
     */
    public MailTabPanel(MailTabPanelListener mailTabPanelListener) {
        // Field initializers have already run in declaration order, and later fields use earlier
        // ones, so their order matters. loadResources must come before the bottom bar is built
        // because the bar reads bottomPanelHeight and space. Those fields are still zero while
        // initializers run, which is why createWriteMailTipPanel reads its height straight from
        // adapterUtil.
        loadResources();
        this.mailTabPanelListener = mailTabPanelListener;
        setLayout(new MigLayout("fillx"));
        setOpaque(false);
        // tabPanel is added first so that it is component 0. minimize and maximizeOrRestore test
        // and replace index 0 to swap the content, while the bottom bar stays in second place.
        add(tabPanel, "dock center");
        // Setting both height and hmax to bottomPanelHeight pins the bar to that height instead of
        // letting it grow with the panel.
        JPanel bottomPanel = new JPanel(new MigLayout(String.format(
                "fillx, aligny center, height %s, hmax %s", bottomPanelHeight, bottomPanelHeight))) {

            private static final long serialVersionUID = -8162743256440343128L;

            protected void paintComponent(Graphics g) {
                // The translucent fill is drawn on a copy of the Graphics, so the 0.24 composite
                // does not carry into super.paintComponent. Disposing the copy leaves the caller's
                // Graphics unchanged.
                Graphics2D g2d = (Graphics2D)g.create();
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.24f));
                g2d.setColor(PAGINATION_BAR_BACKGROUND);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                g2d.dispose();
                super.paintComponent(g);
            };

        };
        bottomPanel.setOpaque(false);
        // A strut as wide as rightButtonPanel balances the right-hand buttons, so
        // centerButtonPanel is centred across the whole bar rather than in the space left of those
        // buttons.
        bottomPanel.add(Box.createHorizontalStrut((int)rightButtonPanel.getPreferredSize().getWidth()),
                String.format("left, gapleft %s", space / 2));
        bottomPanel.add(centerButtonPanel, "center");
        bottomPanel.add(rightButtonPanel, String.format("right, gapright %s", space / 2));
        add(bottomPanel, "dock south");
    }

    /**
     * 创建中间的提示信息面板。 <p>
     *
     * @return 提示信息面板实例。 <p>
     */
    private JPanel createWriteMailTipPanel() {
        // The label row is sized from the folded default height minus 28, read directly from the
        // adapter because loadResources has not run yet.
        JPanel panel = new TransparentPanel(new MigLayout(String.format(
                "fillx, aligny center, height %s", adapterUtil.getLocalBaseSize(
                "CHANNEL_NEWMSG_TABPANE_FOLDERED_DEFAULT_HEIGHT") - 28)));
        mailTipLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        mailTipLabel.setForeground(Color.WHITE);
        panel.add(mailTipLabel, "center");
        return panel;
    }

    /**
     * 创建底部的中间组件区域。 <p>
     *
     * @return 中间组件面板实例。
     */
    private JPanel createCenterButtonPanel() {
        JPanel panel = new TransparentPanel(new MigLayout("insets 0 0 0 0"));
        // The arrows start hidden; addTab shows them only once all PAGE_SIZE page buttons exist.
        previousPageButton.setVisible(false);
        nextPageButton.setVisible(false);
        previousPageButton.addMouseListener(mouseListener);
        nextPageButton.addMouseListener(mouseListener);
        panel.add(previousPageButton);
        // The space around the page buttons is the global spacing plus 2 on each side.
        int gap = adapterUtil.getGlobalBaseSize("SPACING") + 2;
        panel.add(paginationButtonPanel, String.format("gapleft %s, gapright %s", gap, gap));
        panel.add(nextPageButton);
        return panel;
    }

    private JPanel createRightButtonPanel() {
        // A CardLayout first shows the first card added, so the minimize button is visible at the
        // start. actionPerformed flips between the two cards.
        JPanel panel = new TransparentPanel(new CardLayout());
        JPanel minimizeAndRestore = new TransparentPanel(new MigLayout("insets 0 0 0 0"));
        minimizeAndRestore.add(new ImageButton(getImagePath("minimum.png"), "minimize", this,
                mouseListener));
        JPanel maximizeAndRestore = new TransparentPanel(new MigLayout("insets 0 0 0 0"));
        maximizeAndRestore.add(new ImageButton(getImagePath("maximum.png"), "maximize", this,
                mouseListener));
        panel.add(minimizeAndRestore, "minimizeAndRestore");
        panel.add(maximizeAndRestore, "maximizeAndRestore");
        return panel;
    }

    /**
     * 添加Tab组件。 <p>
     *
     * @param component - 要被添加的Tab组件。 <p>
     */
    public void addTab(JComponent component) {
        // The random UUID becomes the card name, which PageButton.actionPerformed later passes to
        // CardLayout.show to bring this tab forward.
        component.setName(UUID.randomUUID().toString());
        tabPanel.add(component, component.getName());
        // The tip label shows the localized prefix followed by the tab count. The label is only
        // visible while the panel is minimized.
        mailTipLabel.setText(String.format(adapterUtil.getLocalString(
                "Channel_NewMsg") + "( %s )...", tabPanel.getComponentCount()));
        // Below PAGE_SIZE each new tab gets its own button. Once all ten exist, no button is
        // added; the window slides instead and the arrows appear.
        if (paginationButtonPanel.getComponentCount() < PAGE_SIZE) {
            previousPageButton.setVisible(false);
            nextPageButton.setVisible(false);
            JButton button = new PageButton(getImagePath("inactive_page.png"), mouseListener);
            paginationButtonPanel.add(button);
        } else {
            updatePreviousOrNextButtonImage();
            previousPageButton.setVisible(true);
            nextPageButton.setVisible(true);
        }
        // The first tab marks button 0 as current directly.
        if (tabPanel.getComponentCount() == 1) {
            PageButton button = (PageButton)paginationButtonPanel.getComponent(0);
            button.setCurrentPage(true);
        }
        // The new tab is made current and placed in the last slot. For example, with 12 tabs:
        // currentPageIndex = 11, lastIndex = 9, firstPageButtonIndex = 2, so the buttons show tabs
        // 3 to 12.
        currentPageIndex = tabPanel.getComponentCount() - 1;
        int lastIndex = paginationButtonPanel.getComponentCount() - 1;
        firstPageButtonIndex = currentPageIndex - lastIndex;
        // The doClick that follows runs PageButton.actionPerformed, which recomputes
        // currentPageIndex as firstPageButtonIndex + lastIndex, shows the new card and notifies
        // tabChanged.
        updatePreviousOrNextButtonImage();
        ((JButton)paginationButtonPanel.getComponent(lastIndex)).doClick();
    }

    /**
     * 删除Tab。 <p>
     *
     * @param component - 要被删除的Tab。 <p>
     */
    public void removeTab(JComponent component) {
        // Removing the only tab clears every button, resets both indexes and reports lastTabClosed
        // instead of selecting a neighbour.
        if (tabPanel.getComponentCount() == 1 && tabPanel.getComponent(0) == component) {
            tabPanel.remove(0);
            paginationButtonPanel.removeAll();
            firstPageButtonIndex = 0;
            currentPageIndex = 0;
            if (mailTabPanelListener != null) {
                mailTabPanelListener.lastTabClosed(this);
            }
            return;
        }
        // The tab is found by identity. If it is not a child of tabPanel, nothing is removed and
        // only the label is refreshed.
        int selectedIndex = -1;
        Component[] components = tabPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (component == components[i]) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            tabPanel.remove(selectedIndex);
            // Each index only moves down while it is above 0, so neither index goes negative.
            if (currentPageIndex > 0)
                currentPageIndex--;
            if (firstPageButtonIndex > 0)
                firstPageButtonIndex--;
            // A button is dropped only when there are more buttons than tabs, which happens once
            // the tab count is below PAGE_SIZE.
            int diff = paginationButtonPanel.getComponentCount() - tabPanel.getComponentCount();
            if (diff > 0) {
                paginationButtonPanel.remove(paginationButtonPanel.getComponentCount() - 1);
                if (paginationButtonPanel.getComponentCount() <= PAGE_SIZE) {
                    previousPageButton.setVisible(false);
                    nextPageButton.setVisible(false);
                }
            }
            // Slot k of the tab to show; for example, currentPageIndex 5 with firstPageButtonIndex
            // 2 gives k = 3. Clicking that button shows the tab and fires tabChanged; if k is out
            // of range, no button is clicked.
            int k = currentPageIndex - firstPageButtonIndex;
            components = paginationButtonPanel.getComponents();
            if (k >= 0 && k < components.length) {
                for (int i = 0; i < components.length; i++) {
                    if (i == k) {
                        ((JButton)components[i]).doClick();
                        updatePreviousOrNextButtonImage();
                        break;
                    }
                }
            }
        }
        // The label count is refreshed on every path except the last-tab early return.
        mailTipLabel.setText(String.format(adapterUtil.getLocalString(
                "Channel_NewMsg") + "( %s )...", tabPanel.getComponentCount()));
    }

    /**
     * 获取指定索引的Tab组件。 <p>
     *
     * @param index - 索引。 <P>
     *
     * @return 要查找的Tab组件。 <p>
     */
    public JComponent getTabAt(int index) {
        // Indexes follow insertion order in tabPanel, and an index outside 0 to getTabCount() - 1
        // makes getComponent throw.
        return (JComponent)tabPanel.getComponent(index);
    }

    /**
     * 判断是否是最小化状态。 <p>
     *
     * @return 是否是最小化（true）。 <p>
     */
    public boolean isMinimum() {
        return minimum;
    }

    /**
     * 判断是否是最大化状态。 <p>
     *
     * @return 是否是最大化（true）。 <p>
     */
    public boolean isMaximum() {
        return maximum;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The commands come from the ImageButtons built in this class. Minimize and maximize also
        // switch the right-hand card and hide or show the page controls before the state changes.
        String actionCommand = e.getActionCommand();
        if ("previous".equals(actionCommand)) {
            gotoPreviousPage();
        } else if ("next".equals(actionCommand)) {
            gotoNextPage();
        } else if ("minimize".equals(actionCommand)) {
            ((CardLayout)rightButtonPanel.getLayout()).show(rightButtonPanel, "maximizeAndRestore");
            // While minimized, the page controls are hidden, so only the maximize button and the
            // tip label remain.
            centerButtonPanel.setVisible(false);
            minimize();
        } else if ("maximize".equals(actionCommand)) {
            ((CardLayout)rightButtonPanel.getLayout()).show(rightButtonPanel, "minimizeAndRestore");
            centerButtonPanel.setVisible(true);
            maximize();
        } else if ("restore".equals(actionCommand)) {
            ((CardLayout)rightButtonPanel.getLayout()).show(rightButtonPanel, "minimizeAndMaximize");
            centerButtonPanel.setVisible(true);
            restore();
        }
    }

    /**
     * The window slides one tab back and only the highlight moves; the shown card and
     * currentPageIndex stay unchanged.
     */
    private void gotoPreviousPage() {
        if (hasPrevious()) {
            firstPageButtonIndex--;
            updatePreviousOrNextButtonImage();
            updatePageButtonImage(true);
        }
    }

    private void gotoNextPage() {
        if (hasNext()) {
            firstPageButtonIndex++;
            updatePreviousOrNextButtonImage();
            updatePageButtonImage(false);
        }
    }

    /**
     * After the window moves, the same tab sits one slot further right when going back, or one
     * slot left when going forward. If the highlight slides out of the window, every button is
     * cleared. When no button is selected, k = currentPageIndex - firstPageButtonIndex is tried.
     * For example, with firstPageButtonIndex 2 and the current tab 2 at slot 0, going next moves
     * the highlight to slot -1 and clears it, and going back gives k = 0 again.
     */
    private void updatePageButtonImage(boolean gotoPrevious) {
        int selectedIndex = -1;
        Component[] components = paginationButtonPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (((JButton)components[i]).isSelected()) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            if (gotoPrevious)
                selectedIndex++;
            else
                selectedIndex--;
            if (selectedIndex >= 0 && selectedIndex < components.length) {
                for (int i = 0; i < components.length; i++) {
                    ((PageButton)components[i]).setCurrentPage(selectedIndex == i);
                }
            } else {
                for (Component component : components) {
                    ((PageButton)component).setCurrentPage(false);
                }
            }
        } else {
            int k = currentPageIndex - firstPageButtonIndex;
            if (k >= 0 && k < components.length) {
                for (int i = 0; i < components.length; i++) {
                    ((PageButton)components[i]).setCurrentPage(i == k);
                }
            }
        }
    }

    /**
     * Only the icons change with availability; the arrows stay clickable, and the goto methods
     * guard against moving past either end.
     */
    private void updatePreviousOrNextButtonImage() {
        ((ImageButton)previousPageButton).setIcon(hasPrevious() ? getImagePath("previous_page.png")
                : getImagePath("previous_page_disabled.png"));
        ((ImageButton)nextPageButton).setIcon(hasNext() ? getImagePath("next_page.png")
                : getImagePath("next_page_disabled.png"));
    }

    /**
     * The window can slide back while its first button is not tab 0.
     */
    private boolean hasPrevious() {
        return firstPageButtonIndex > 0;
    }

    /**
     * For example, with 12 tabs and firstPageButtonIndex 2: 2 + 10 < 12 is false, so the window
     * already ends at the last tab.
     */
    private boolean hasNext() {
        return firstPageButtonIndex + PAGE_SIZE < tabPanel.getComponentCount();
    }

    /**
     * The listener is told before the flags change, so it still sees the old state through
     * isMinimum and isMaximum.
     */
    private void minimize() {
        if (mailTabPanelListener != null) {
            mailTabPanelListener.willMinimize(this);
        }
        minimum = true;
        maximum = false;
        // The index-0 check makes a repeated minimize harmless, and adding at index 0 keeps the
        // bottom bar after the tip panel.
        if (getComponent(0) == tabPanel) {
            remove(tabPanel);
            add(writeMailTipPanel, 0);
            validate();
            repaint();
        }
        // The constraint is set again on every call, and the layout runs at once rather than
        // waiting for the next validation.
        MigLayout migLayout = (MigLayout)getLayout();
        migLayout.setComponentConstraints(writeMailTipPanel, "dock north");
        migLayout.layoutContainer(this);
    }

    /**
     * The state is set to maximized and the tab stack is brought back.
     */
    private void maximize() {
        if (mailTabPanelListener != null) {
            mailTabPanelListener.willMaximize(this);
        }
        maximum = true;
        minimum = false;
        maximizeOrRestore();
    }

    /**
     * Tab面板的还原。 <p>
     *
     */
    public void tabPaneRestore() {
        ((CardLayout)rightButtonPanel.getLayout()).show(rightButtonPanel, "minimizeAndRestore");
        // Public entry for restoring from outside, which shows the minimize button again and the
        // page controls.
        centerButtonPanel.setVisible(true);
        restore();
    }

    /**
     * The flags end up the same as after maximize; only the listener callback, willRestore,
     * differs.
     */
    private void restore() {
        if (mailTabPanelListener != null) {
            mailTabPanelListener.willRestore(this);
        }
        minimum = false;
        maximum = true;
        maximizeOrRestore();
    }

    /**
     * This mirrors minimize: the tab stack returns to index 0 only if the tip panel is there, and
     * it is docked in the centre again.
     */
    private void maximizeOrRestore() {
        if (getComponent(0) == writeMailTipPanel) {
            remove(writeMailTipPanel);
            add(tabPanel, 0);
            validate();
            repaint();
        }
        MigLayout migLayout = (MigLayout)getLayout();
        migLayout.setComponentConstraints(tabPanel, "dock center");
        migLayout.layoutContainer(this);
    }

    /**
     * 返回Tab面板的数量。 <p>
     *
     * @return 返回Tab面板的数量。 <p>
     */
    public int getTabCount() {
        return tabPanel.getComponentCount();
    }

    /**
     * 获取写信面板的默认高度。 <p>
     *
     * @return 写信面板的默认高度。 <p>
     */
    public int getDefaultHeight() {
        return defaultHeight;
    }

    //
    // -------------------------------private methods------------------------------------
    //

    /**
     * 获取完整的图片路径。 <p>
     *
     * @param fileName - 图片文件名称。 <P>
     *
     * @return 完整的图片路径。 <p>
     */
    private String getImagePath(String fileName) {
        return IMAGE_BASE_PATH + fileName;
    }

    //
    // -------------------------------Inner Class’s------------------------------------
    //

    /**
     * 分页按钮类。 <p>
     */
    private class PageButton extends ImageButton implements ActionListener {
        private static final long serialVersionUID = 3788909844298368587L;

        /**
         * 创建分页按钮。
         *
         * @param imageId - 图片标识符。 <P>
         * @param mouseListener - 鼠标监听器。 <p>
         */
        public PageButton(String imageId, MouseListener mouseListener) {
            super(imageId, mouseListener);
            // Each button is its own action listener, so both user clicks and doClick calls from
            // addTab and removeTab land in actionPerformed below.
            addActionListener(this);
            // Tooltips are refreshed on hover because the page numbers shift whenever the window
            // slides.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    updateToolTipText();
                }
            });
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // Exactly the clicked button becomes current, and its slot plus firstPageButtonIndex
            // gives the tab to show.
            Component[] components = paginationButtonPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                if (components[i] == e.getSource()) {
                    ((PageButton)components[i]).setCurrentPage(true);
                    currentPageIndex = firstPageButtonIndex + i;
                } else {
                    ((PageButton)components[i]).setCurrentPage(false);
                }
            }
            updateToolTipText();
            // The card is shown by the UUID name assigned in addTab.
            JComponent component = (JComponent)tabPanel.getComponent(currentPageIndex);
            ((CardLayout)tabPanel.getLayout()).show(tabPanel, component.getName());
            if (mailTabPanelListener != null) {
                mailTabPanelListener.tabChanged(component);
            }
        }

        /**
         * The selected flag, not the icon, is what updatePageButtonImage scans to find the
         * highlighted slot.
         */
        public void setCurrentPage(boolean isCurrentPage) {
            setIcon(isCurrentPage ? getImagePath("current_page.png")
                    : getImagePath("inactive_page.png"));
            setSelected(isCurrentPage);
        }

        /**
         * Tooltips are 1-based tab numbers, so slot 0 with firstPageButtonIndex 2 reads "3".
         */
        private void updateToolTipText() {
            Component[] components = paginationButtonPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                ((JComponent)components[i]).setToolTipText(String
                        .valueOf(firstPageButtonIndex + i + 1));
            }
        }
    }

    /**
     * Panel面板类。 <p>
     */
    private static class TransparentPanel extends JPanel {

        private static final long serialVersionUID = -6629826687403849729L;

        public TransparentPanel(LayoutManager layoutManager) {
            // A null layout keeps JPanel's default FlowLayout; every panel of this type is
            // non-opaque, so the parent's background shows through.
            if (layoutManager != null) {
                setLayout(layoutManager);
            }
            setOpaque(false);
        }
    }

    /**
     * The sizes come from the UI adapter so they scale with resolution; the constructor must call
     * this before it builds the bottom bar.
     */
    private void loadResources() {
        bottomPanelHeight =
                adapterUtil.getLocalBaseSize("CHANNEL_NEWMSG_TABPANE_BOTTOM_PANEL_HEIGHT");
        defaultHeight =
                adapterUtil.getLocalBaseSize("CHANNEL_NEWMSG_TABPANE_EXPANDED_DEFAULT_HEIGHT");
        space = adapterUtil.getGlobalBaseSize("SPACING");
    }
}
