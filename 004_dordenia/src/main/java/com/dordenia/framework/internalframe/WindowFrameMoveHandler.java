/*
 * Lets the user drag a top-level window by the title bar (north pane) of the frame shown inside
 * it. The constructor and setFrame register this handler on that pane. mousePressed records where
 * the cursor grabbed the window, and mouseDragged moves the window so that point stays under the
 * cursor, clamping only its top edge to a screen range. Both handlers do nothing when the window
 * is the desktop main frame and either the main frame uses the "full" style or the inner frame is
 * not maximized.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.config.service.UserConfigService;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameUI;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * 窗体的拖动 <br>
 * 
 */
public class WindowFrameMoveHandler implements MouseListener, MouseMotionListener {

	// 窗体
	private OBaseFrame frame;
	/**
	 * Grab offset of the cursor from the window's corner, set on each press and reused by every
	 * drag that follows it.
	 */
	private int oldX;
	private int oldY;
	private int newX;
	private int newY;
	private Window dialog;
	private Insets insets;
	public UIAdapterUtil uIAdapterUtil;
	/**
	 * Vertical bounds for the window's top edge, computed once at construction from the screen
	 * size and insets.
	 */
	private int maxFrameY;
	private int minFrameY;

	/** 主窗口是否全屏 */
    private boolean mainIsFullScreen = false;
    
	public WindowFrameMoveHandler(Window dialog, OBaseFrame frame) {
		// 父窗
		this.dialog = dialog;
		this.frame = frame;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		// 得到标题栏
		JComponent northPane = ((OBaseFrameUI) frame.getUI()).getNorthPane();
		northPane.addMouseListener(this);
		northPane.addMouseMotionListener(this);
		insets = frame.getInsets();
		// Example: a screen height of 1080, a bottom inset of 0 and a task bar height of 40 give a
		// lowest allowed top edge of 1040.
		maxFrameY = uIAdapterUtil.getScreenHeight() - uIAdapterUtil.getScreenInsets().bottom - uIAdapterUtil.getTaskBarHeight();
		minFrameY = uIAdapterUtil.getScreenInsets().top;
		// Read once here, so mainIsFullScreen is set only when the value is exactly "full"; any
		// other value, or null, leaves it false.
		String configValue = UserConfigService.getInstance().getConfigValue("ui_frame_style");
		 if ("full".equals(configValue)) {
			 mainIsFullScreen = true;
		 }
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		//窗体不为null时
		if (dialog!=null && OBaseDesktopFrame.frame!=null) {
		    
	        //如果为父窗体，且主窗口全屏或子窗体未最大化，则不允许移动
            if ((dialog.equals(OBaseDesktopFrame.frame)) && (mainIsFullScreen || !frame.isMaximum())) {
                // Leaves the old offsets untouched; mouseDragged applies the same test, so no move
                // follows this press.
                return;
            }
            
		    //如果子窗体为最大化时
            if ((frame.isMaximum())){
                //界面窗体是最大化得到最大化窗体的x,y坐标
                oldX =e.getX();
                // Maximized: the pane-relative point is used as the offset without adjustment.
                oldY=e.getY();
            }else{
                // Not maximized: the frame's border insets are added to the pane-relative point
                // before it becomes the grab offset.
                oldX =e.getX()+insets.left;
                oldY=e.getY()+insets.top;
            }
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseDragged(MouseEvent e) {
	    if (dialog!=null && OBaseDesktopFrame.frame!=null) {
	        
            //如果为父窗体，且主窗口全屏或子窗体未最大化，则不允许移动
            if ((dialog.equals(OBaseDesktopFrame.frame)) && (mainIsFullScreen || !frame.isMaximum())) {
                return;
            }
            
            //防止移动时窗口抖动
            newX = e.getXOnScreen() - oldX;
            newY = e.getYOnScreen() - oldY;
            // Only y is clamped, between minFrameY and maxFrameY, so the window can still be
            // dragged past the left and right screen edges.
            if (newY <= minFrameY) {
				newY = minFrameY;
			}
			if (newY >= maxFrameY) {
				newY = maxFrameY;
			}
            dialog.setLocation(newX, newY);
            dialog.validate();
        }
	}

	@Override
	public void mouseMoved(MouseEvent e) {

	}

	public Window getDialog() {
		return dialog;
	}

	public void setDialog(Window dialog) {
		this.dialog = dialog;
	}

	public OBaseFrame getFrame() {
		return frame;
	}

	public void setFrame(OBaseFrame frame) {
		// Detaches from the previous frame's title pane so its events stop moving the window. The
		// new frame must not be null, since its UI is dereferenced below.
		if (this.frame != null) {
			JComponent oldNorthPane = ((OBaseFrameUI) this.frame.getUI()).getNorthPane();
			oldNorthPane.removeMouseListener(this);
			oldNorthPane.removeMouseMotionListener(this);
		}
		this.frame = frame;
		// 得到标题栏
		JComponent northPane = ((OBaseFrameUI) frame.getUI()).getNorthPane();
		northPane.addMouseListener(this);
		northPane.addMouseMotionListener(this);
		insets = frame.getInsets();
	}

}
