/*
 * Provides a compact colour picker that paints a rounded white box with a swatch of the selected
 * colour and a down-arrow button. A press on the box, or a click on the button, first checks that
 * a user is logged in, then opens a popup holding an OColorPane built from the shared colour list.
 * When the pane fires its "clickcolor" action, the chosen index is copied back, the popup is
 * hidden and the dirty flag is raised. Callers read the choice with getData, detect user edits
 * with isDirty and reset the flag with clearDirty.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.ColorTools.ColorIndex;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class OColorComboBox extends JComponent {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Both values are ColorIndex.getIndex() values, not positions in colorIndexs; selectIndex is
     * what getData returns.
     */
    private int defaultIndex;
    private int selectIndex;
    private JButton button;
    /**
     * The same list object is handed to OColorPane, so setColorIndexs, which refills it in place,
     * also changes what an already built pane draws.
     */
    private List<ColorIndex> colorIndexs;

    /**
     * Created on the first open and reused afterwards; colorPane is built together with it.
     */
    private OPopupMenu colorSelectPopup;
    private OColorPane colorPane;

    private Handler handler;
    private int space = adapter.getGlobalBaseSize("SPACING");

    /**
     * Set only when the user picks a colour in the popup; setData leaves it untouched.
     */
    private boolean dirty;

    public OColorComboBox() {
        handler = new Handler();
        setLayout(handler);
        addMouseListener(handler);
        colorIndexs = new ArrayList<>();
        colorIndexs.addAll(Arrays.asList(ColorTools.getTodoColors()));

        button = new OInnerButton();
        button.addActionListener(handler);
        // This command routes button clicks to the "popup" branch of Handler.actionPerformed.
        button.setActionCommand("popup");
        button.setFocusable(false);
        this.add(button);
    }

    /**
     * Changes both indexes without marking the component dirty. If the popup has already been
     * opened once, the indexes are forwarded to the pane; otherwise the pane picks them up when it
     * is constructed.
     */
    public void setData(int selectIndex, int defaultIndex) {
        this.selectIndex = selectIndex;
        this.defaultIndex = defaultIndex;
        if (colorPane != null) {
            colorPane.setSelectIndex(selectIndex);
            colorPane.setDefaultIndex(defaultIndex);
        }
        this.revalidate();
        this.repaint();
    }

    public int getData() {
        return selectIndex;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void setColorIndexs(List<ColorIndex> colorIndexs) {
        this.colorIndexs.clear();
        this.colorIndexs.addAll(colorIndexs);
    }

    /**
     * Scans linearly by each ColorIndex's own index value, and the first match wins; null means no
     * swatch is painted.
     */
    private ColorIndex getColorIndex(int index) {
        if (colorIndexs != null && !colorIndexs.isEmpty()) {
            for (ColorIndex ci : colorIndexs) {
                if (ci.getIndex() == index) {
                    return ci;
                }
            }
        }
        return null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        Color color = g2d.getColor();
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();

        int border = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        int corner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        // Width and height are reduced by one so the border stroke stays inside the component.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, corner, corner);
        Area bgArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, bgArea, adapter.getGlobalColor("WHITE"));
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, adapter.getGlobalColor("DEEP_BLUE"), border);

        ColorIndex ci = getColorIndex(selectIndex);
        if (ci != null) {
            g.setColor(ci.getGradientColorTop());

            int gap = space;

            // Because gap equals space, the swatch width is the component width minus the button
            // width minus four spacings. For example, width 100, button 42 and space 8 give 100 -
            // 42 - 16 - 16 = 26 pixels, leaving the right part for the arrow button.
            g.fillRoundRect(gap, gap , getWidth() - button.getWidth() - space * 2 - gap * 2, getHeight() - gap * 2, corner, corner);
        }

        // Restores the caller's antialiasing hint and colour, since the Graphics object is reused
        // for later painting.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        g2d.setColor(color);
    }

    /**
     * Draws only a down arrow over its bounds; super.paintComponent is not called, so no button
     * background or label is painted.
     */
    class OInnerButton extends JButton {
        public OInnerButton() {
            setOpaque(false);
            setMargin(new Insets(0, 0, 0, 0));
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        @Override
        public void paintComponent(Graphics g) {
            OriPainter.drawDownArrow(g, getBounds(), adapter.getGlobalColor("DEEP_BLUE"), adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * One object serves three roles: layout manager for the arrow button, mouse listener for the
     * combo body, and action listener for both the button and the colour pane.
     */
    class Handler extends MouseAdapter implements LayoutManager, ActionListener {
        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Returns a fixed 100 x 50 size regardless of the children; preferredLayoutSize reuses
            // it.
            return new Dimension(100, 50);
        }

        @Override
        public void layoutContainer(Container parent) {
            Component[] components = parent.getComponents();

            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    // Keeps the button square, as tall as the combo minus half a spacing above and
                    // below, and pinned to the right edge. For example, width 100, height 50 and
                    // space 8 give gap 4, size 42 and bounds (54, 4, 42, 42). getBounds here is
                    // the combo's own.
                    int gap = space / 2;
                    Rectangle rect = getBounds();
                    int size = rect.height - gap * 2;
                    int x = rect.width - size - gap;
                    int y = gap;
                    component.setBounds(x, y, size, size);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Presses on the body of the combo open the popup here, while presses on the arrow
            // button arrive as the "popup" action, which repeats the same steps. Without a login,
            // the login frame is shown and nothing opens.
            if (!DordeniaUtil.isLogin()) {
                DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(OColorComboBox.this));
                return;
            }

            if (colorSelectPopup == null) {
                colorSelectPopup = new OPopupMenu();
                colorSelectPopup.setInvoker(OColorComboBox.this);
                colorSelectPopup.setPopupSize(new Dimension(adapter.getLocalBaseSize("COLOR_POPUPMENU_WIDTH"),
                        adapter.getLocalBaseSize("COLOR_POPUPMENU_HEIGHT")));
                colorSelectPopup.setLayout(new BorderLayout());

                if (colorPane == null) {
                    // The pane receives the current indexes only at this point; later changes
                    // reach it through setData.
                    colorPane = new OColorPane(colorIndexs, defaultIndex, selectIndex);
                    colorPane.setHGap(space);
                    colorSelectPopup.add(colorPane);
                    colorPane.addActionListener(handler);
                }
            }

            // Shows the popup directly below the combo, aligned with its left edge.
            colorSelectPopup.show(OColorComboBox.this, 0, getHeight());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();

            if ("clickcolor".equals(cmd)) {
                // Reads back the index that the pane stored in its own mouse handler just before
                // firing, so the two stay in step.
                selectIndex = colorPane.getSelectIndex();
                repaint();
                colorSelectPopup.setVisible(false);
                dirty = true;
            } else if ("popup".equals(cmd)) {
                if (!DordeniaUtil.isLogin()) {
                    DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(OColorComboBox.this));
                    return;
                }

                if (colorSelectPopup == null) {
                    colorSelectPopup = new OPopupMenu();
                    colorSelectPopup.setInvoker(OColorComboBox.this);
                    colorSelectPopup.setPopupSize(new Dimension(adapter.getLocalBaseSize("COLOR_POPUPMENU_WIDTH"),
                            adapter.getLocalBaseSize("COLOR_POPUPMENU_HEIGHT")));
                    colorSelectPopup.setLayout(new BorderLayout());

                    if (colorPane == null) {
                        colorPane = new OColorPane(colorIndexs, defaultIndex, selectIndex);
                        colorPane.setHGap(space);
                        colorSelectPopup.add(colorPane);
                        colorPane.addActionListener(handler);
                    }
                }

                colorSelectPopup.show(OColorComboBox.this, 0, getHeight());
            }
        }
    }
}
