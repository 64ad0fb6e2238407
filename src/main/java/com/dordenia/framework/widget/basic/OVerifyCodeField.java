/*
 * Text input with a Send link on its right for requesting a verification code, drawn inside one
 * blue rounded border. Clicking the enabled link disables it and runs the VerifyCodeGetter on a
 * pool thread. If sendCheck passes, a countdown starts on another pool thread and doSend runs;
 * otherwise the link is enabled again on the Swing thread. The countdown rewrites the link text
 * about once a second through invokeLater. When it runs out it restores the Send text and the
 * enabled state kept in sendEnabled.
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
	 * Shared by the countdown thread and the Swing thread; the decrement and stopTime use the same
	 * lock.
	 */
	private volatile int curTime;
	/**
	 * The enabled state the countdown gives back to the link when it ends.
	 */
	private volatile boolean sendEnabled = true;
	private VerifyCodeGetter codeGetter;

	/**
	 * Both methods are called on a pool thread, not the Swing thread; doSend runs only after
	 * sendCheck returns true.
	 */
	public interface VerifyCodeGetter {
		boolean sendCheck();

		void doSend();
	}

	public OVerifyCodeField(VerifyCodeGetter codeGetter) {
		super();
		this.codeGetter = codeGetter;
		adapterUtil = UIAdapterUtil.getInstance();
		createComps();
	}

	private void createComps() {
		int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		int rSpace = adapterUtil.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT") / 2;
		//确定好高度后就不需要设置gap了
		setLayout(new MigLayout("insets 0", "[grow]0[]" + rSpace, "[" + compH + "!, fill, center]"));
		input = new OTextField() {
			
			@Override
			public void repaint() {
				// Repainting the field also repaints this container, so the outer border follows
				// focus changes.
				super.repaint();
				OVerifyCodeField.this.repaint();
			}
			
		};
		// The field's own border takes its background colour, leaving only the border drawn in
		// paint visible.
		input.getModel().setBorderColor(input.getModel().getBackGroundColor());
		add(input, "cell 0 0, growx");
		sendBtn = new JLabel() {
			// The link's colour follows its enabled state: deep blue when enabled, grey when
			// disabled.
			public void setEnabled(boolean enabled) {
				if (enabled) {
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
				// A disabled link ignores clicks and keeps its cursor.
				if (!sendBtn.isEnabled()) {
					return;
				}
				senAction();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				if (!sendBtn.isEnabled()) {
					return;
				}
				sendBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (!sendBtn.isEnabled()) {
					return;
				}
				sendBtn.setCursor(Cursor.getDefaultCursor());
			}
		});
	}

	public void paint(Graphics g) {
		super.paint(g);

		Area area = null;
		int width = this.getWidth();
		int height = this.getHeight();
		// multiple roundCorner
		if (this.input.getModel().isIsFocus()) {
			// Focused, the border is inset 1 px and drawn 2 px smaller. On 200x30 this is
			// (1,1,197,27); unfocused it is (0,0,199,29).
			RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 3, height - 3, this.input.getModel().getRoundCornerSize(),
					this.input.getModel().getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;

			if (area != null) {
				OriPainter.drawAreaBorderWithSingleColor(g, area, adapterUtil.getGlobalColor("DEEP_BLUE"), this.input.getModel().getBorderSize());
			}
		} else {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, this.input.getModel().getRoundCornerSize(),
					this.input.getModel().getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;

			if (area != null) {
				OriPainter.drawAreaBorderWithSingleColor(g, area, adapterUtil.getGlobalColor("DEEP_BLUE"), this.input.getModel().getBorderSize());
			}
		}
	}

	public void setSendEnable(boolean enable) {
		// The running countdown's next tick sees curTime below one and applies the new enabled
		// state.
		stopTime();
		sendEnabled = enable;
		sendBtn.setEnabled(enable);
	}
	
	public synchronized void stopTime(){
		// Any value below 1 makes the running countdown's next tick restore the Send text, restore
		// the link to the state last set by setSendEnable and skip sleeping, so its remaining
		// passes finish at once.
		this.curTime = -1;
	}

	public void setCaption(String caption) {
		input.setCaption(caption);
	}

	public String getInputSting() {
		return input.getText();
	}

	public OTextField getInputComp() {
		return input;
	}

	private void startTime() {
		curTime = 60;

		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// From 60, passes one to 59 show counts 59 down to 1 and sleep a second each. Pass
				// 60 reaches 0 and restores the link without sleeping, and pass 61 restores it
				// again at -1.
				for (int i = 0; i < 61; i++) {
					try {
						synchronized (OVerifyCodeField.this) {
							curTime--;
						}
						SwingUtilities.invokeLater(new Runnable() { // invokeLater - swing thread执行
							public void run() {
								// curTime is read when the Swing task runs, not when it was
								// posted, so the label may show a later count.
								if (curTime > 0) {
									sendBtn.setText(String.format(adapterUtil.getGlobalString("CloudUser_Verify_Resend"), curTime));
								} else {
									sendBtn.setText(adapterUtil.getGlobalString("CloudUser_Verify_Send"));
									sendBtn.setEnabled(sendEnabled);
								}
							}
						});
						if (curTime > 0) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
					}
				}
			}
		});
	}

	public void senAction() {
		// Disabling at once on the Swing thread stops repeated clicks while the check is running.
		sendBtn.setEnabled(false);
		sendBtn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// 判断是否发送
				if (codeGetter != null && codeGetter.sendCheck()) {
					// 倒计时，开启线程
					startTime();
					// The countdown is started first, so it runs while doSend is still working.
					codeGetter.doSend();
					sendBtn.setCursor(null);
				} else {
					// When the check fails or no getter is set, the link becomes clickable again
					// with no countdown.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							sendBtn.setEnabled(true);
							sendBtn.setCursor(null);
						}
					});
				}
			}
		});
	}
}
