/*
 * Builds a dropdown picker from a text field and a scrollable list of cells that opens above or
 * below the field. The constructor creates the model, then init wires in the UI, its shared
 * renderer and the controller as listeners, styles the parts and starts collapsed. Picks flow from
 * the renderer's mousePressed to setSelectedItem, which updates the list and the model and,
 * through the controller, the text field. setShowList keeps the model flag, the list name and the
 * scroll pane visibility in step. The inner layout manager passes every layout pass to
 * layoutComponents.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * 日期时间下拉选择编辑器.
 *
 */
public class DateTimeItemEditor extends JPanel {

    /**
     * .
     */
    private static String uiClassID = "DateTimeItemEditorUI";

    /**
     * .
     */
    private DateTimeItemEditorModel model;

    /**
     * .
     */
    private DateTimeItemEditorController controller;

    /**
     * .
     */
    private JScrollPane scrollPane;

    /**
     * .
     */
    private OScrollBar scrollBar;

    /**
     * .
     */
    private JList list;

    /**
     * .
     */
    private JTextField textField;

    /**
     * .
     */
    private JButton innerButton;

    /**
     * .
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 构造列表编辑器.
     *
     * @param listItems .
     * @param isUpward  true向上弹出，false向下弹出
     */
    public DateTimeItemEditor(final DateTimeItemListCell[] listItems, final boolean isUpward) {
        // The model is built before init because the controller and UI constructors read it from
        // this editor.
        model = new DateTimeItemEditorModel(listItems, isUpward);
        init();
    }

