/*
 * Paints a rounded text box whose content is a row of blocks from the model: editable text runs,
 * fixed chips with a channel icon, and error chips, with a placeholder caption when there are no
 * blocks. update fills and borders the outline. onPaint then draws the blocks, recomputes the
 * horizontal view offset from the model's caret position and draws the caret. A task on the shared
 * executor calls run every 500 ms; while the component has focus, run flips cursorLight and
 * requests a repaint, so the caret blinks. The constructor starts that task, installUI restarts it
 * if it is missing or cancelled, and uninstallUI cancels it.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextUI;

/**
 * Serves as its own blink Runnable, so one instance both paints the component and receives the
 * scheduled ticks.
 */
@Deprecated
public class OSearchDropdownUI extends BasicTextUI implements Runnable {

    /**
     * Caret phase: it starts true and run toggles it, and drawCaret paints only while it is true
     * and the component has focus.
     */
    private boolean cursorLight;
    /**
     * Cast from the JComponent passed to the constructor, so any other component type fails there
     * with ClassCastException.
     */
    private OSearchDropdown comp;
    /**
     * May be null if the component had no model at construction; update fetches it again in that
     * case.
     */
    private OSearchDropdownModel model;
    /**
     * Kept so uninstallUI can cancel the blinking and installUI can tell whether it must be
     * restarted.
     */
    private ScheduledFuture<?> caretTask;

    /**
     * Each call builds a new UI bound to comp, and that UI already schedules its own blink task.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new OSearchDropdownUI(comp);
    }

    /**
     * Blinking starts here, before installUI runs; because installUI restarts only a null or
     * cancelled task, a normal install does not schedule a second one.
     */
    public OSearchDropdownUI(JComponent comp) {
        this.comp = (OSearchDropdown) comp;
        this.model = this.comp.getModel();
        this.cursorLight = true;
        startDrawCaretThread();
    }

    /**
     *  启动光标闪烁的线程
     */
    private void startDrawCaretThread() {
        // The first tick comes after 1 ms, then one every 500 ms; the executor keeps calling this
        // instance until the future is cancelled.
        this.caretTask = DordeniaThreadPoolExecutor.getExecutor().scheduleAtFixedRate(this, 1, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Covers a UI that is installed again after uninstallUI cancelled its task, so the caret
        // blinks again.
        if (this.caretTask == null || this.caretTask.isCancelled()) {
            startDrawCaretThread();
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        if (this.caretTask != null) {
            // cancel(false) lets a tick that is already running finish but prevents any later
            // runs.
            this.caretTask.cancel(false);
        }
        super.uninstallUI(c);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        if (this.model == null)
            this.model = this.comp.getModel();
        int width = this.comp.getWidth();
        int height = this.comp.getHeight();
        // The model receives the component size on every paint, so model code that reads width and
        // height sees the last painted size.
        this.model.setWidth(width);
        this.model.setHeight(height);
        RoundRectangle2D r2d = null;
        int borderSize = this.model.getBorderSize();
        // With focus the outline is inset by 1 px and uses the focus border size; a 200x30 box
        // gives a 197x27 shape at (1,1) instead of 199x29 at (0,0).
        if (this.comp.hasFocus()) {
            borderSize = this.model.getFocusborderSize();
            r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, this.model.getCornersize(), this.model.getCornersize());
        } else {
            r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, this.model.getCornersize(), this.model.getCornersize());
        }
        Area area = new Area(r2d);
        r2d = null;
        OriPainter.fillAreaWithSingleColor(g, area, this.model.getBackgroundcolor());
        // Boxes that are not editable get a white border of width 0 instead of the model's border
        // colour and size.
        if (this.model.isEnableEdit()) {
            OriPainter.drawAreaBorderWithSingleColor(g, area, this.model.getBorderColor(), borderSize);
        } else {
            OriPainter.drawAreaBorderWithSingleColor(g, area, Color.WHITE, 0f);
        }
        onPaint(g);
    }

    /**
     * The blocks and caret are drawn with the view offset from the previous paint, because
     * drawInnerObjects has already translated the graphics before mviewX is updated here; a caret
     * move therefore scrolls on the next paint.
     */
    protected void onPaint(Graphics g) {
        drawInnerObjects(g);
        // 处理超出宽度时的滚动
        int cposx=this.comp.getWidth()-17;
        if(this.model.getMcpos()<cposx){
            this.model.setMviewX(0);
        }
        // When mcpos equals cposx, neither branch runs and mviewX keeps its previous value.
        if(this.model.getMcpos()>cposx){
            this.model.setMviewX(this.model.getMcpos()-cposx);
        }
        // The caret is drawn last, still under the clip and translate that drawInnerObjects left
        // on g.
        drawCaret(g);
    }

