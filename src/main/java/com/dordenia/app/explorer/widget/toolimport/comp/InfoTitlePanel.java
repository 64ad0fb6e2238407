/*
 * Title bar for one of two info panels, switching between a normal mode and an edit mode. The
 * constructor builds a name label and five toolbar buttons whose texts, titles and size command
 * depend on the panel type. setEdit then chooses which buttons are visible, and the inner layout
 * places only the buttons of the current mode, aligned to the right. Every button click and any
 * double-click on the bar itself goes through fireActionPerformed to the registered listeners, so
 * outside code reacts by action command. setSizeStatus only changes how the size button looks.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.model.InfoTitleModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 标题栏
 */
public class InfoTitlePanel extends JPanel implements ActionListener, MouseListener {
    /**
     * Supplies the panel type plus the left margin and gap sizes that the layout reads.
     */
    private InfoTitleModel model;

    private JLabel labelName;
    private OToolBarButton btnSort;
    private OToolBarButton btnSize;
    private OToolBarButton btnSortReserve;
    private OToolBarButton btnMoveLeft;
    private OToolBarButton btnMoveRight;
    private UIAdapterUtil adapter;

    private boolean edit; // 是否编辑状态
    /**
     * Listeners are notified in the order they were added; the same listener added twice is called
     * twice.
     */
    private List<ActionListener> listeners;

    private SizeStatus sizeStatus;// 大小状态
    /**
     * Icons shown on btnSize in NORMAL state; imagesSizeMin replaces them in MAX state.
     */
    private Image[] imagesSizeMax;
    private Image[] imagesSizeMin;

    private InfoTitleModel.PanelType panelType;// 面板类型

    private String titleNormal;
    private String titleEdit;

    /**
     * panelType must not be null, because equals is called on it; a type other than CREATE or
     * IMPORT leaves the size command empty and both titles null.
     */
    public InfoTitlePanel(InfoTitleModel.PanelType panelType) {
        this.panelType = panelType;

        model = new InfoTitleModel();

        model.setPanelType(panelType);

        adapter = UIAdapterUtil.getInstance();

        imagesSizeMax = new Image[]{adapter.getLocalImage("/explorer/toolimport/max.png"),
                adapter.getLocalImage("/explorer/toolimport/max.png")};
        imagesSizeMin = new Image[]{adapter.getLocalImage("/explorer/toolimport/min.png"),
                adapter.getLocalImage("/explorer/toolimport/min.png")};

        setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        setLayout(new InfoTitlePanelLayout());

        labelName = new JLabel();
        labelName.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        add(labelName);

        sizeStatus = SizeStatus.NORMAL;

        String cmd = "";

        btnSort = createToolBarButton(adapter.getLocalString("ToolImportMainFrame_Button_Sort"),
                "sort",
                new Image[]{adapter.getLocalImage("/explorer/toolimport/sort.png"),
                        adapter.getLocalImage("/explorer/toolimport/sort.png")});

        btnSort.setToolTipText(adapter.getLocalString("ToolImportMainFrame_Tip_Sort"));

        if (panelType.equals(InfoTitleModel.PanelType.CREATE)) {
            cmd = "size";
            titleNormal = adapter.getLocalString("ToolImport_Title_CreateInfo");
            titleEdit = adapter.getLocalString("ISEditor_Sort_Tip_");
        } else if (panelType.equals(InfoTitleModel.PanelType.IMPORT)) {
            cmd = "size_import";
            titleNormal = adapter.getLocalString("ToolImport_Title_ImportInfo");
        }

        labelName.setText(titleNormal);

        // Created only after cmd is chosen, because its action command is fixed here and is later
        // replayed by the double-click handler.
        btnSize = createToolBarButton(adapter.getLocalString("ToolImportMainFrame_Button_Max"), cmd, imagesSizeMax);

        btnSortReserve = createToolBarButton(adapter.getLocalString("ISEditor_Sort_Tip_Reverse"),
                "sortReserve", null);
        btnMoveLeft = createToolBarButton("", "moveLeft", new Image[]{adapter.getLocalImage("/explorer/toolimport/move_left.png"),
                adapter.getLocalImage("/explorer/toolimport/move_left.png")});

        btnMoveRight = createToolBarButton("", "moveRight", new Image[]{adapter.getLocalImage("/explorer/toolimport/move_right.png"),
                adapter.getLocalImage("/explorer/toolimport/move_right.png")});

        add(btnSort);
        add(btnSortReserve);
        add(btnMoveLeft);
        add(btnMoveRight);
        add(btnSize);

        addMouseListener(this);

        // Order matters here. setPanelType runs after setEdit(false) so that btnSort ends hidden
        // on an IMPORT panel.
        setEdit(false);
        setPanelType(panelType);

        // Created last; nothing earlier in the constructor fires events, so no dispatch can reach
        // the list before it exists.
        listeners = new ArrayList<>();
    }

    /**
     * 设置面板类型
     */
    public void setPanelType(InfoTitleModel.PanelType panelType) {
        // This only hides btnSort and never shows it again. A later setEdit(false) shows btnSort
        // only when the panel was not constructed as IMPORT.
        if (panelType.equals(InfoTitleModel.PanelType.IMPORT)) {
            btnSort.setVisible(false);
        }
    }

