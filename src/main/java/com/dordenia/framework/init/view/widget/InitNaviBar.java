/*
 * A transparent, borderless panel whose painting is handed to an InitNaviBarUI and whose display
 * text lives in an InitNaviBarModel. setText only writes the text into the model and does not call
 * repaint itself.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.widget.model.InitNaviBarModel;
import com.dordenia.framework.init.view.widget.plaf.InitNaviBarUI;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 初始化导航
 *
 */
public class InitNaviBar extends JPanel {

    /**
     * The model is created once per bar and is never replaced, so getModel always returns the same
     * instance.
     */
    private InitNaviBarModel model = new InitNaviBarModel();

    /**
     * 初始化基本设置
     */
    public InitNaviBar() {
        // 设置面板UI
        setUI(InitNaviBarUI.createUI(this));
        // 设置边框
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // 设置透明
        setOpaque(false);
    }

    /**
     * 设置显示文本
     *
     * @param text
     */
    public void setText(String text) {
        model.setText(text);
    }

    public InitNaviBarModel getModel() {
        return model;
    }

    /**
     * 设置面板UI
     *
     * @param ui
     */
    public void setUI(InitNaviBarUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取面板UI
     *
     * @return
     */
    @Override
    public InitNaviBarUI getUI() {
        // The cast holds as long as the installed UI is the InitNaviBarUI set in the constructor.
        return (InitNaviBarUI) ui;
    }

}
