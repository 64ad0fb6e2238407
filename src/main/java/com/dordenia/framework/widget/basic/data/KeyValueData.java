/*
 * Holds, as a mutable bean with one getter and setter per field, the text, icon, fonts, colors,
 * row limits, separator flag, top gap and suffix that describe one key/value entry. Every setter
 * stores its argument as given with no checks, so null is accepted everywhere. Colors start black,
 * both row counts start at 1, the separator is off and the top gap is 0, while the fonts, icon,
 * texts, suffix and component start null.
 */
package com.dordenia.framework.widget.basic.data;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;

public class KeyValueData {
  /**
   * key文字
   */
  private String keyText;
  /**
   * key图标
   */
  private Icon keyIcon;
  /**
   * Value文字
   */
  private String valueText;
  /**
   * Value显示的组件
   */
  private JComponent valueComponent;
  /**
   * KEY的字体
   */
  private Font keyTextFont;
  /**
   * KEY的颜色
   */
  private Color keyTextColor = Color.BLACK;
  /**
   * VALUE的字体
   */
  private Font valueTextFont;
  /**
   * VALUE的颜色
   */
  private Color valueTextColor = Color.BLACK;
  /**
   * value 最小行数
   */
  private int valueMinRowCount = 1;
  /**
   * value 最大行数
   */
  private int valueMaxRowCount = 1;
  /**
   * 是否显示分割线
   */
  private boolean showSeparator = false;
  /**
   * 上部留白
   */
  private int gapTop = 0;
  /**
   * Value后缀名
   */
  private String valueSuffix;

  public String getKeyText() {
    return keyText;
  }

  public void setKeyText(String keyText) {
    this.keyText = keyText;
  }

  public Icon getKeyIcon() {
    return keyIcon;
  }

  public void setKeyIcon(Icon keyIcon) {
    this.keyIcon = keyIcon;
  }

  public String getValueText() {
    return valueText;
  }

  public void setValueText(String valueText) {
    this.valueText = valueText;
  }

  public Color getKeyTextColor() {
    return keyTextColor;
  }

  public void setKeyTextColor(Color keyTextColor) {
    this.keyTextColor = keyTextColor;
  }

  public Color getValueTextColor() {
    return valueTextColor;
  }

  public void setValueTextColor(Color valueTextColor) {
    this.valueTextColor = valueTextColor;
  }

  public int getValueMinRowCount() {
    return valueMinRowCount;
  }

  /**
   * Stored unchecked: zero, a negative count or a minimum above the current maximum is kept as is,
   * so a reader of both counts must handle min greater than max itself.
   */
  public void setValueMinRowCount(int valueMinRowCount) {
    this.valueMinRowCount = valueMinRowCount;
  }

  public int getValueMaxRowCount() {
    return valueMaxRowCount;
  }

  /**
   * Also unchecked, and independent of the minimum, so setting the maximum to 3 while the minimum
   * is 5 leaves both values exactly as given.
   */
  public void setValueMaxRowCount(int valueMaxRowCount) {
    this.valueMaxRowCount = valueMaxRowCount;
  }

  public boolean isShowSeparator() {
    return showSeparator;
  }

  public void setShowSeparator(boolean showSeparator) {
    this.showSeparator = showSeparator;
  }

  public int getGapTop() {
    return gapTop;
  }

  public void setGapTop(int gapTop) {
    this.gapTop = gapTop;
  }

  public Font getKeyTextFont() {
    return keyTextFont;
  }

  public void setKeyTextFont(Font keyTextFont) {
    this.keyTextFont = keyTextFont;
  }

  public Font getValueTextFont() {
    return valueTextFont;
  }

  public void setValueTextFont(Font valueTextFont) {
    this.valueTextFont = valueTextFont;
  }

  public String getValueSuffix() {
    return valueSuffix;
  }

  /**
   * The suffix is kept apart from the value text and is not joined to it here.
   */
  public void setValueSuffix(String valueSuffix) {
    this.valueSuffix = valueSuffix;
  }

  public JComponent getValueComponent() {
    return valueComponent;
  }

  /**
   * Kept independently of the value text, so both can be set at once and this class does not
   * choose between them.
   */
  public void setValueComponent(JComponent valueComponent) {
    this.valueComponent = valueComponent;
  }
}
