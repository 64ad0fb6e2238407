/*
 * Holds the look of a Swing button on top of DefaultButtonModel's pressed and rollover state: its
 * level, usage background, border, font, corner size and up to four background paints. The
 * constructor and updateModel build the whole style from level and usage through one of three
 * create methods. Those methods pull named colours, fonts and sizes from UIAdapterUtil, then
 * decide whether the background needs a gradient. Setters store a value and call
 * aftgerPropertyChanged, which rebuilds the style only for level, usage or cancel changes and
 * always fires a state change. The rollover and press overrides recolour PAGE and OTHER buttons
 * before the base model records the new state.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.DefaultButtonModel;

public class OButtonModel extends DefaultButtonModel {

    /**
     * Selects the create method updateModel runs and which rollover and press recolouring applies;
     * FUNCTION buttons get no recolouring.
     */
    private ButtonLevel btnLevel; // 按钮层级，默认是功能级

    /**
     * Picks the light or dark colour branch in every create and update method; DARKBACKGROUND also
     * turns on the gradient flag.
     */
    private ButtonUsage scenario; // 使用场景，默认是明亮背景

    /**
     * Read only by the FUNCTION style, where it swaps the blue background paints for grey ones.
     */
    private boolean btnIsCancelButton; // 按钮是不是取消按钮

    private int roundCornerSize; // 圆角大小

    private Font btnFont; // 按钮字体

    private Color btnFontColor; // 按钮字体颜色

    /**
     * Set from COMP_BORDER_SIZE by every bordered style; a FUNCTION button on a light background
     * keeps its previous value, which is 0 on a new model.
     */
    private int borderWidth; // 按钮线框宽度

    private Color borderColor; // 线框颜色

    /**
     * Gates setBorderColor, setBorderWidth and getBorderColor.
     */
    private boolean btnHasBorder; // 按钮是否有边框 (有些按钮有边框，有些没有，因此增加此变量方便判断)

    /**
     * Holds slots 0 to 3. FUNCTION styles fill all four, enabled dark PAGE and OTHER styles fill 0
     * to 2, and the rest fill only slot 0, so unfilled slots keep earlier values or stay null.
     */
    private Paint[] background; // 按钮背景颜色

    /**
     * Source of the named colours, fonts and sizes, taken once in the constructor.
     */
    private UIAdapterUtil adapter;

    /**
     * Cached result of checkGradientFlag, returned by needFillGrandient.
     */
    private boolean gradientPaintFlag;

    public enum ButtonLevel {
        // 功能级
        FUNCTION,
        // 页面级
        PAGE,
        // 其他
        OTHER;
    }

    public enum ButtonUsage {

        // 浅背景
        LIGHTBACKGROUND,
        // 深背景
        DARKBACKGROUND
    }

    /**
     * @param level   按钮层级
     * @param usage   按钮使用场景
     */
    public OButtonModel(ButtonLevel level, ButtonUsage usage) {
        // The adapter and the four-slot array must exist before updateModel, since every create
        // method reads one and writes the other.
        adapter = UIAdapterUtil.getInstance();
        this.btnLevel = level;
        this.scenario = usage;
        this.btnIsCancelButton = false;
        this.background = new Paint[ 4 ];
        // Builds the initial style; a new DefaultButtonModel starts enabled, so the enabled
        // colours are chosen.
        updateModel();
    }

    /**
     * Default is for the function button.
     */
    public OButtonModel() {

        // Create a normal button which can be used as a function button.
        this(ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);

    }

    public Paint[] getBackground() {
        return background;
    }

    /**
     * Replaces the array itself, so later rebuilds and presses write into the caller's array,
     * which needs at least four slots because FUNCTION styles write index 3; the style is not
     * rebuilt here.
     */
    public void setBackground(Paint[] background) {
        this.background = background;
        aftgerPropertyChanged(false);
    }

    public boolean isBtnHasBorder() {
        return btnHasBorder;
    }

    public void setBtnHasBorder(boolean btnHasBorder) {
        this.btnHasBorder = btnHasBorder;
        aftgerPropertyChanged(false);
    }

    public boolean getBtnIsCancelButton() {
        return btnIsCancelButton;
    }

    /**
     * Rebuilds the style because the FUNCTION background depends on this flag; a null argument
     * fails when unboxed.
     */
    public void setBtnIsCancelButton(Boolean btnIsCancelButton) {
        this.btnIsCancelButton = btnIsCancelButton;
        aftgerPropertyChanged(true);
    }

    /**
     * Returns null whenever the button has no border, whatever colour is stored, as for a FUNCTION
     * button on a light background.
     */
    public Color getBorderColor() {
        if (btnHasBorder) {
            return borderColor;
        }
        return null;
    }

    /**
     * Ignored while btnHasBorder is false, so call setBtnHasBorder(true) first; a later level,
     * usage or cancel change rebuilds the style and overwrites the value.
     */
    public void setBorderColor(Color borderColor) {
        if (btnHasBorder) {
            this.borderColor = borderColor;
            aftgerPropertyChanged(false);
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Same guard as setBorderColor: a width given to a borderless button is dropped without
     * notice.
     */
    public void setBorderWidth(int borderWidth) {
        if (btnHasBorder) {
            this.borderWidth = borderWidth;
            aftgerPropertyChanged(false);
        }
    }

    public Font getBtnFont() {
        return btnFont;
    }

    public void setBtnFont(Font btnFont) {
        this.btnFont = btnFont;
        aftgerPropertyChanged(false);
    }

    public Color getBtnFontColor() {

        return btnFontColor;
    }

    public void setBtnFontColor(Color btnFontColor) {
        this.btnFontColor = btnFontColor;
        aftgerPropertyChanged(false);
    }

    public ButtonLevel getBtnLevel() {
        return btnLevel;
    }

    /**
     * Rebuilds the whole style, discarding any custom font, colours or corner size set earlier.
     */
    public void setBtnLevel(ButtonLevel btnLevel) {
        this.btnLevel = btnLevel;
        aftgerPropertyChanged(true);
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        aftgerPropertyChanged(false);
    }

    public ButtonUsage getScenario() {
        return scenario;
    }

    /**
     * Also rebuilds the style and recomputes the gradient flag.
     */
    public void setScenario(ButtonUsage scenario) {
        this.scenario = scenario;
        aftgerPropertyChanged(true);
    }

    /**
     * Recolours only on a real change while enabled; FUNCTION buttons keep their colours and only
     * the base state changes.
     */
    @Override
    public void setRollover(boolean b) {
        if (isRollover() != b && isEnabled()) {
            if (btnLevel.equals(ButtonLevel.PAGE)) {
                updatePLevelRolloverButtonModel(b);
            } else if (btnLevel.equals(ButtonLevel.OTHER)) {
                updateOLevelRolloverButtonModel(b);
            }
            // Runs after the recolouring because the base model fires the state change, so
            // listeners repaint with the new colours.
            super.setRollover(b);
        }
    }

    @Override
    public void setPressed(boolean b) {

        // Same gating as setRollover. For example, releasing a light PAGE button sets LIGHT_BLUE,
        // its hover colour, and the later rollover exit then restores DEEP_BLUE.
        if (isPressed() != b && isEnabled()) {

            if (btnLevel.equals(ButtonLevel.PAGE)) {
                updatePLevelPressButtonModel(b);
            } else if (btnLevel.equals(ButtonLevel.OTHER)) {
                updateOLevelPressButtonModel(b);
            }

            super.setPressed(b);
        }
    }

    /**
     * Light PAGE buttons turn text and border LIGHT_BLUE on hover and back to DEEP_BLUE, their
     * create colour, on exit; dark ones are left unchanged.
     */
    private void updatePLevelRolloverButtonModel(Boolean b) {

        if (!isEnabled()) {
            return;
        }

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) {
            if (b) { // 悬浮
                btnFontColor = adapter.getGlobalColor("LIGHT_BLUE");
                borderColor = adapter.getGlobalColor("LIGHT_BLUE");
            } else { // 非悬浮
                btnFontColor = adapter.getGlobalColor("DEEP_BLUE");
                borderColor = adapter.getGlobalColor("DEEP_BLUE");
            }
        }
    }

    /**
     * Gives OTHER buttons the same hover recolouring as PAGE buttons.
     */
    private void updateOLevelRolloverButtonModel(Boolean b) {

        if (!isEnabled()) {
            return;
        }

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) {
            if (b) { // 悬浮
                btnFontColor = adapter.getGlobalColor("LIGHT_BLUE");
                borderColor = adapter.getGlobalColor("LIGHT_BLUE");
            } else { // 非悬浮
                btnFontColor = adapter.getGlobalColor("DEEP_BLUE");
                borderColor = adapter.getGlobalColor("DEEP_BLUE");
            }
        }
    }

    /**
     * Light buttons go BRIGHT_BLUE while pressed and LIGHT_BLUE on release, matching the hover
     * colours; dark buttons only get background slot 0 set to BRIGHT_BLUE on press.
     */
    private void updatePLevelPressButtonModel(Boolean b) {

        if (!isEnabled()) {
            return;
        }

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) { // 浅色模式按钮颜色的更改

            if (b) { // 点击按钮
                btnFontColor = adapter.getGlobalColor("BRIGHT_BLUE");
                borderColor = adapter.getGlobalColor("BRIGHT_BLUE");
            } else { // 非点击按钮
                btnFontColor = adapter.getGlobalColor("LIGHT_BLUE");
                borderColor = adapter.getGlobalColor("LIGHT_BLUE");
            }
        } else if (b) { // 深色模式下点击按钮
            // Release leaves this slot as set; it returns to its style colour only when
            // updateModel runs again.
            background[ 0 ] = adapter.getGlobalColor("BRIGHT_BLUE");
        }
    }

    /**
     * Same press handling as the PAGE version, applied to OTHER buttons.
     */
    private void updateOLevelPressButtonModel(Boolean b) {

        if (!isEnabled()) {
            return;
        }

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) { // 浅色模式按钮颜色的更改

            if (b) { // 点击按钮
                btnFontColor = adapter.getGlobalColor("BRIGHT_BLUE");
                borderColor = adapter.getGlobalColor("BRIGHT_BLUE");
            } else { // 非点击按钮
                btnFontColor = adapter.getGlobalColor("LIGHT_BLUE");
                borderColor = adapter.getGlobalColor("LIGHT_BLUE");
            }
        } else if (b) { // 深色模式下点击按钮
            background[ 0 ] = adapter.getGlobalColor("BRIGHT_BLUE");
        }
    }

    /**
     * When flag is true, every style field is rebuilt from level, usage and cancel state,
     * overwriting values set through other setters; when false, the new value is kept. Either way
     * listeners get a state change to repaint.
     */
    protected void aftgerPropertyChanged(Boolean flag) {

        if (flag) {
            updateModel();
        }
        fireStateChanged();
    }

    /**
     * isEnabled() is read only while building, and nothing here reruns this on an enabled change,
     * so call it after setEnabled to get the disabled colours; it fires no event itself.
     */
    public void updateModel() {

        if (btnLevel.equals(ButtonLevel.FUNCTION)) { // 创建功能级按钮

            createFLevelButton();

        } else if (btnLevel.equals(ButtonLevel.PAGE)) { // 创建页面级按钮

            createPLevelButton();
        } else { // OTHER 其他级按钮

            createOLevelButton();
        }

        // 检测是否需要填充渐变色
        checkGradientFlag();
    }

    /**
     * OTHER style: bordered with SMALL_FONT, blue on white when light and white on LIGHT_BLUE when
     * dark; disabled states use the grey TEXTBORDER and BACKGROUND colours and set only slot 0.
     */
    private void createOLevelButton() {

        btnHasBorder = true;
        borderWidth = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        btnFont = adapter.getGlobalFont("SMALL_FONT");
        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) {  // 明亮背景按钮

            if (isEnabled()) {
                btnFontColor = adapter.getGlobalColor("DEEP_BLUE");
                borderColor = adapter.getGlobalColor("DEEP_BLUE");
                background[ 0 ] = adapter.getGlobalColor("WHITE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
                borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
                background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
            }

        } else { // 深背景按钮

            if (isEnabled()) {

                btnFontColor = adapter.getGlobalColor("WHITE");
                borderColor = adapter.getGlobalColor("WHITE");
                background[ 0 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 1 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 2 ] = adapter.getGlobalColor("LIGHT_BLUE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
                borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
                background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
            }
        }

    }

    /**
     * PAGE style differs from OTHER only in DESCRIPTION_FONT and a BRIGHT_BLUE middle slot in the
     * enabled dark background.
     */
    private void createPLevelButton() {

        btnHasBorder = true;
        borderWidth = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        btnFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) {  // 明亮背景按钮

            if (isEnabled()) {
                btnFontColor = adapter.getGlobalColor("DEEP_BLUE");
                borderColor = adapter.getGlobalColor("DEEP_BLUE");
                background[ 0 ] = adapter.getGlobalColor("WHITE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
                borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
                background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
            }

        } else { // 深背景按钮

            if (isEnabled()) {

                btnFontColor = adapter.getGlobalColor("WHITE");
                borderColor = adapter.getGlobalColor("WHITE");
                background[ 0 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 1 ] = adapter.getGlobalColor("BRIGHT_BLUE");
                background[ 2 ] = adapter.getGlobalColor("LIGHT_BLUE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
                borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
                background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
            }
        }

    }

    /**
     * FUNCTION style: light buttons have no border and white or grey text, while dark buttons get
     * a white border; all four slots are filled, and the cancel flag chooses grey paints over
     * blue.
     */
    private void createFLevelButton() {

        // 圆角统一设置

        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        if (scenario.equals(ButtonUsage.LIGHTBACKGROUND)) { // 明亮背景按钮

            btnHasBorder = false;
            btnFont = adapter.getGlobalFont("BODY_FONT");

            // set font color
            if (isEnabled()) {
                btnFontColor = adapter.getGlobalColor("WHITE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
            }

            // set background
            if (btnIsCancelButton) {  // 取消按钮

                background[ 0 ] = adapter.getGlobalColor("CANCEL_LIGHT_GRAY");
                background[ 1 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
                background[ 2 ] = adapter.getGlobalColor("CANCEL_LIGHT_GRAY");
                background[ 3 ] = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");

            } else {
                background[ 0 ] = adapter.getGlobalColor("DEEP_BLUE");
                background[ 1 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 2 ] = adapter.getGlobalColor("DEEP_BLUE");
                background[ 3 ] = adapter.getGlobalColor("LIGHT_BLUE");
                // A disabled button keeps slots 1 to 3 blue and greys only slot 0.
                if (!isEnabled()) {
                    background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
                }
            }


        } else { // 深背景按钮

            btnHasBorder = true;
            borderWidth = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
            borderColor = adapter.getGlobalColor("WHITE");

            btnFont = adapter.getGlobalFont("BODY_FONT");

            // set font color
            if (isEnabled()) {
                btnFontColor = adapter.getGlobalColor("WHITE");
            } else {
                btnFontColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
            }

            // set background
            if (btnIsCancelButton) {  // 取消按钮

                background[ 0 ] = adapter.getGlobalColor("CANCEL_DEEP_GRAY");
                background[ 1 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
                background[ 2 ] = adapter.getGlobalColor("CANCEL_DEEP_GRAY");
                background[ 3 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");

            } else {
                background[ 0 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 1 ] = adapter.getGlobalColor("BRIGHT_BLUE");
                background[ 2 ] = adapter.getGlobalColor("LIGHT_BLUE");
                background[ 3 ] = adapter.getGlobalColor("BRIGHT_BLUE");
                // Disabled dark buttons also grey the border, which the light branch does not
                // have.
                if (!isEnabled()) {
                    background[ 0 ] = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
                    borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
                }
            }
        }
    }

    /**
     * True for every FUNCTION button and every dark button; for example, PAGE on a light
     * background gives false and PAGE on a dark one gives true.
     */
    private void checkGradientFlag() {

        this.gradientPaintFlag = false;
        if (btnLevel.equals(ButtonLevel.FUNCTION)
                || scenario.equals(ButtonUsage.DARKBACKGROUND)) {

            this.gradientPaintFlag = true;
        }
    }

    public boolean needFillGrandient() {
        return gradientPaintFlag;
    }
}
