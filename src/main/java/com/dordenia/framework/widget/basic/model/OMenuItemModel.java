/*
 * Extends Swing's DefaultButtonModel with the styling a menu item is drawn with: sizes, a font,
 * text and background colors for each state, and a hover icon. The constructor reads defaults by
 * key from the shared UIAdapterUtil settings, and getters and setters let a renderer read or
 * override them per instance. getStringWidth measures text with whatever font the model holds at
 * the time.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultButtonModel;
import javax.swing.Icon;

/**
 * 最常用按钮模型
 */
@SuppressWarnings("serial")
public class OMenuItemModel extends DefaultButtonModel {
  /** 菜单轮廓大小，圆角大小，组件高度-背景虚框的直径，公用数据间隔空间 */
  int borderSize, cornerSize, compHeight, space;
  /** 按钮文字与图标之间的间隔 */
  private int iconTxtSpace;

  /** 鼠标热点悬停文本色，鼠标点击文字色，选中后的文字色，正常状态下文字色，不可用状态下的字色 */
  Color txtHoverColor, txtPressedColor, txtSelectedColor, txtNormalColor, txtDisabledColor;

  /** 鼠标悬停背景色，鼠标点击背景色，菜单选中背景色，菜单正常背景色 */
  private Color bgHoverColor, bgPressedColor, bgSelectedColor, bgNormalColor;

  /** 不可用状态下的背景色 */
  Color bgDisabledColor;

  /** 按钮文字字体 */
  Font font;
  
  /**
   * This single adapter instance from getInstance supplies every default in the constructor and
   * the measurement in getStringWidth.
   */
  UIAdapterUtil adapter = UIAdapterUtil.getInstance();
  
  /** 鼠标热点悬停状态时的图标对象 */
  private Icon hoverIcon;

  /**
   * Hover, pressed and selected text starts white, and normal text starts black. The three active
   * backgrounds start deep blue, the border is fixed at 1, and the normal and disabled backgrounds
   * start null. bgDisabledColor and txtDisabledColor have no setter here, so their constructor
   * values remain.
   */
  public OMenuItemModel() {
    this.cornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
    this.compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
    this.borderSize = 1;
    this.font = adapter.getGlobalFont("DESCRIPTION_FONT");
    this.space = adapter.getGlobalBaseSize("SPACING") ;
    // The gap between icon and text starts equal to the shared spacing but can be changed on its
    // own through setIconTxtSpace, without touching space.
    this.iconTxtSpace = this.space;
    this.txtHoverColor = adapter.getGlobalColor("WHITE");
    this.txtPressedColor = adapter.getGlobalColor("WHITE");
    this.txtSelectedColor = adapter.getGlobalColor("WHITE");

    this.txtNormalColor = adapter.getGlobalColor("BLACK");
    this.txtDisabledColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
    this.bgHoverColor = adapter.getGlobalColor("DEEP_BLUE");
    this.bgPressedColor = adapter.getGlobalColor("DEEP_BLUE");
    this.bgSelectedColor = adapter.getGlobalColor("DEEP_BLUE");
    this.bgNormalColor = null;
    this.bgDisabledColor = null;
  }

  public Color getBgDisabledColor() {
    return bgDisabledColor;
  }

  public Color getBgHoverColor() {
    return bgHoverColor;
  }

  public Color getBgNormalColor() {
    return bgNormalColor;
  }

  public Color getBgPressedColor() {
    return bgPressedColor;
  }
  
  public Color getBgSelectedColor() {
    return bgSelectedColor;
  }
  
  public int getBorderSize() {
    return borderSize;
  }

  public int getCornerSize() {
    return cornerSize;
  }

  /**
   * This getter and the setter below read and write only this model's font field; no shared
   * setting changes.
   */
  public Font getGlobalFont() {
    return font;
  }

  public void setGlobalFont(Font font) {
    this.font = font;
  }
  public int getSpace() {
    return space;
  }

  public int getCompHeight() {
    return compHeight;
  }

  public Color getTxtDisabledColor() {
    return txtDisabledColor;
  }

  public Color getTxtHoverColor() {
    return txtHoverColor;
  }
  /**
   * The width depends on the font at call time, so a setGlobalFont call changes every later
   * measurement.
   */
  public int getStringWidth(String text) {
	    return adapter.getStringW(font, text);
  }
  public Color getTxtNormalColor() {
    return txtNormalColor;
  }

  public Color getTxtPressedColor() {
    return txtPressedColor;
  }

  public void setTxtHoverColor(Color txtHoverColor) {
    this.txtHoverColor = txtHoverColor;
  }

  public void setTxtPressedColor(Color txtPressedColor) {
    this.txtPressedColor = txtPressedColor;
  }

  public void setTxtSelectedColor(Color txtSelectedColor) {
    this.txtSelectedColor = txtSelectedColor;
  }
  public Color getTxtSelectedColor() {
    return this.txtSelectedColor;
  }
  public Icon getHoverIcon() {
    return hoverIcon;
  }

  public void setHoverIcon(Icon hoverIcon) {
    this.hoverIcon = hoverIcon;
  }

  public void setBgNormalColor(Color bgNormalColor) {
    this.bgNormalColor = bgNormalColor;
  }

  public void setBgHoverColor(Color bgHoverColor) {
    this.bgHoverColor = bgHoverColor;
  }

  public void setBgSelectedColor(Color bgSelectedColor) {
    this.bgSelectedColor = bgSelectedColor;
  }

  public void setBgPressedColor(Color bgPressedColor) {
    this.bgPressedColor = bgPressedColor;
  }

  public void setTxtNormalColor(Color txtNormalColor) {
    this.txtNormalColor = txtNormalColor;
  }

  public int getIconTxtSpace() {
    return iconTxtSpace;
  }

  public void setIconTxtSpace(int iconTxtSpace) {
    this.iconTxtSpace = iconTxtSpace;
  }

}