    /**
     *  绘制文本框中包含的对象
     * @param g
     */
    private void drawInnerObjects(Graphics g) {
        // The clip keeps drawing 10 px inside each side and 1 px inside top and bottom, and the
        // translate shifts content left by mviewX; both stay set on g for the caret drawn
        // afterwards.
        int bordersizex = 10, bordersizey = 1;
        Graphics2D g2d = (Graphics2D) g;
        // The previous antialiasing hint is saved here and restored once all blocks are drawn.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setClip(bordersizex, bordersizey, this.comp.getWidth() - bordersizex * 2, this.comp.getHeight() - bordersizey * 2);
        g2d.translate(1-this.model.getMviewX(), 1);

        Iterator<OInnerBlock> iter = this.model.iterBlock();
        // The caption shows only when the model holds no blocks.
        if(this.model.blockSize()==0){
            drawCaption(g2d);
        }
        while (iter.hasNext()) {
            OInnerBlock obj = iter.next();
            // Each block's x is looked up in the model's positions map, so every block needs an
            // entry there; a missing one fails on unboxing.
            drawInnerObject(g2d, obj, (Integer) this.model.getPositions().get(obj));
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    private void drawCaption(Graphics2D g2d) {
        g2d.setFont(this.model.getFont());
        g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        FontMetrics fm = g2d.getFontMetrics();
        // Height 30 and font height 16 give 7 + 12 = 19: the line box is centred and the baseline
        // sits at three quarters of its height.
        int top = (this.comp.getHeight() - fm.getHeight()) / 2 + (int)(fm.getHeight() * 0.75);
        // A null or empty caption draws nothing; otherwise it starts 2 px left of the model's cell
        // padding.
        if(this.model.getCaption()!=null&&!"".equals(this.model.getCaption()))
            OriPainter.drawString(g2d, this.model.getCaption(), this.model.getCellPadding() - 2, top);
    }

    /**
     *
     * @param g2d
     *      绘图上下文
     * @param obj
     *      绘制的内容信息
     * @param offsetx
     *      起始坐标
     * @return
     *      绘制后的结束点坐标
     */
    private int drawInnerObject(Graphics2D g2d, OInnerBlock obj, int offsetx) {
        // The result is the block's right end x for EDITABLE, FIXED and ERROR blocks, and stays 0
        // for any other type.
        int ret = 0;
        g2d.setFont(this.model.getFont());
        FontMetrics fm = g2d.getFontMetrics();
        int top = (this.comp.getHeight() - fm.getHeight()) / 2 + (int)(fm.getHeight() * 0.75);
        if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
            // The dashed box runs 2 px past the text on each side, so a 40 px text at offsetx 100
            // spans x 98 to 142.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2, (this.comp.getHeight() - fm.getHeight()) / 2 - 1, fm.stringWidth(obj.getText()) + 4, fm.getHeight(), 8, 8);
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXT_DEEP_GRAY"));
            float[] patter = {2.0f, 2.0f};
            int cap = BasicStroke.CAP_SQUARE, join = BasicStroke.JOIN_ROUND;
            // The dash pattern is 2 px drawn, 2 px gap, with a miter limit of 10.
            BasicStroke dash = new BasicStroke(1, cap, join, 10, patter, 0);
            g2d.setStroke(dash);
            g2d.draw(r2d);
            g2d.setColor(this.model.getTxtColor());
            OriPainter.drawString(g2d, obj.getText(), offsetx, top);
            ret = offsetx + fm.stringWidth(obj.getText());
        } else if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED) {
            // 非联系人时,预留增加联系人按钮的宽度
            int blockWidth=this.model.getImgWidth(this.comp)+fm.stringWidth(obj.getText())+8;
            if(!obj.isISContact()){
                blockWidth += this.model.getImgWidth(this.comp);
            }
            // Example: image width 16 and text width 50 give a blockWidth of 74, or 90 for a
            // non-contact. The corner arc is space*4+1, which is 17 when space is 4.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2, (this.comp.getHeight() - fm.getHeight()) / 2 - 1,blockWidth , fm.getHeight(), this.model.getSpace() * 4 + 1, this.model.getSpace() * 4 + 1);
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            g2d.fill(r2d);
            g2d.setStroke(new BasicStroke(1));
            g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
            g2d.draw(r2d);
            // 为图标预留格式
            int typeIconY=(int)r2d.getY()+((int)r2d.getHeight()-this.model.getImgWidth(this.comp))/2;
            // A null channel type draws the question image, while a non-null type that matches
            // none of the four listed draws no icon.
            if(obj.getChannelType()!=null){
                if(obj.getChannelType().equals(ChannelType.EMAIL)){
                    OriPainter.drawImage(g2d, this.model.getMailimg(), offsetx, typeIconY);
                }else if(obj.getChannelType().equals(ChannelType.IM)){
                    OriPainter.drawImage(g2d, this.model.getQQimg(), offsetx, typeIconY);
                }else if(obj.getChannelType().equals(ChannelType.SNS)){
                    OriPainter.drawImage(g2d, this.model.getWeiboimg(), offsetx,typeIconY);
                }else if(obj.getChannelType().equals(ChannelType.CYDOWCLOUD)){
                    OriPainter.drawImage(g2d, this.model.getDordeniaCloudImg(), offsetx, typeIconY);
                }
            }else{
                OriPainter.drawImage(g2d, this.model.getQuestionimg(), offsetx,typeIconY);
            }
            //添加增加联系人按钮
            if(!obj.isISContact()){
                // The add button sits against the chip's right edge, inset by 1.5 spaces. The
                // separator half a space to its left uses the border paint still set from the
                // outline.
                int posx=offsetx+blockWidth-this.model.getAddImgWidth(this.comp)-(int)(this.model.getSpace()*1.5);
                int posy=(int)r2d.getY()+((int)r2d.getHeight()-this.model.getAddImgWidth(this.comp))/2+1;
                OriPainter.drawImage(g2d, this.model.getAddimg(), posx, posy);
                int linex= posx-this.model.getSpace()/2;
                g2d.drawLine(linex, (int)r2d.getY(), linex,(int)r2d.getY()+(int)r2d.getHeight());
            }
            // 绘制分割线与文字
            drawLineAndWord(offsetx, r2d, g2d, obj, top);
            // The chip's end is offsetx plus blockWidth, so 100 + 90 gives 190 for the non-contact
            // example.
            ret = offsetx + blockWidth;
        } else if (obj.getType() == OInnerBlock.INNERBLOCKTYPE.ERROR) {
            // The error chip is 16 px wider than its text, while the returned end adds only 12.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(offsetx - 2, (this.comp.getHeight() - fm.getHeight()) / 2 - 1, fm.stringWidth(obj.getText()) + 16, fm.getHeight(), this.model.getSpace() * 4 + 1, this.model.getSpace() * 4 + 1);
            // 普通邮件发送时的区别
            if(!this.model.isISUsedInPips()){
                g2d.setPaint(new Color(254,253,235));
                g2d.fill(r2d);
                g2d.setStroke(new BasicStroke(1));
                g2d.setPaint(new Color(245,150,0));
                g2d.draw(r2d);
            }else{
                // 在Pips中使用时的色彩
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
                g2d.fill(r2d);
                g2d.setStroke(new BasicStroke(1));
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_BLUE"));
                g2d.draw(r2d);
                g2d.setPaint(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
            }
            // Text starts 6 px in. Outside Pips it uses the border paint still set, and inside
            // Pips it uses BLACK.
            OriPainter.drawString(g2d, obj.getText(), offsetx + 6, top);
            // Example: a 40 px text at offsetx 100 returns 152.
            ret = offsetx + fm.stringWidth(obj.getText()) + 12;
        }
        return ret;
    }

    /**
     *
     * @param offsetx
     *      起始坐标
     * @param r2d
     *      绘制区域
     * @param g2d
     *      绘制上下文
     * @param obj
     *      绘制的对象信息/内容
     * @param top
     *      文字的y坐标
     */
    private void drawLineAndWord(int offsetx, RoundRectangle2D r2d, Graphics2D g2d, OInnerBlock obj, int top) {
        // The separator lies one image width right of offsetx, between icon and text, in the
        // current paint. The text follows 2 px later in black, which leaves the graphics colour
        // black afterwards.
        int linex=offsetx+this.model.getImgWidth(this.comp);
        g2d.drawLine(linex, (int)r2d.getY(), linex, (int)r2d.getY() + (int)r2d.getHeight());
        g2d.setColor(Color.BLACK);
        OriPainter.drawString(g2d,obj.getText(),offsetx+this.model.getImgWidth(this.comp)+2,top);
    }


    /**
     * 使用线程通知显示文本框光标
     * @param g
     */
    private void drawCaret(Graphics g) {
        // Its font metrics come from the model font, which this paint already set through
        // drawCaption or drawInnerObject. Stroke and colour are saved and restored around the
        // line.
        if(this.comp.hasFocus()&&this.cursorLight){
            Graphics2D g2d=(Graphics2D)g;
            Stroke oldstroke=g2d.getStroke();
            Color oldColor=g2d.getColor();
            FontMetrics fm = g2d.getFontMetrics();
            int cur_pos = this.model.getMcpos();
            g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
            // The line starts 5 % of the font height above the centred line box and is one font
            // height tall; height 30 and font height 16 give y 7 to 23.
            int top=(this.comp.getHeight() - fm.getHeight()) / 2 - (int)(fm.getHeight() * 0.05);
            Stroke stroke=new BasicStroke(1f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
            g2d.setStroke(stroke);
            // The caret line is drawn 1 px right of the model's caret position.
            cur_pos=cur_pos+1;
            g2d.drawLine(cur_pos, top, cur_pos, top+(int)(fm.getHeight()*1.00f));
            g2d.setStroke(oldstroke);
            g2d.setColor(oldColor);
        }
    }

    @Override
    public void run() {
        // This runs on the executor thread. Without focus the phase is left as it is, and repaint
        // only queues a paint for the event thread.
        if(this.comp.hasFocus()){
            this.cursorLight=!this.cursorLight;
            this.comp.repaint();
        }
    }

    @Override
    protected String getPropertyPrefix() {
        // This prefix makes BasicTextUI install the TextField defaults for this component.
        return "TextField";
    }

}
