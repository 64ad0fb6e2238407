/*
 * Provides a read-only text field showing the selection for one entry, named by parentName, of a
 * CycleModel, with a down-arrow button on its right. Clicking the field or the button toggles a
 * popup listing that entry's items. Confirming the popup with "ok" writes the selection back to
 * the model and refreshes the text, name and tooltip. The inner Handler acts at once as layout
 * manager, mouse listener, popup listener and action listener, and popFlag tracks whether the
 * popup is open so that clicks can toggle it. showPopupMenu(true) arms a one-shot flag that makes
 * the next paint open the popup, and paint also truncates the shown text to the space left beside
 * the button.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.CycleModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 
 * Description：周几控件
 */

public class CycleComboBox extends OTextField {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private JButton button;
    private CyclePopupMenu popupMenu;
    private String parentName; // 对应条目名，分日期、周循环、等
    private CycleModel model;
    private Handler handler = new Handler();
    /**
     * One-shot request, consumed by the next paint that has a popup.
     */
    private boolean autoPop;
    /**
     * True between the popup's will-become-visible and will-become-invisible events, and used to
     * choose between opening and closing it.
     */
    private boolean popFlag;
    /**
     * The untruncated text last set from outside, kept apart from the truncated text that paint
     * writes back into the field.
     */
    private String fullText;
    private String shownText;

    public CycleComboBox(String parentName, CycleModel model) {
        // The handler acts as layout manager, and its layoutContainer positions only the inner
        // button.
        this.setLayout(handler);
        this.setEditable(false);
        this.setReadOnly(true);
        this.setFocusable(false);

        button = new OInnerButton();
        button.addActionListener(handler);
        button.setFocusable(false);
        this.addMouseListener(handler);
        this.add(button);

        this.parentName = parentName;
        this.model = model;
        this.initComponent();
    }

    /*
     * (非 Javadoc) 方法描述：
     * 
     * @return
     * 
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip() {
        return LocalResCache.getInstance().getTip();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordenia.framework.widget.basic.OTextField#getToolTipLocation(java.
     * awt.event.MouseEvent)
     */
    @Override
    public Point getToolTipLocation(MouseEvent e) {
        // Shows the tooltip 22 pixels below the cursor.
        Point mpt = e.getPoint();
        return new Point(mpt.x, mpt.y + 22);
    }

    private void initComponent() {
        // The popup stays null when the model has no data or this entry has no items. Clicks and
        // the button then do nothing, and paint skips the automatic popup.
        if (model.getAllData() == null || model.getAllData().isEmpty()) {
            return;
        }
        List<String> items = (List) model.getAllData().get(parentName);
        if (items == null || items.isEmpty()) {
            return;
        }
        // The popup starts with the entry's stored selection if the model has one, and with none
        // otherwise.
        if (model.getSelectItem() != null && model.getSelectItem().get(parentName) != null) {
            popupMenu = new CyclePopupMenu(items, (List) model.getSelectItem().get(parentName));
        } else {
            popupMenu = new CyclePopupMenu(items, null);
        }
        // The invoker is the field, so popup positions below are converted to screen coordinates
        // from the field.
        popupMenu.setInvoker(this);
        popupMenu.addActionListener(handler);
        popupMenu.addPopupMenuListener(handler);
    }

    /**
     * 
     * 父条目选中事件。手动构造触发上下文菜单弹出 Description: <br>
     * 
     * @param flag
     */
    public void showPopupMenu(boolean flag) {
        autoPop = flag;
    }

    /**
     * 
     * 获取父名 Description: <br>
     * 
     * @return
     */
    public String getParentName() {
        return parentName;
    }

    @Override
    public void paint(Graphics g) {
        // Shows the text truncated to fit the width left after the button and three spacings.
        // The untruncated text is kept, so a wider field shows more of it again.
        String text = this.getText();
        // Text that differs from what paint last set was changed from outside, so it becomes the
        // new full text. Text equal to the last truncated value keeps the stored full text, which
        // is cut again for the current width.
        if (!text.equals(shownText)) {
            fullText = text;
        }
        shownText = cutString(fullText);
        if (!text.equals(shownText)) {
            this.setText(shownText);
        }
        super.paint(g);
        // Opens the popup at the field's bottom-left with the field's width, then clears autoPop
        // so this happens only once. Reads the model's selection map, which must not be null here.
        if (autoPop && popupMenu != null) {
            popupMenu.setPopupSize(this.getWidth(), popupMenu.getPopupMenuHeight());
            Point p = new Point(0, this.getHeight());
            SwingUtilities.convertPointToScreen(p, popupMenu.getInvoker());
            popupMenu.setLocation(p);
            popupMenu.setSelectItem((List) model.getSelectItem().get(parentName));
            popupMenu.setVisible(true);
            autoPop = false;
        }
    }