    /**
     * 初始化数据.
     */
    private void init() {
        // Order matters here: setUI must run before any getUI call, and the list and scroll pane
        // must exist before setShowList at the end.
        controller = new DateTimeItemEditorController(this);
        setLayout(new DateTimeItemEditorLayout());
        setUI(new DateTimeItemEditorUI(this));
        setList(new JList(getModel().getListItems()));
        setScrollPane(new JScrollPane(getList()));
        setScrollBar(new OScrollBar(Adjustable.VERTICAL, Color.blue, getUI().getScrollBarWidth()));
        setTextField(new JTextField());
        setInnerButton(new OInnerButton());

        //设置renderder
        getUI().getRenderer().setPreferredSize(new Dimension(this.getWidth(), getUI().getListCellHeight()));
        getUI().getRenderer().setScrollBarWidth(getUI().getScrollBarWidth());
        getList().setName("show");
        getList().setCellRenderer(getUI().getRenderer());
        getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer is added before the controller, so its mousePressed sets the list name
        // before the controller's handler reads it.
        getList().addMouseListener(getUI().getRenderer());
        getList().addMouseMotionListener(getUI().getRenderer());
        getList().addMouseListener(controller);
        // Selection changes reach the controller, which copies the chosen text into the text
        // field.
        getList().addListSelectionListener(controller);

        // 设置TextField
        getTextField().setHorizontalAlignment(JTextField.CENTER);
        getTextField().addMouseListener(controller);
        getTextField().setFont(getUI().getTxtNormalFont());
        getTextField().setForeground(getUI().getTxtNormalColor());
        getTextField().setBorder(null);
        getTextField().setOpaque(false);
        //设置ScrollPane
        getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        getScrollPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, adapter.getGlobalColor("BACKGROUND_BLUE")));
        // 自定义ScrollBar
        getScrollBar().setUI(new OScrollBarUI(getScrollBar()));
        // The custom bar replaces the default one and has the same width the renderer reserves
        // when centering text.
        getScrollPane().setVerticalScrollBar(getScrollBar());

        add(getTextField());
        add(getScrollPane());
        // Starts collapsed; this also renames the list "hide", replacing the "show" set above.
        setShowList(false);
        setOpaque(false);
        // The text field accepts typing only when the model allows editing.
        if (!model.isIsEdit()) {
            getTextField().setEditable(false);
        }
    }

    /**
     * 布局.
     */
    protected void layoutComponents() {
        // Places a square button, textFieldHeight on each side, at the text field's right edge; x
        // is taken from the button's current width.
        getInnerButton().setBounds(getTextField().getWidth() - getInnerButton().getWidth(), 0, getUI().getTextFieldHeight(), getUI().getTextFieldHeight());
        // Upward: the list takes the top and the field sits below it, overlapping by offset. For
        // example, height 200, field height 19 and offset 6 give a list 175 tall and a field at y
        // 169.
        if (model.isIsUpward()) {
            getScrollPane().setBounds(0, 0, getWidth(), getHeight() - getUI().getTextFieldHeight() - getUI().getOffset());
            getTextField().setBounds(0, getScrollPane().getHeight() - getUI().getOffset(), getUI().getTextFieldWidth(), getUI().getTextFieldHeight());
        } else {
            // Downward: the field is on top and the list starts offset above its bottom. For
            // example, field height 19 and offset 6 put the list at y 13 with height 200 - 19 - 6
            // = 175.
            getTextField().setBounds(0, 0, getUI().getTextFieldWidth(), getUI().getTextFieldHeight());
            getScrollPane().setBounds(0, getTextField().getHeight() - getUI().getOffset(), getWidth(), getHeight() - getTextField().getHeight() - getUI().getOffset());
        }
    }

    /**
     * 设置UI.
     *
     * @param ui .
     */
    public void setUI(final DateTimeItemEditorUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取界面UI.
     *
     * @return .
     */
    @Override
    public DateTimeItemEditorUI getUI() {
        return (DateTimeItemEditorUI) ui;
    }

    /**
     * 设置内置Button.
     *
     * @param innerButton .
     */
    protected void setInnerButton(final JButton innerButton) {
        this.innerButton = innerButton;
    }

    /**
     * 获取内置Button.
     *
     * @return .
     */
    public JButton getInnerButton() {
        return innerButton;
    }

    /**
     * 获取被选中的Item.
     *
     * @return .
     */
    public DateTimeItemListCell getSelectedItem() {
        return model.getSelectedItem();
    }

    /**
     * 设置被选中的Item.
     */
    public void setSelectedItem(final DateTimeItemListCell selectedItem) {
        // setSelectedValue scrolls to the item and fires the controller's valueChanged, so the
        // text field updates before the model does. A null or absent item clears the selection,
        // and the index stored is then -1.
        getList().setSelectedValue(selectedItem, true);
        model.setSelectedItem(selectedItem);
        model.setSelectedIndex(list.getSelectedIndex());
    }

    /**
     * 获取滚动面板.
     *
     * @return .
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * 设置滚动面板.
     *
     * @param scrollPane .
     */
    public void setScrollPane(final JScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    /**
     * 获取list属性.
     *
     * @return .
     */
    public JList getList() {
        return list;
    }

    /**
     * 设置list属性.
     *
     * @param list .
     */
    public void setList(final JList list) {
        this.list = list;
    }

    /**
     * 获取textfield属性.
     *
     * @return .
     */
    public JTextField getTextField() {
        return textField;
    }

    /**
     * 设置textfield属性.
     *
     * @param textField .
     */
    public void setTextField(final JTextField textField) {
        this.textField = textField;
    }

    /**
     * 获取model属性.
     *
     * @return .
     */
    public DateTimeItemEditorModel getModel() {
        return model;
    }

    /**
     * 设置model属性.
     *
     * @param model .
     */
    public void setModel(final DateTimeItemEditorModel model) {
        this.model = model;
    }

    /**
     * 获取滚动条属性.
     *
     * @return .
     */
    public OScrollBar getScrollBar() {
        return scrollBar;
    }

    /**
     * 设置滚动条属性.
     *
     * @param scrollBar .
     */
    public void setScrollBar(final OScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    /**
     * 是否显示列表.
     *
     * @return .
     */
    public boolean isShowList() {
        return model.isIsShowList();
    }

    /**
     * 设置是否显示列表.
     *
     * @param isShowList .
     */
    public void setShowList(final boolean isShowList) {
        // Model flag, list name and visibility are changed together. The controller's mousePressed
        // reads the name, and the inner button's arrow reads the visibility.
        this.model.setIsShowList(isShowList);
        if (isShowList) {
            list.setName("show");
        } else {
            list.setName("hide");
        }
        scrollPane.setVisible(isShowList);
    }

    /**
     * 内部Button.
     */
    class OInnerButton extends JButton {
        /**
         * 创建实例.
         */
        public OInnerButton() {
            setOpaque(false);
            setMargin(new Insets(0, 0, 0, 0));
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        /**
         * 绘制实例.
         *
         * @param g .
         */
        @Override
        public void paintComponent(final Graphics g) {
            // The arrow color shows whether the dropdown is open.
            if (getScrollPane().isVisible()) {
                OriPainter.drawDownArrow(g, getBounds(), adapter.getGlobalColor("DARK_BLUE"), adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
            } else {
                OriPainter.drawDownArrow(g, getBounds(), adapter.getGlobalColor("DEEP_BLUE"), adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
            }
        }
    }

    /**
     * 日期时间选择编辑器布局器.
     */
    public class DateTimeItemEditorLayout implements LayoutManager {
        /**
         * .
         *
         * @param name .
         * @param comp .
         */
        public void addLayoutComponent(final String name, final Component comp) {
        }

        /**
         * .
         *
         * @param comp .
         */
        public void removeLayoutComponent(final Component comp) {
        }

        /**
         * .
         *
         * @param parent .
         * @return .
         */
        public Dimension preferredLayoutSize(final Container parent) {
            // Preferred and minimum sizes are fixed; the real placement is done in
            // layoutComponents from the editor's actual size.
            return new Dimension(1000, 1000);
        }

        /**
         * .
         *
         * @param parent .
         * @return .
         */
        public Dimension minimumLayoutSize(final Container parent) {
            return preferredLayoutSize(parent);
        }

        /**
         * .
         *
         * @param parent .
         */
        public void layoutContainer(final Container parent) {
            // Each layout pass places the text field, scroll pane and inner button through the
            // editor.
            layoutComponents();
        }
    }
}
