/*
 * Builds a two-step reset-password panel: a navigation bar above a card area, where the first card
 * asks the user's password hint question and the second shows reset progress. Typing in the answer
 * field enables OK. On OK the answer is compared with the user's stored hint answer, and on a
 * match the panel switches to the second card and starts ResetPwdPanelModel.resetPwd. Handler
 * passes the model's change event to the Swing event thread to show the success text and re-enable
 * the one remaining button. Layout is absolute and computed in setBounds, so the panel needs
 * bounds before it shows correctly.
 */
package com.dordenia.framework.session.widget.view;

import com.dordenia.framework.init.widget.model.OInitNaviBarModel;
import com.dordenia.framework.init.widget.view.OInitNaviBar;
import com.dordenia.framework.session.widget.model.ResetPwdPanelModel;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * 重置密码弹出框
 *
 */
public class ResetPwdPanel extends JPanel {
    private static Logger logger = Logger.getLogger(ResetPwdPanel.class);
    private ResetPwdPanelModel model;
    /**
     * This is the model's own UIModel instance, so fonts, colours and sizes come from one place.
     */
    private ResetPwdPanelModel.UIModel modelUI;

    private JPanel panelContent;			//用于重置和设置用户信息的面板
    private CardLayout layoutContent;
    private JPanel panelInputAnswer;		//“回答密码提示问题”面板
    private JPanel panelResetPwd;		 	//“系统重置密码”面板

    private OInitNaviBar naviBar;
    private JLabel labelQuestionTip;		//密码提示问题：
    private JLabel labelQuestion;			//问题
    private JLabel labelAnswer;				//密码提示问题答案：
    private JLabel labelAnswerErr;			//密码提示问题答案 错误提示信息
    private OTextField fieldAnswer;			//密码提示问题答案 输入框

    private OButtonEx btnOk;				//确定按钮
    private OButtonEx btnCancel;			//取消按钮

    private JLabel labelResetPwd1;			//系统正在重置密码，请稍等...		密码已重置为“123456”
    private JLabel labelResetPwd2;			//重置成功后的安全提示
    private ImageIcon okIcon;
    private ImageIcon loadingIcon;
    private JPanel line;

    private UIAdapterUtil adapter;			//界面适配工具

    /**
     * One instance serves as the action, document and change listener for the whole panel.
     */
    private Handler handler;

    public ResetPwdPanel(DordeniaUser user){
        this.model = new ResetPwdPanelModel();
        this.model.setUser(user);
        modelUI = model.getModelUI();

        init();
    }

