/*
 * Shows a fixed-size dialog that lists one check box per supplied element, lets the user tick some
 * or all of them, and exposes the data behind the ticked ones. Construction builds the scroll pane
 * and the bottom bar, which holds a select-all box and two buttons. setEles then fills the work
 * pane with the elements' check boxes. Every check box and both buttons report to the dialog's own
 * actionPerformed, which keeps selectedData, the select-all box and the enabled state of the first
 * button in step. Callers read the result through getSelectedData once the dialog has closed.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.element.CheckBoxEle;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * 一个供用户选择的选择框, 外观是采用UIAdapterUtil调用返回的
 */

public class OSelectedAlertDialog extends ONormalFrame implements ActionListener {

    private String textBtnOk;

    private String textBtnNo;

    /** 窗口界面适配 */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Base spacing unit; initMiddle derives every inset and the row gap of the work pane from it.
     */
    private int space;

    private JScrollPane scrollPane;

    private JLabel label;

    /**
     * Null until setEles runs, yet both the check-box branch of actionPerformed and secondBtnClick
     * iterate it, so setEles must come first.
     */
    private List<CheckBoxEle> eles;

    // 所有选择节点的数据提供的信息。
    private List<Object> selectedData;

    private OCheckBox selectAll;

    public OSelectedAlertDialog( String title, String frameClass, final String btnOkText, final String btnNoText,
            final Boolean hasFuctionPane ) {

        super(title, frameClass, hasFuctionPane, new boolean[] { true, true, false });
        this.setResizable(false); // 窗体大小不可修改
        // Captions must be stored before init runs, because initBottom reads them and puts
        // localized defaults in place of null ones.
        textBtnOk = btnOkText;
        textBtnNo = btnNoText;
        // Read here so it is ready when initMiddle builds the layout strings later.
        this.space = adapter.getGlobalBaseSize("SPACING");

        selectedData = new ArrayList<Object>();

        setMaximizable(false);
        setIconifiable(false);
        setFrameIconShowed(false);
        init();
    }

    public OSelectedAlertDialog( String title, String frameClass, final String btnOkText, final String btnNoText ) {

        this(title, frameClass, btnOkText, btnNoText, true);
    }

