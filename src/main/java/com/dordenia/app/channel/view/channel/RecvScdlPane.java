/*
 * Lays out a ProgressPanel above a right-aligned Cancel button inside the poll dialog. redraw
 * pushes the total, current count and account name into the progress panel. setPollEnd relabels
 * the button and tells the panel the poll has ended. The button always clears the data and closes
 * the parent frame.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RecvScdlPane extends JPanel implements ActionListener {

    private ONormalFrame parentFrame;

    private ProgressPanel pp;
    private OButtonEx btnCancel;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    public RecvScdlPane(ONormalFrame parentFrame) {
        setOpaque(false);
        this.parentFrame = parentFrame;

        // The layout has one growing column and two rows with no gap between them. The progress
        // row grows, and the button row is fixed at the function-button minimum height.
        setLayout(new MigLayout("insets " + space * 2, "[grow]", "[grow]0[" + adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + "!]"));

        pp = new ProgressPanel();
        add(pp, "cell 0 0,growx,growy");

        btnCancel = new OButtonEx(adapterUtil.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        // The columns are a growing filler, the fixed-width button, a gap of one space, and a
        // fixed space-wide column, which pushes the button right. For example, space 5 and width
        // 80 give "[grow]0[80!]5![5!]".
        String colStr = "[grow]0[" + adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH") + "!]" + space + "![" + space + "!]";
        JPanel btnPane = new JPanel(new MigLayout("insets 0", colStr, "[grow]"));
        btnPane.setOpaque(false);
        btnPane.add(new JLabel(""), "cell 0 0,growx");
        btnPane.add(btnCancel, "cell 1 0 ,growx,growy");
        btnPane.add(new JLabel(""), "cell 2 0 , growx,growy");
        add(btnPane, "cell 0 1,growx,growy");
        btnCancel.setActionCommand("CANCEL");
        btnCancel.addActionListener(this);
    }

    /**
     * The dialog's pollRecv calls this for each poll event. Repaint follows so the new values show
     * at once.
     */
    void redraw(Integer totalNum, Integer currentNum, String accountName) {
        pp.setTcount(totalNum);
        pp.setCount(currentNum);
        pp.setDisplayVal(accountName);
        pp.repaint();

    }

    //actionListener

    public void actionPerformed(ActionEvent e) {
        if ("CANCEL".equals(e.getActionCommand())) {
            clearData();
            // When the parent is RecvScdlDialog, its close override also stops the batch pool.
            this.parentFrame.close();

        }

    }

    //清除已经拉取的信息
    void clearData() {
        // The label goes back to Cancel, undoing any "close" text set by setPollEnd.
        btnCancel.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        pp.clearData();

    }

    public void setPollEnd(boolean end) {
        // Only the label changes; the button's action stays clear-and-close in both cases.
        if (end) {
            btnCancel.setText(adapterUtil.getLocalString("Channel_MsgPoll_Close"));

        } else {
            btnCancel.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        }
        pp.setPollEnd(end);
        repaint();

    }

}