    private void init(){
        handler = new Handler();
        // Registered before any reset can start, so the model's completion event is never missed.
        model.addChangeListener(handler);

        adapter = UIAdapterUtil.getInstance();
        setLayout(null);
        setBackground(modelUI.getColorBg());
        //---------------------------------------------------------------------------------
        naviBar = new OInitNaviBar();
        String []titles = new String[]{
                "1、回答密码提示问题",
                "2、系统重置密码"};
        //-------------------------------------
        OInitNaviBarModel modelNaviBar = new OInitNaviBarModel(titles);
        modelNaviBar.setNaviFont(modelUI.getFontBody());
        modelNaviBar.setNaviSelectFont(modelUI.getFontBody());
        // Item width is the first title's width plus five spacings; for example, a 120-pixel title
        // with spacing 4 gives 140.
        int widthBarItem = adapter.getStringW(modelNaviBar.getNaviFont(), titles[0]);
        widthBarItem += modelUI.getSpace() * 5;
        modelNaviBar.setBarItemWidth(widthBarItem);
        //颜色
        modelNaviBar.setNormalColor(adapter.getGlobalColor("INFORMATION_CARD_DEFAULT_COLOR"));
        modelNaviBar.setSelectColor(adapter.getGlobalColor("INFORMATION_CARD_SELECTED_COLOR"));
        modelNaviBar.setLineHeight(3);

        // setSelectIndex declares a checked exception; a failure is only logged and construction
        // continues.
        try {
            modelNaviBar.setSelectIndex(0);
        } catch (Exception e) {
            logger.error(e);
        }
        naviBar.setModel(modelNaviBar);
        //----------------------------------------------------------------------------------


        panelContent = new JPanel();
        panelContent.setOpaque(false);
        layoutContent = new CardLayout();
        panelContent.setLayout(layoutContent);

        panelInputAnswer = new JPanel();
        panelInputAnswer.setOpaque(false);
        panelInputAnswer.setLayout(null);
        panelResetPwd = new JPanel();
        panelResetPwd.setOpaque(false);
        panelResetPwd.setLayout(null);

        labelQuestionTip = new JLabel();
        labelQuestionTip.setText("密码提示问题：");
        labelQuestionTip.setFont(modelUI.getFontBody());
        labelQuestionTip.setForeground(modelUI.getColorNormal());
        labelQuestionTip.setHorizontalAlignment(JLabel.LEFT);

        labelQuestion = new JLabel();
        // The hint is read once here, so getUser() must already be set, which the constructor does
        // before calling init.
        labelQuestion.setText(model.getUser().getHint());
        labelQuestion.setFont(modelUI.getFontBody());
        labelQuestion.setForeground(modelUI.getColorNormal());
        labelQuestion.setHorizontalAlignment(JLabel.LEFT);

        labelAnswer = new JLabel();
        labelAnswer.setText("密码提示问题答案：");
        labelAnswer.setFont(modelUI.getFontBody());
        labelAnswer.setForeground(modelUI.getColorNormal());
        labelAnswer.setHorizontalAlignment(JLabel.LEFT);

        labelAnswerErr = new JLabel();
        labelAnswerErr.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_error.png")));
        labelAnswerErr.setFont(modelUI.getFontBody());
        labelAnswerErr.setForeground(modelUI.getColorErr());
        labelAnswerErr.setHorizontalAlignment(JLabel.LEFT);
        labelAnswerErr.setVisible(false);

        // A one-pixel separator across the full width above the buttons; it is positioned in
        // setBounds.
        line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        add(line);

        fieldAnswer = new OTextField();
        fieldAnswer.getDocument().addDocumentListener(handler);

        btnOk = new OButtonEx("确定",OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // OK starts disabled and is enabled by changeAnswer once the field holds text.
        btnOk.setEnabled(false);
        btnOk.setActionCommand("ok");
        btnOk.addActionListener(handler);
        btnCancel = new OButtonEx("取消", OButtonExModel.ButtonLevel.FUNCTION,OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnCancel.setActionCommand("cancel");
        btnCancel.addActionListener(handler);

        labelResetPwd1 = new JLabel();
        labelResetPwd1.setText("系统正在重置密码，请稍等...");
        okIcon = new ImageIcon(adapter.getGlobalImage("/basic/widget/input_ok.png"));
        URL resource = getClass().getResource(adapter.getGlobalImagePath("/basic/widget/checking.gif"));
        // The animated loading icon is shown on the second card while the reset thread runs.
        loadingIcon = new ImageIcon(resource);
        labelResetPwd1.setFont(modelUI.getFontBody());
        labelResetPwd1.setForeground(modelUI.getColorNormal());
        labelResetPwd1.setHorizontalAlignment(JLabel.LEFT);
        labelResetPwd1.setVerticalAlignment(JLabel.TOP);
        labelResetPwd1.setHorizontalTextPosition(SwingConstants.RIGHT);

        labelResetPwd2 = new JLabel();
        labelResetPwd2.setText(model.getTipResetSuccess());
        labelResetPwd2.setFont(modelUI.getFontBody());
        labelResetPwd2.setForeground(modelUI.getColorNormal());
        labelResetPwd2.setHorizontalAlignment(JLabel.LEFT);
        labelResetPwd2.setVerticalAlignment(JLabel.TOP);
        // Stays hidden until resetSuccess runs.
        labelResetPwd2.setVisible(false);

        add(naviBar);
        add(panelContent);
        add(btnOk);
        add(btnCancel);

        // These card names must match the ones passed to layoutContent.show; the first card added
        // is shown first.
        panelContent.add(panelInputAnswer, "InputAnswer");
        panelContent.add(panelResetPwd, "ResetPwd");

        panelInputAnswer.add(labelQuestionTip);
        panelInputAnswer.add(labelQuestion);
        panelInputAnswer.add(labelAnswer);
        panelInputAnswer.add(fieldAnswer);
        panelInputAnswer.add(labelAnswerErr);

        panelResetPwd.add(labelResetPwd1);
        panelResetPwd.add(labelResetPwd2);
    }

    /**
     * Everything sits inside a margin of five spacings, and the card area takes the height left
     * after the navigation bar, the bottom margin and one button height. Example with height 400,
     * spacing 4, a bar of 33 and a 30-pixel button: offsety becomes 20+33+20=73, and the content
     * height is 400-16-73-30=281.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        int offsetx = modelUI.getSpace() * 5;
        int offsety = modelUI.getSpace() * 5;
        int widthContent = width - modelUI.getSpace() * 10;

        // The bar's height is the body font's text height plus 13 pixels for its underline and
        // padding.
        int heightNavibar = adapter.getStringH(modelUI.getFontBody()) + 13;
        naviBar.setBounds(offsetx, offsety, widthContent, heightNavibar);
        offsety += heightNavibar;
        offsety += modelUI.getSpace() * 5;

        int heightContent = height - modelUI.getSpace() * 4 - offsety - btnOk.getDefaultSize().height;
        panelContent.setBounds(offsetx, offsety, widthContent, heightContent);
        offsety += heightContent;

        line.setBounds(0, offsety, width, 1);
        // Buttons sit two spacings below the separator.
        offsety += modelUI.getSpace() * 2;

        // Right-aligns the two equal-width buttons with one spacing between them: Cancel starts at
        // width-5s-b and ends at width-5s, which leaves a right margin of five spacings.
        offsetx = width - modelUI.getSpace() * 6 - btnOk.getDefaultSize().width * 2;
        btnOk.setBounds(offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
        offsetx += btnOk.getDefaultSize().width;
        offsetx += modelUI.getSpace();
        btnCancel.setBounds(offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);

        /////////////////////// 面板panelInputAnswer
        widthContent -= modelUI.getSpace() * 10;
        offsetx = modelUI.getSpace() * 5;
        offsety = 0;
        labelQuestionTip.setBounds(offsetx, offsety, widthContent, modelUI.getHeightComp());
        offsety += modelUI.getHeightComp();
        labelQuestion.setBounds(offsetx, offsety, widthContent, modelUI.getHeightComp());
        offsety += modelUI.getHeightComp();
        offsety += modelUI.getSpace();
        labelAnswer.setBounds(offsetx, offsety, widthContent, modelUI.getHeightComp());
        offsety += modelUI.getHeightComp();
        // The field takes half the width less four spacings, and the error label starts right
        // where the field ends.
        fieldAnswer.setBounds(offsetx, offsety, widthContent / 2 - modelUI.getSpace() * 4, modelUI.getHeightComp());
        offsetx += widthContent / 2 - modelUI.getSpace() * 4;
        labelAnswerErr.setBounds(offsetx, offsety, widthContent / 2, modelUI.getHeightComp());

        /////////////////////// 面板panelResetPwd
        offsetx = modelUI.getSpace() * 5;
        offsety = 0;
        labelResetPwd1.setBounds(offsetx, offsety, widthContent, modelUI.getHeightComp());
        offsety += modelUI.getHeightComp();
        labelResetPwd2.setBounds(offsetx, offsety, widthContent, modelUI.getHeightComp()*2);
    }

    //检查用户的密码提示问题答案是否正确，返回错误提示，String.isEmpty()的时候表示正确
    private String checkAnswer() {
        String ret = "";

        String answer = fieldAnswer.getText();
        answer = answer.trim();
        if(answer.isEmpty()) {		//输入为空
            return "输入答案不能为空";
        }
        String hintanswer = model.getUser().getHintanswer();
        if(!hintanswer.equals(answer)) {
            return "输入答案不正确";
        }

        return ret;
    }

    /**
     * Must run on the event thread. It replaces the loading icon with the ok icon, puts the text
     * to the left of the icon with no gap, and shows the security tip.
     */
    private void resetSuccess() {
        labelResetPwd1.setHorizontalTextPosition(SwingConstants.LEFT);
        labelResetPwd1.setIconTextGap(0);
        labelResetPwd1.setIcon(okIcon);
        labelResetPwd1.setText("密码已重置为“123456”");
        labelResetPwd2.setVisible(true);
        // Re-enables the button that actionPerformed relabelled and disabled; until then the user
        // has no button to leave with.
        btnCancel.setEnabled(true);
    }

    /**
     * Returns false only while the reset thread is running.
     */
    public boolean canClose() {
        return model.isOver();
    }
    //关闭窗口
    public void close() {
    }

    /**
     * 按钮、输入框和模型状态的事件处理
     *
     */
    class Handler implements ActionListener, DocumentListener, ChangeListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String actionCommand = e.getActionCommand();
            // These command strings match the setActionCommand values set in init.
            if(actionCommand.equals("ok")) { //确定按钮
                String checkAnswer = checkAnswer();//检查用户的密码提示问题答案是否正确
                if(!checkAnswer.isEmpty()) {//答案不正确 提示错误，继续输入
                    labelAnswerErr.setText(checkAnswer);
                    labelAnswerErr.setVisible(true);
                    return;
                }
                //密码提示问题答案正确，重置密码
                try {
                    // Moves the navigation bar to step two.
                    naviBar.setSelectIndex(1);
                } catch (Exception ex) {
                    logger.error(ex);
                }
                // OK is hidden and Cancel is relabelled and disabled, so no button can act until
                // the reset finishes.
                btnOk.setVisible(false);
                btnCancel.setText("确定");
                btnCancel.setEnabled(false);
                layoutContent.show(panelContent, "ResetPwd");

                // The loading icon is set before resetPwd starts, so it shows for the whole time
                // the thread runs.
                labelResetPwd1.setIcon(loadingIcon);
                model.resetPwd();	//重置密码

            } else if(actionCommand.equals("cancel")) {
                close();	//关闭窗口
            }
        }

        @Override
        public void insertUpdate(DocumentEvent e) {changeAnswer(e.getDocument());}
        @Override
        public void removeUpdate(DocumentEvent e) {changeAnswer(e.getDocument());}
        @Override
        public void changedUpdate(DocumentEvent e) {}

        //输入框的内容改变
        private void changeAnswer(Document document) {
            try {
                // Any non-empty text enables OK, whitespace included; checkAnswer then rejects
                // whitespace-only input. Any edit also hides the previous error.
                String text = document.getText(0, document.getLength());
                if(text != null && !text.isEmpty()) {
                    btnOk.setEnabled(true);
                } else {
                    btnOk.setEnabled(false);
                }
                labelAnswerErr.setVisible(false);
            } catch (BadLocationException e) {
                logger.error(e);
            }
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            String command = model.getCommand();
            // A null command means no outcome yet, and only "success" is handled.
            if(command == null) {
                return;
            }
            if("success".equals(command)) { //重置密码完成
                // The event is raised from the reset thread, so the UI update is passed to the
                // Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        resetSuccess();
                    }
                });
            }
        }
    }
}