    public OSelectedAlertDialog( String title, final String btnOkText, final String btnNoText ) {

        // Uses the default frame class and, through the four-argument constructor, always has a
        // function pane.
        this(title, "OriExplorerFrame", btnOkText, btnNoText);
        // 窗口大小相对系统窗口标准窗口有变化。
        this.setSize(adapter.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"),
                adapter.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));

    }

    private void init() {

        // The viewport contents are only set in initMiddle, so the pane stays empty until setEles
        // runs; only a vertical bar can ever appear.
        scrollPane = new JScrollPane();
        scrollPane.setVisible(true);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        initBottom();

    }

    private void initMiddle( List<CheckBoxEle> eles ) {

        JComponent workPane = new JComponent() {
        };
        // Insets run top, left, bottom, right. With space 5 this gives "insets 10 20 5 10" and
        // rows "[10%]10[90%, top]", so the label gets a tenth of the height and the list the rest.
        workPane.setLayout(new MigLayout(
                String.format("insets %d %d %d %d", space * 2, 4 * space, space, 2 * space),
                "[100%]", "[10%]" + space * 2 + "[90%, top]"));
        // Each call builds a new work pane and element panel and hands them to setWorkPane and to
        // the scroll pane's viewport.
        setWorkPane(workPane);
        label = new JLabel(adapter.getLocalString("Pips_OSelectedAlert_label"));
        label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        workPane.add(label, "span");

        JPanel elePane = new JPanel();
        elePane.setBackground(Color.WHITE);
        elePane.setLayout(new MigLayout("insets 0", "[100%]", ""));
        scrollPane.setViewportView(elePane);

        for ( CheckBoxEle ele : eles ) {
            OCheckBox checkBox = ele.getCheckBox();
            checkBox.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
            checkBox.addActionListener(this);
            // "w 100%!" pins each box to the full panel width, matching the horizontal bar that is
            // never shown.
            elePane.add(checkBox, "span, w 100%!");

        }

        workPane.add(scrollPane, "span, w 100%");

    }

    private void initBottom() {

        selectAll = new OCheckBox(adapter.getLocalString("Pips_OSelectedAlert_SelectAll"));
        selectAll.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        selectAll.addActionListener(this);
        this.getFuncpane().add(selectAll);
        if ( textBtnOk == null ) {
            textBtnOk = adapter.getLocalString("Pips_OSelectedAlert_Go");
        }
        if ( textBtnNo == null ) {
            textBtnNo = adapter.getLocalString("Pips_OSelectedAlert_Cancel");
        }
        getBtnYes().setText(textBtnOk);
        getBtnNo().setText(textBtnNo);
        // The first button starts disabled; only actionPerformed enables it, once at least one
        // element is ticked.
        getBtnYes().setEnabled(false);
        // 监听事件,
        getBtnYes().setActionCommand("FIRST");
        // actionPerformed dispatches on the FIRST and SECOND commands; check-box events fall
        // through to its instanceof branch.
        getBtnNo().setActionCommand("SECOND");
        // 添加监听事件
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);
    }

    @Override
    protected void layoutComponents() {

        super.layoutComponents();
        Rectangle bounds = selectAll.getBounds();
        // After the frame's own layout, the select-all box is given its default size, placed 4 ×
        // SPACING from the left and centred vertically: a 40-pixel function pane and a 20-pixel
        // box give y = 10.
        Rectangle bounds1 = new Rectangle(selectAll.getDefaultDimension());
        bounds1.x = adapter.getGlobalBaseSize("SPACING") * 4;
        bounds1.y = (this.getFuncpane().getHeight() - bounds1.height) / 2;
        selectAll.setBounds(bounds1);

    }

    public void setEles( List<CheckBoxEle> eles ) {

        this.eles = eles;
        initMiddle(eles);
    }

    @Override
    public void actionPerformed( ActionEvent e ) {

        String command = e.getActionCommand();
        // Button commands are checked first; any other event coming from an OCheckBox is treated
        // as a change of ticks.
        if ( command.equals("FIRST") ) {
            firstBtnClick();
        } else if ( command.equals("SECOND") ) {
            secondBtnClick();
        } else if ( e.getSource() instanceof OCheckBox ) {
            if ( e.getSource().equals(selectAll) ) {
                // Select-all pushes its new state to every element before the selection is
                // recomputed.
                for ( CheckBoxEle checkBoxEle : eles ) {
                    checkBoxEle.getCheckBox().setSelected(selectAll.isSelected());
                }
            }

            changeSelectedData();
            // The select-all box is re-derived from the list, so unticking one element clears it
            // and ticking the last sets it. With 3 elements, 3 selected entries tick it, and an
            // empty list ticks it too.
            selectAll.setSelected(selectedData.size() == eles.size());
            // 有选择节点时Go按钮可用
            if ( selectedData.isEmpty() ) {
                getBtnYes().setEnabled(false);
            } else {
                getBtnYes().setEnabled(true);
            }
        }

    }

    /** 第一个按钮的回调函数 */
    public void firstBtnClick() {

        // Only closes; selectedData keeps whatever actionPerformed last computed.
        this.close();

    }

    /** 第二个按钮的回调函数 */
    public void secondBtnClick() {

        // Refills selectedData with the data of every element, ticked or not, before closing.
        selectedData.clear();
        for ( CheckBoxEle ele : eles ) {
            selectedData.add(ele.getData());
        }
        this.close();
    }

    private void changeSelectedData() {

        // Rebuilt from scratch on each change, in the order of eles.
        selectedData.clear();
        for ( CheckBoxEle ele : eles ) {
            if ( ele.isSelected() ) {
                selectedData.add(ele.getData());
            }
        }
    }

    public List<Object> getSelectedData() {

        // The live list is returned, so later clicks or secondBtnClick change what a caller
        // already holds.
        return selectedData;
    }

    public JLabel getLabel() {

        return label;
    }

}
