/*
 * Title bar whose look is drawn by an OTitleLineUI from an OTitleLineModel holding the icon path,
 * title text, font, colors and divider line mode. The public setters only write to the model; this
 * component listens to the model and repaints on each change event it receives.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OTitleLineModel;
import com.dordenia.framework.widget.basic.plaf.OTitleLineUI;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 标题栏
 */
public class OTitleLine extends OComponent implements ChangeListener{

    private static final String uiClassID = "OTitleLineUI";
    private static final long serialVersionUID = -6497888280847098839L;

    // 数据
    private OTitleLineModel model = new OTitleLineModel();
    
    public OTitleLine(){
        this(null,null);
    }
    
    public OTitleLine(String text, String iconPath){
        // Icon and text are set before this component registers as a listener, so these two
        // updates bring no repaint request from here.
        this.model.setIconPath(iconPath); // 图标
        this.model.setNameText(text);
        this.model.addChangeListener(this);
        
        init();
    }
    
    /**
     * 
     * 设置图标
     * 
     * @param iconPath 图标路径
     */
    public void setIconPath(String iconPath){
        this.model.setIconPath(iconPath);
    }
    
    /**
     * 设置标题
     * 
     * @param nameText 标题文字
     */
    public void setNameText(String nameText){
        this.model.setNameText(nameText);
    }
    
    /**
     * 获取文字字体
     * 
     */
    public Font getNameTextFont() {
        return model.getStringFont();
    }
    
    /**
     * 设置文字字体
     * 
     */
    public void setStringFont(Font stringFont) {
        model.setStringFont(stringFont);
    }
    
    // 初始化
    private void init(){
        // Passes the same instance already held, so setModel skips registration and the listener
        // added in the constructor stays the only one.
        this.setModel(model);
        setOpaque(false);
    }
    
    /*
     * 属性设置
     */

    public void setModel(OTitleLineModel model) {
        // A different non-null model gets this component as a listener; null is stored as given
        // without registration.
        if (model != null && model != this.model) {
            model.addChangeListener(this);
        }
        this.model = model;
    }

    public OTitleLineModel getModel() {
        return model;
    }

    public void setUI(OTitleLineUI ui){
        super.setUI(ui);
    }

    public OTitleLineUI getUI(){
        return (OTitleLineUI) ui;
    }

    public String getUIClassID(){
        return uiClassID;
    }

    /**
     * 设置分割线模式
     * @param lineMode
     */
    public void setLineMode(OTitleLineModel.LineMode lineMode){
        this.model.setLineMode(lineMode);
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setTextColor(Color color){
        this.model.setTextColor(color);
    }

    /**
     * 设置分割线颜色
     * @param lineColor
     */
    public void setLineColor(Color lineColor){
        this.model.setLineColor(lineColor);
    }

    public void stateChanged(ChangeEvent e) {
        this.repaint();
    }
}
