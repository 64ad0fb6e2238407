package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.event.TFCommuListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 消息编辑框
 */
public class EditPane extends JPanel {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private OTextArea textArea;
    //发送提醒
    private JLabel tipLabel;

    private OButtonEx sendBtn;

    private int space;

    private List<TFCommuListener> listeners;

    public EditPane() {
        this.setOpaque(true);
        this.space = adapter.getGlobalBaseSize("SPACING");
        // The single column grows. Row 0 (the text) takes the spare height, and row 1 holds the
        // tip and the send button.
        this.setLayout(new MigLayout("inset " + space, "[grow]", "[grow][center]"));
        listeners = new ArrayList<TFCommuListener>();
        this.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        this.setBackground(adapter.getGlobalColor("WHITE"));
        init();
    }

    private void init() {
        //输入消息区
        textArea = new OTextArea() {
            // Re-enabling restores the white border colour and null border applied at creation.
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b);
                if (b) {
                    textArea.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
                    textArea.setBorder(null);
                }
            }
        };
        textArea.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
        textArea.setBorder(null);
        textArea.setCaption(adapter.getLocalString("CommuDetails_MessageComp_AreaTip"));

        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both branches behave the same, so Enter on empty or blank text still fires a
                // send. Receivers get the content untrimmed.
                if (textArea.getTextArea().getText().trim().isEmpty()) {
                    sendOrInputEnter(e);
                    return;
                }
                sendOrInputEnter(e);
            }
        });

        add(textArea, "cell 0 0,grow");
        //底部发送框
        int compHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        //发送按钮提醒措施
        tipLabel = new JLabel();
        tipLabel.setText(adapter.getLocalString("Commu_Tip_SendTip"));
        tipLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        tipLabel.setForeground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        // This height matches the send button's, so the bottom row lines up.
        tipLabel.setMinimumSize(new Dimension(tipLabel.getMinimumSize().width, compHeight));
        add(tipLabel, "cell 0 1, align right,gapright " + space * 4);
        //发送按钮
        sendBtn = new OButtonEx(adapter.getLocalString("CommuDetails_MessageComp_Send"),
                OButtonExModel.ButtonLevel.FUNCTION,
                OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        int sendBtnW = adapter.getButtonW("FUNCTION", sendBtn.getFont(), sendBtn.getText());
        sendBtn.setMinimumSize(
                new Dimension(sendBtnW, compHeight));
        // Clicking the button leaves keyboard focus in the text area.
        sendBtn.setFocusable(false);
        add(sendBtn, "cell 0 1, align right");
        sendBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendMessage();
            }
        });
    }

    /**
     * 判断是否是输入换行按键事件
     */
    private boolean isInputEnterKeyEvent(KeyEvent e) {
        // Ctrl+Enter or Shift+Enter inserts a newline, replacing any selected text.
        return (e.isControlDown() || e.isShiftDown()) && e.getKeyCode() == KeyEvent.VK_ENTER;

    }

    /**
     * 判断是否是ENTER按键事件
     */
    private boolean isEnterKeyEvent(KeyEvent e) {
        // Only a bare Enter sends. Alt+Enter neither sends nor inserts a newline here.
        return e.getKeyCode() == KeyEvent.VK_ENTER && !e.isAltDown()
                && !e.isControlDown() && !e.isShiftDown();
    }

    /**
     * 发送或者输入换行
     */
    private void sendOrInputEnter(KeyEvent e) {
        if (isInputEnterKeyEvent(e)) {
            textArea.getTextArea().replaceSelection("\n");
            return;
        }
        if (isEnterKeyEvent(e)) {
            // The event is consumed so the text area does not also insert a newline for the Enter
            // that sends.
            e.consume();
            sendMessage();
        }
    }

    /**
     * 发送消息按钮事件
     */
    private void sendMessage() {
        TFCommuEvent ce = new TFCommuEvent();
        ce.setCommand("commu_send");
        //获得输入的文字
        ce.getParams().put("content", textArea.getText());
        fireCommuEvent(ce);
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        textArea.setText(text);
        this.revalidate();
        this.repaint();
    }

    /**
     * 获得当前编辑的文字
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * 获得发送消息按钮
     */
    public OButtonEx getSendBtn() {
        return sendBtn;
    }

    /**
     * 设置发送消息按钮
     */
    public void setSendBtn(OButtonEx sendBtn) {
        this.sendBtn = sendBtn;
    }

    /**
     * 添加事件监听
     */
    public void addCommuListener(TFCommuListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * 移除事件监听
     */
    public void removeCommuListener(TFCommuListener l) {
        listeners.remove(l);
    }

    /**
     * 触发事件
     */
    public void fireCommuEvent(TFCommuEvent e) {
        // Listeners are called in registration order.
        for (TFCommuListener l : listeners) {
            l.executeAction(e);
        }
    }

    public OTextArea getTextArea() {
        return textArea;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
        sendBtn.setEnabled(enabled);
        if (enabled) {
            setBackground(adapter.getGlobalColor("WHITE"));
        } else {
            // A disabled pane turns grey unless setEnabledEx overrides it afterwards.
            setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
        }
    }

    /**
     * 设置可用状态，同时保持白色外观
     */
    public void setEnabledEx(boolean enabled) {
        // setEnabled must run first; the white colours below then override any grey it set.
        setEnabled(enabled);
        textArea.getModel().setBackGroundColor(adapter.getGlobalColor("WHITE"));
        textArea.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));

        setBackground(adapter.getGlobalColor("WHITE"));

    }

}
