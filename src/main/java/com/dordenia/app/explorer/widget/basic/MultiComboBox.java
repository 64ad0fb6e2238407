/*
 * A read-only multi-select field that shows its confirmed choices as text and picks them in a
 * checkbox popup opened from the field or its arrow button. The Handler lays out the arrow button
 * and listens to the field, the button and the popup. Every open passes the items and selects
 * lists to the popup, which rebuilds its checkboxes. OK stores the checked items as selects,
 * falling back to defaultValue when none are checked, and refreshes the displayed text, the name
 * and the tooltip. The dirty flag records whether a confirmed selection changed the name, and it
 * stays set until clearDirty is called.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

public class MultiComboBox extends TextFieldEditor {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private JButton button;
    private MultiPopupMenu popupMenu;

    private Handler handler = new Handler();

    private String defaultValue;

    /**
     * Full list of choices, one checkbox per entry; refleshData and the OK handler replace these
     * lists by reference rather than copying them.
     */
    private List<String> items;
    private List<String> selects;
    /**
     * Set by the OK handler when the newly joined selection differs from the current name; only
     * clearDirty resets it.
     */
    private boolean dirty;

    /**
     * The Handler is installed as the layout manager, so only layoutContainer positions the arrow
     * button; with editing off, the text changes only through refleshData and the popup.
     */
    public MultiComboBox() {
        super();
        setLayout(handler);
        setEditable(false);
        setReadOnly(true);
        setFocusable(false);
        items = new ArrayList<String>();
        selects = new ArrayList<String>();
        // 初始化组件
        initComponent();
    }

    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    /**
     * Places the tooltip 22 pixels below the mouse point.
     */
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    private void initComponent() {
        button = new OInnerButton();
        button.addActionListener(handler);
        button.setFocusable(false);
        addMouseListener(handler);
        // Re-fits the shown text to the new width, because the fitted text depends on getWidth();
        // skipped while nothing is selected.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (!selects.isEmpty()) {
                    setText(cutString(transferString(selects, "，")));
                }
            }
        });
        this.add(button);
        popupMenu = new MultiPopupMenu();
        // The invoker is what convertPointToScreen uses to place the popup under this field.
        popupMenu.setInvoker(this);
        popupMenu.addActionListener(handler);
        popupMenu.addPopupMenuListener(handler);
    }

    /**
     * A null or empty selects becomes a one-element list holding defaultValue; a non-null empty
     * list passed in is itself mutated. The text joins the selects with a full-width comma and is
     * fitted to the field, while the name and tooltip use a plain comma.
     */
    public void refleshData(List<String> items, List<String> selects) {
        if (selects == null) {
            selects = new ArrayList<String>();
        }
        if (selects.isEmpty()) {
            selects.add(defaultValue);
        }
        this.selects = selects;
        this.items = items;
        setText(cutString(transferString(selects, "，")));
        setName(transferString(selects, ","));
        this.setToolTipText(getName());
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }


    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * The available width is the field width minus the arrow button and three spacings, e.g. 200 -
     * 20 - 3*5 = 165, passed with the field's font metrics to OPaintTool.
     */
    public String cutString(String text) {
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        return OPaintTool.fetchReadStringInArea(text, this.getWidth() - button.getWidth() - space * 3, this.getFontMetrics(this.getFont()));
    }

    /**
     * Overwrites the checkbox text with the longest prefix plus "..." that fits beside the icon;
     * the item itself survives in the action command, which is what selection reads.
     */
    private static void cutString(OCheckBox checkbox) {
        // need to cut strings
        int maxStrWidth = checkbox.getWidth() - checkbox.getIcon().getIconWidth() - checkbox.getIconTextGap();
        String text = checkbox.getText();
        FontMetrics fontMetrics = checkbox.getFontMetrics(checkbox.getFont());
        if (fontMetrics.stringWidth(text) <= maxStrWidth) {//长度符合要求
            return;
        }
        // With a max of 50 and prefix+"..." widths of 20, 35 and 52 for i = 1, 2 and 3, i=3
        // overshoots and the text becomes the first 2 characters plus "..."; if i=1 already
        // overshoots, the text is just "...". If every prefix fits, the text is left as is.
        for (int i = 1; i < text.length(); i++) {
            //如果加了...的长度小于限定长度，继续看，
            if (fontMetrics.stringWidth(text.substring(0, i) + "...") < maxStrWidth) {
                continue;
            } else if (fontMetrics.stringWidth(text.substring(0, i) + "...") == maxStrWidth) {//如果长度相等，这是最小长度，直接截掉
                checkbox.setText(text.substring(0, i) + "...");
                return;
            } else {//如果超过限定长度，则去掉上一个字符就行了
                checkbox.setText(text.substring(0, i - 1) + "...");
                return;
            }
        }
    }

    /**
     * Joins the elements without a trailing separator, e.g. ["A","B","C"] with "," gives "A,B,C";
     * null or empty input gives "", and a null element is appended as "null" by string
     * concatenation.
     */
    public static String transferString(List<String> data, String separator) {
        String ret = "";
        if (data == null || data.isEmpty()) {
            return ret;
        }
        for (int i = 0; i < data.size(); i++) {
            if (i == data.size() - 1) {
                ret += data.get(i);
            } else {
                ret += data.get(i) + separator;
            }
        }
        return ret;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Paints only a down arrow inside its bounds, with no background or border, so the field shows
     * through.
     */
    class OInnerButton extends JButton {
        public OInnerButton() {
            this.setOpaque(false);
            this.setMargin(new Insets(0, 0, 0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        public void paintComponent(Graphics g) {
            OriPainter.drawDownArrow(g, this.getBounds(), adapter.getGlobalColor("DEEP_BLUE"), adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * Serves as this field's layout manager, as the mouse listener that opens the popup, and as
     * the action listener for both the arrow button and the popup's OK/Cancel forwarding.
     */
    class Handler extends MouseAdapter implements LayoutManager, PopupMenuListener, ActionListener {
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
            return null;
        }

        /**
         * The button is a square of height minus 10, inset 5 from the top and right edges: a
         * 200x30 field gets a 20x20 button at x=175, y=5.
         */
        @Override
        public void layoutContainer(Container parent) {
            Component[] components = parent.getComponents();
            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    Rectangle rect = MultiComboBox.this.getBounds();
                    int size = rect.height - 10;

                    int x = rect.width - size - 5;
                    int y = 5;
                    component.setBounds(x, y, size, size);
                }
            }
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {

        }

        /**
         * "ok" and "cancel" arrive from the popup's buttons; any other command comes from the
         * arrow button and opens the popup.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("ok")) {
                List<String> list = popupMenu.getSelectElements();
                if (list == null) {
                    list = new ArrayList<String>();
                }
                if (list.isEmpty()) {
                    list.add(defaultValue);
                }
                selects = list;
                // The name holds the last confirmed comma-joined selection, so comparing it with
                // the new join detects a real change.
                if (!MultiComboBox.this.getName().equals(transferString(list, ","))) {
                    dirty = true;
                }
                // The full-width comma is used only for display; the plain comma form is kept in
                // the name and tooltip.
                MultiComboBox.this.setText(cutString(transferString(list, "，")));
                MultiComboBox.this.setName(transferString(list, ","));
                MultiComboBox.this.setToolTipText(MultiComboBox.this.getName());
            } else if (e.getActionCommand().equals("cancel")) {

            } else {
                // Rebuilds the checkboxes from the current state before sizing, because the popup
                // height depends on the number of rows; the popup matches the field width and
                // opens at the field's bottom-left corner in screen coordinates.
                MultiComboBox.this.popupMenu.refleshData(items, selects);
                MultiComboBox.this.popupMenu.setPopupSize(MultiComboBox.this.getWidth(), popupMenu.getPopupMenuHeight());
                Point p = new Point(0, MultiComboBox.this.getHeight());
                SwingUtilities.convertPointToScreen(p, MultiComboBox.this.popupMenu.getInvoker());
                MultiComboBox.this.popupMenu.setLocation(p);
                MultiComboBox.this.popupMenu.setVisible(true);
            }
        }

        /**
         * Same opening sequence as the arrow button's action.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            MultiComboBox.this.popupMenu.refleshData(items, selects);
            MultiComboBox.this.popupMenu.setPopupSize(MultiComboBox.this.getWidth(), popupMenu.getPopupMenuHeight());
            Point p = new Point(0, MultiComboBox.this.getHeight());
            SwingUtilities.convertPointToScreen(p, MultiComboBox.this.popupMenu.getInvoker());
            MultiComboBox.this.popupMenu.setLocation(p);
            MultiComboBox.this.popupMenu.setVisible(true);
        }
    }

    /**
     * Layout: a fixed-height scroll pane of checkboxes above an OK/Cancel row. Checkbox toggles
     * come back to this class to enable or disable OK, and the two buttons forward their events to
     * the registered listeners.
     */
    class MultiPopupMenu extends OPopupMenu implements ActionListener {
        private List<OCheckBox> checkBoxs = new ArrayList<OCheckBox>();
        private JScrollPane jScrollPane;
        private JComponent container;
        private JComponent contentPane;
        /**
         * Receivers of the OK/Cancel events; the field registers its Handler here.
         */
        private List<ActionListener> listeners = new ArrayList<ActionListener>();
        private Font txtFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        private Color txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        private OButtonEx okBtn;
        private OButtonEx cancelBtn;

        public MultiPopupMenu() {
            setLayout(new BorderLayout(0, 0));
            initComponents();
        }

        /**
         * Each checkbox is checked only if its action command is in selects. OK is enabled exactly
         * when at least one box ends up checked, so a null or non-matching list disables it.
         */
        public void setSelectItem(List<String> selects) {
            boolean selectState = false;

            for (OCheckBox box : this.checkBoxs) {

                box.setSelected(false);

                if (selects != null && selects.contains(box.getActionCommand())) {
                    box.setSelected(true);
                    selectState = true;
                }
            }
            if (!selectState && okBtn.isEnabled()) {
                okBtn.setEnabled(false);
            } else if (selectState && !okBtn.isEnabled()) {
                okBtn.setEnabled(true);
            }
            this.contentPane.revalidate();
            this.contentPane.repaint();
        }

        private void initComponents() {
            int space = adapter.getGlobalBaseSize("SPACING");
            int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
            container = new JComponent() {
            };
            // Two rows, the scroll pane and then the buttons, separated by one spacing.
            container.setLayout(new MigLayout("insets 0", "[grow]", "[]" + space + "[grow]"));
            add(container, BorderLayout.CENTER);

            contentPane = new JComponent() {
            };
            contentPane.setLayout(new MigLayout("insets 0", "[grow]", "0[]0"));
            jScrollPane = new JScrollPane(contentPane);
            jScrollPane.setOpaque(false);
            jScrollPane.getViewport().setOpaque(false);
            jScrollPane.setBorder(null);
            jScrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
            jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // When the viewport width changes, each checkbox is stretched to that width and its
            // text is cut to fit again.
            jScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    if (!checkBoxs.isEmpty()) {
                        for (int i = 0; i < checkBoxs.size(); i++) {
                            OCheckBox checkbox = checkBoxs.get(i);
                            checkbox.setSize(jScrollPane.getViewport().getWidth(), checkbox.getHeight());
                            cutString(checkbox);
                        }
                        contentPane.setSize(new Dimension(jScrollPane.getViewport().getWidth(), contentPane.getHeight()));
                        contentPane.revalidate();
                    }
                }
            });
            // No checkboxes exist yet, so the height here is just one spacing; refleshData re-adds
            // the pane with a height based on the rows.
            container.add(jScrollPane, "cell 0 0, growx,h " + (compHeight * (checkBoxs.size() >= 7 ? 7 : checkBoxs.size()) + space) + "!");

            int btnHeight = adapter.getGlobalBaseSize("BUTTON_PAGE_MIN_HEIGHT");
            okBtn = new OButtonEx();
            okBtn.setText(adapter.getGlobalString("Global_Button_Ok"));
            okBtn.setActionCommand("ok");
            okBtn.setFont(adapter.getGlobalFont("SMALL_TIP_FONT"));
            int okBtnW = adapter.getButtonW("FUNCTION", okBtn.getFont(), okBtn.getText());
            okBtn.setMinimumSize(new Dimension(okBtnW, btnHeight));
            okBtn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    super.mouseEntered(e);
                    if (okBtn.isEnabled()) {
                        okBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        okBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    super.mouseExited(e);
                    okBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
            // Hides the popup first, then forwards the event so the Handler sees the "ok" command;
            // Cancel below does the same with "cancel".
            okBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MultiPopupMenu.this.setVisible(false);
                    MultiPopupMenu.this.fireActionEvent(e);
                }
            });

            cancelBtn = new OButtonEx();
            cancelBtn.setText(adapter.getGlobalString("Global_Button_Cancel"));
            cancelBtn.setActionCommand("cancel");
            cancelBtn.setFont(adapter.getGlobalFont("SMALL_TIP_FONT"));
            int cancelBtnW = adapter.getButtonW("FUNCTION", cancelBtn.getFont(), cancelBtn.getText());
            cancelBtn.setMinimumSize(new Dimension(cancelBtnW, btnHeight));
            cancelBtn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    super.mouseEntered(e);
                    if (cancelBtn.isEnabled()) {
                        cancelBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        cancelBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    super.mouseExited(e);
                    cancelBtn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            });
            cancelBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MultiPopupMenu.this.setVisible(false);
                    MultiPopupMenu.this.fireActionEvent(e);
                }
            });
            // Centers OK and Cancel in two equal half-width columns.
            JComponent futionPane = new JComponent() {
            };
            futionPane.setLayout(new MigLayout("insets 0", "[50%,center][50%,center]", "[]"));
            futionPane.add(okBtn, "cell 0 0");
            futionPane.add(cancelBtn, "cell 1 0");
            container.add(futionPane, "cell 0 1,grow");
        }

        /**
         * Discards the old checkboxes and builds one per item, using the item as its label and
         * action command. The scroll pane is removed here and re-added below, because its
         * fixed-height constraint is set only when it is added.
         */
        public void refleshData(List<String> items, List<String> selects) {
            int space = adapter.getGlobalBaseSize("SPACING");
            int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
            checkBoxs.clear();
            contentPane.removeAll();
            container.remove(jScrollPane);
            for (String item : items) {
                OCheckBox checkBox = new OCheckBox(item);
                checkBox.setFocusable(false);
                checkBox.setFont(txtFont);
                checkBox.setForeground(txtColor);
                checkBox.setActionCommand(item);
                checkBox.addActionListener(this);
                if (selects != null && selects.contains(item)) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
                contentPane.add(checkBox, "h " + compHeight + "!, growx,  span");
                checkBoxs.add(checkBox);
            }
            setSelectItem(selects);
            // Rows are capped at 7 before scrolling: with COMP_HEIGHT 24 and SPACING 5, 10 items
            // give 24*7+5 = 173 and 3 items give 24*3+5 = 77.
            container.add(jScrollPane, "cell 0 0, growx,h " + (compHeight * (checkBoxs.size() >= 7 ? 7 : checkBoxs.size()) + space) + "!");
            this.revalidate();
            this.repaint();
        }

        /**
         * Uses the container's minimum height, which includes the fixed scroll height, plus four
         * spacings of padding.
         */
        public int getPopupMenuHeight() {
            int space = adapter.getGlobalBaseSize("SPACING");
            return container.getMinimumSize().height + space * 4;
        }

        /**
         * Reads action commands rather than labels, since labels may have been cut to "...".
         */
        public List<String> getSelectElements() {
            List<String> list = new ArrayList<String>();
            for (OCheckBox box : checkBoxs) {
                if (box.isSelected()) {
                    list.add(box.getActionCommand());
                }
            }
            return list;
        }

        public void addActionListener(ActionListener l) {
            listeners.add(l);
        }

        public void removeActionListener(ActionListener l) {
            listeners.remove(l);
        }

        /**
         * Calls the listeners in registration order with the original event, which keeps its "ok"
         * or "cancel" command.
         */
        protected void fireActionEvent(ActionEvent e) {
            for (ActionListener l : listeners) {
                l.actionPerformed(e);
            }
        }

        @Override
        public void menuSelectionChanged(boolean isIncluded) {
            super.menuSelectionChanged(isIncluded);
        }

        /**
         * Runs on every checkbox toggle and repaints only when OK actually changes state, so the
         * last box unchecked disables OK.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            boolean selectState = false;

            if (checkBoxs != null) {
                for (OCheckBox box : checkBoxs) {
                    // The assignment keeps the state of the box last checked, so the loop stops at
                    // the first selected box with selectState true, and it stays false if none is
                    // selected.
                    if ((selectState = box.isSelected())) {
                        break;
                    }
                }
            }
            if (!selectState && okBtn.isEnabled()) {
                okBtn.setEnabled(false);
                repaint();
            } else if (selectState && !okBtn.isEnabled()) {
                okBtn.setEnabled(true);
                repaint();
            }
        }
    }
}