    public String cutString(String text) {
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        // The available width is the field width minus the button width minus three spacings. For
        // example, 200 - 40 - 15 gives 145 pixels.
        return OPaintTool.cutTextForWidth(text, getWidth() - button.getWidth() - space * 3, getFontMetrics(getFont()));
    }

    /**
     * 
     * Description：内部按钮
     */
    class OInnerButton extends JButton {
        public OInnerButton() {
            setOpaque(false);
            this.setMargin(new Insets(0, 0, 0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        };

        @Override
        public void paintComponent(Graphics g) {
            // Paints only the arrow, using the button's bounds, with no button background.
            OriPainter.drawDownArrow(g, this.getBounds(), adapter.getGlobalColor("DEEP_BLUE"),
                    adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }

    /**
     * 
     * Description：内部监听器类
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
            // Preferred and minimum size are both a fixed 100 by 50, whatever the contents.
            return minimumLayoutSize(parent);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(100, 50);
        }

        @Override
        public void layoutContainer(Container parent) {
            Component[] components = parent.getComponents();
            for (Component component : components) {
                if (component instanceof OInnerButton) {
                    Rectangle rect = CycleComboBox.this.getBounds();
                    // The button is a square of side height minus 10, placed 5 pixels from the top
                    // and right. A field 30 high gets a 20 by 20 button at x = width - 25, y = 5.
                    int size = rect.height - 10;
                    int x = rect.width - size - 5;
                    int y = 5;
                    component.setBounds(x, y, size, size);
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // "ok" comes from the popup, and "cancel" is ignored. Any other command, such as the
            // button's own, toggles the popup when one exists.
            if (e.getActionCommand().equals("ok")) {
                List<String> list = popupMenu.getSelectElements();
                if (list == null) {
                    list = new ArrayList<String>();
                }

                // An empty or missing selection is replaced by the model's default for this entry,
                // so the stored selection is never empty.
                if (list.isEmpty()) {
                    list.add(model.getDefaultValue(parentName));
                }

                model.setSelectItem(parentName, list);
                // The shown text is joined with the full-width comma, while the name is joined
                // with an ASCII comma and is reused as the tooltip.
                setText(CycleModel.transferString((List) model.getSelectItem().get(parentName), "，"));
                setName(CycleModel.transferString((List) model.getSelectItem().get(parentName), ","));
                setToolTipText(getName());
            } else if (e.getActionCommand().equals("cancel")) {

            } else if (popupMenu != null) {
                if (!popFlag) {
                    popupMenu.setPopupSize(CycleComboBox.this.getWidth(), popupMenu.getPopupMenuHeight());
                    Point p = new Point(0, CycleComboBox.this.getHeight());
                    SwingUtilities.convertPointToScreen(p, popupMenu.getInvoker());
                    popupMenu.setLocation(p);
                    popupMenu.setSelectItem((List) model.getSelectItem().get(parentName));
                    popupMenu.setVisible(true);
                } else {
                    popupMenu.setVisible(false);
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (popupMenu == null) {
                return;
            }
            // Opens the popup below the field when it is closed and hides it when it is open,
            // following the same steps as the button path.
            if (!popFlag) {
                popupMenu.setPopupSize(CycleComboBox.this.getWidth(), popupMenu.getPopupMenuHeight());
                Point p = new Point(0, CycleComboBox.this.getHeight());
                SwingUtilities.convertPointToScreen(p, popupMenu.getInvoker());
                popupMenu.setLocation(p);
                popupMenu.setSelectItem((List) model.getSelectItem().get(parentName));
                popupMenu.setVisible(true);
            } else {
                popupMenu.setVisible(false);
            }
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Marks the popup as open so that the next click or button press closes it.
            popFlag = true;
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Cleared on every hide, whatever caused it, so the next click opens the popup again.
            popFlag = false;
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
    }

}
