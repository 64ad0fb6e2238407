/*
 * A text input with an inline send label that asks a caller-supplied VerifyCodeGetter to send a
 * verification code. Clicking the enabled label disables it and calls sendCheck on a pool thread.
 * On success it starts a 60-second countdown and calls doSend; otherwise it re-enables the label
 * on the event thread. The countdown runs on another pool thread and decrements the shared
 * curTime, and each step posts a label update to the event thread. stopTime ends the countdown
 * early by setting curTime to -1, and paint draws a rounded border around the whole field.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class OVerifyCodeField extends JComponent {

  private UIAdapterUtil adapterUtil;

  private OTextField input;

  private JLabel sendBtn;

  /**
   * Seconds left in the countdown, or -1 after stopTime; volatile because pool threads write it
   * and the event thread reads it.
   */
  private volatile int curTime;

  /**
   * Enabled state the label returns to once a countdown ends.
   */
  private volatile boolean sendEnabled = true;

  private VerifyCodeGetter codeGetter;

  /**
   * @param codeGetter 外部实现的发送校验验证码的接口.
   */
  public OVerifyCodeField(VerifyCodeGetter codeGetter) {

    this.codeGetter = codeGetter;
    adapterUtil = UIAdapterUtil.getInstance();
    createComps();
  }

  private void createComps() {
    int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
    int rSpace = adapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT") / 2;
    // The input grows and the label follows with a right gap of half the text padding, so padding
    // 20 gives 10; the row height is fixed to COMP_HEIGHT.
    setLayout(new MigLayout("insets 0", "[grow]0[]"+rSpace, "[" + compH + "!, fill, center]"));

    input = new OTextField() {

      // Repaints the outer field as well, so the focus border drawn in paint follows the input's
      // changes.
      public void repaint() {
        super.repaint();
        OVerifyCodeField.this.repaint();
      }

    };
    // Border colour matches the background, so the only visible border is the one this component
    // paints.
    input.getModel().setBorderColor(input.getModel().getBackGroundColor());
    add(input, "cell 0 0, growx");

    sendBtn = new JLabel() {

      public void setEnabled(boolean enabled) {
        if(enabled) {
          sendBtn.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
        } else {
          sendBtn.setForeground(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        }
        super.setEnabled(enabled);
      }
    };
    sendBtn.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
    sendBtn.setForeground(adapterUtil.getGlobalColor("DEEP_BLUE"));
    sendBtn.setText(adapterUtil.getGlobalString("CloudUser_Verify_Send"));
    add(sendBtn, "cell 1 0");

    sendBtn.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        // Clicks while the label is disabled, during a send or a countdown, start nothing.
        if(!sendBtn.isEnabled()) {
          return;
        }
        senAction();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        if(!sendBtn.isEnabled()) {
          return;
        }
        sendBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      @Override
      public void mouseExited(MouseEvent e) {
        if(!sendBtn.isEnabled()) {
          return;
        }
        sendBtn.setCursor(Cursor.getDefaultCursor());
      }
    });
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Area area=null;

    int width = this.getWidth();//得到组件的宽度
    int height = this.getHeight();//得到组件的高度

    // Focused: drawn inset by one pixel and three pixels smaller, so a 200x30 field gets
    // 1,1,197x27; unfocused: 0,0,199x29; both use the same colour.
    if (input.getModel().isIsFocus()) {
      RoundRectangle2D r2d = new RoundRectangle2D.Double(1,1,width-3,height-3,input.getModel().getRoundCornerSize(),input.getModel().getRoundCornerSize());
      area = new Area(r2d);
      r2d = null;

      if(area!=null) {
        OriPainter.drawAreaBorderWithSingleColor(g,area,adapterUtil.getGlobalColor("DEEP_BLUE"),input.getModel().getBorderSize());
      }
    } else {

      RoundRectangle2D r2d = new RoundRectangle2D.Double(0,0,width-1,height-1,input.getModel().getRoundCornerSize(),input.getModel().getRoundCornerSize());
      area = new Area(r2d);
      r2d = null;

      if(area!=null) {
        OriPainter.drawAreaBorderWithSingleColor(g,area,adapterUtil.getGlobalColor("DEEP_BLUE"),input.getModel().getBorderSize());
      }
    }
  }

  public void setSendEnable(boolean enable) {
    // Stopping first makes a running countdown finish at once and apply the new enabled state.
    stopTime();
    sendEnabled = enable;
    sendBtn.setEnabled(enable);
  }

  /**
   * 立即停止倒计时
   */
  public synchronized void stopTime() {
    // The running countdown then skips its sleeps. Its remaining passes reset the label to the
    // send text and restore the button to the state last set by setSendEnable.
    curTime = -1;
  }

  /**
   * 设置输入框标题.
   */
  public void setCaption(String caption) {
    input.setCaption(caption);
  }

  public String getInputSting() {
    return input.getText();
  }

  public OTextField getInputComp() {
    return input;
  }

  /**
   * 60秒内只发送一次验证码
   */
  private void startTime(){
    // Runs 61 passes, each decrementing and then posting a label update that reads curTime when it
    // runs on the event thread, and sleeps only while the value is positive. From 60: the texts
    // show 59 down to 1 about a second apart, then 0 and -1 show the send text and restore
    // sendEnabled. If stopTime sets -1, the values go negative and the remaining passes run
    // without sleeping.
    curTime = 60;
    FixedThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        for(int i = 0; i < 61; i++) {
          try {
            synchronized (OVerifyCodeField.this) {
              curTime --;
            }
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                if(curTime > 0) {
                  sendBtn.setText(String.format(adapterUtil.getGlobalString("CloudUser_Verify_Resend"), curTime));
                } else {
                  sendBtn.setText(adapterUtil.getGlobalString("CloudUser_Verify_Send"));
                  sendBtn.setEnabled(sendEnabled);
                }
              }
            });
            if(curTime > 0) {
              Thread.sleep(1000);
            }
          } catch (InterruptedException e) {
          }
        }

      }
    });
  }

  /**
   * 发送验证码
   */
  public void senAction(){
    // Disabling before the pool thread starts keeps a second click from sending twice.
    sendBtn.setEnabled(false);
    sendBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    FixedThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        // A null getter counts as a failed check; the countdown starts before doSend.
        if(codeGetter != null && codeGetter.sendCheck()) {
          startTime();
          codeGetter.doSend();
          sendBtn.setCursor(null);
        } else {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              sendBtn.setEnabled(true);
              sendBtn.setCursor(null);
            }
          });
        }
      }
    });
  }

  /**
   * 验证码发送默认要求的接口
   */
  public interface VerifyCodeGetter {

    /**
     * 发送验证码之前的条件
     * @return 返回能否发送验证码
     */
    boolean sendCheck();
    /**
     * 发送验证码
     */
    void doSend();
  }
}