    /**
     * 获得大小状态
     */
    public SizeStatus getSizeStatus() {
        return sizeStatus;
    }

    /**
     * 设置大小状态
     */
    public void setSizeStatus(SizeStatus sizeStatus) {
        // Changes only the field and btnSize's text and icons. MAX offers the "normal" action with
        // the min icons, and NORMAL offers "max". A null status throws on equals.
        this.sizeStatus = sizeStatus;
        if (this.sizeStatus.equals(SizeStatus.MAX)) {
            btnSize.setText(adapter.getLocalString("ToolImportMainFrame_Button_Normal"));
            btnSize.setButtonIcons(imagesSizeMin);
        } else if (this.sizeStatus.equals(SizeStatus.NORMAL)) {
            btnSize.setText(adapter.getLocalString("ToolImportMainFrame_Button_Max"));
            btnSize.setButtonIcons(imagesSizeMax);
        }
    }

    /**
     * 创建工具栏按钮
     */
    private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {

        OToolBarButton button = new OToolBarButton();

        button.setText(text);
        button.setActionCommand(actionCommand);
        button.setButtonIcons(icons);

        // The panel listens to its own buttons, so each click goes through actionPerformed to the
        // outside listeners.
        button.addActionListener(this);

        return button;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        listeners.remove(l);
    }

    public void fireActionPerformed(ActionEvent e) {
        // size() is read on each pass, so a listener added during dispatch is also called in the
        // same pass.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).actionPerformed(e);
        }
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        // Edit mode shows the edit title with the sort-reverse and move buttons. Normal mode shows
        // the normal title, btnSize and, except on IMPORT panels, btnSort.
        this.edit = edit;
        if (edit) {
            labelName.setText(titleEdit);
            btnSize.setVisible(false);
            btnSort.setVisible(false);
            btnSortReserve.setVisible(true);
            btnMoveLeft.setVisible(true);
            btnMoveRight.setVisible(true);
        } else {
            labelName.setText(titleNormal);
            btnSize.setVisible(true);
            btnSort.setVisible(!InfoTitleModel.PanelType.IMPORT.equals(panelType));
            btnSortReserve.setVisible(false);
            btnMoveLeft.setVisible(false);
            btnMoveRight.setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Forwards the button's own event unchanged, so listeners see that button as the source.
        fireActionPerformed(e);
    }

    /**
     * 位于标题栏上的鼠标事件
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int clickCount = e.getClickCount();

        // Exactly two clicks replays btnSize's command with this panel as source. This runs even
        // in edit mode, where btnSize is hidden. Three or more clicks do nothing.
        if (clickCount == 2)
            fireActionPerformed(new ActionEvent(this, 0, btnSize.getActionCommand()));
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    class InfoTitlePanelLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Fixed size whatever the children are; MainPanel's layout sets explicit bounds on
            // this panel.
            return new Dimension(600, 800);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int w = parent.getWidth();
            int h = parent.getHeight();

            int offsetx = model.getLeftSpace();
            int offsety = 0;

            // Example: w = 500 and left space 10 give contentW 480, so the label spans x 10 to 298
            // (60 percent, 288 px) over the full height.
            int contentW = w - model.getLeftSpace() * 2;

            labelName.setBounds(offsetx, offsety, contentW * 6 / 10, h);

            offsetx = w - model.getLeftSpace();
            // Every button is centred vertically using btnSize's preferred height, even in edit
            // mode.
            offsety = (h - btnSize.getPreferredSize().height) / 2;

            // Buttons are placed from right to left, starting at w minus the left space. Only the
            // current mode's buttons get new bounds; the hidden ones keep their old bounds.
            if (edit) {
                offsetx -= btnMoveRight.getPreferredSize().width;
                btnMoveRight.setBounds(offsetx, offsety,
                        btnMoveRight.getPreferredSize().width, btnMoveRight.getPreferredSize().height);
                offsetx -= btnMoveLeft.getPreferredSize().width;
                offsetx -= model.getSpace();
                btnMoveLeft.setBounds(offsetx, offsety,
                        btnMoveLeft.getPreferredSize().width, btnMoveLeft.getPreferredSize().height);
                offsetx -= btnSortReserve.getPreferredSize().width;
                offsetx -= model.getSpace();
                btnSortReserve.setBounds(offsetx, offsety,
                        btnSortReserve.getPreferredSize().width, btnSortReserve.getPreferredSize().height);
            } else {
                // btnSize touches the right margin with no gap. Example: margin edge 490 and width
                // 60 put it at 430; btnSort of width 50 with a gap of 5 lands at 375.
                offsetx -= btnSize.getPreferredSize().width;
                btnSize.setBounds(offsetx, offsety, btnSize.getPreferredSize().width, btnSize.getPreferredSize().height);

                offsetx -= btnSort.getPreferredSize().width;
                offsetx -= model.getSpace();
                btnSort.setBounds(offsetx, offsety, btnSort.getPreferredSize().width, btnSort.getPreferredSize().height);
            }
        }
    }

    /**
     * 大小状态
     */
    public enum SizeStatus {
        MAX, NORMAL
    }

}
