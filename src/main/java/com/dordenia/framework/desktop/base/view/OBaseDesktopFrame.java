/*
 * Undecorated, non-resizable main window that fills the screen. init takes the title from the
 * global System_Name string, sets a default icon and registers a state listener that reapplies
 * full-screen whenever the window returns to the normal state, such as after being restored from
 * minimized. The first frame built is kept in the static frame field. setFullScreen stores the
 * chosen size in bounds and fires a FullScreen property change with the old and new bounds.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;
import javax.swing.JRootPane;

public class OBaseDesktopFrame extends DordeniaBaseFrame {

    private static final long serialVersionUID = 3317562795215417661L;

    public static OBaseDesktopFrame frame;
    public Rectangle bounds;
    private String appIconPath;
    private UIAdapterUtil uIAdapterUtil;
    private OBaseDesktopPane desktopPane;// 桌面面板

    private String productName;// 系统全称

    public OBaseDesktopFrame() {
        super();
        init();
    }

    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        // Only the first constructed frame is stored; later frames leave the static field
        // unchanged.
        if (frame == null) {
            frame = this;
        }

        this.productName = uIAdapterUtil.getGlobalString("System_Name");
        this.setTitle(productName);
        this.setName(productName);

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        this.setUndecorated(true);
        this.getRootPane().setBorder(null);
        this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);

        // 全屏显示
        this.setFullScreen(true);

        this.setResizable(false);
        this.setAppIcon("/basic/logo/defaultAppIcon.png");

        addWindowStateListener(new WindowStateListener() {
            public void windowStateChanged(WindowEvent e) {
                if (e.getOldState() != e.getNewState() && e.getNewState() == Frame.NORMAL) {
                    setFullScreen(true);
                }
            }
        });

    }

    public void setFullScreen(boolean isUsableDevice) {
        Rectangle oldBound = this.getBounds();
        if (isUsableDevice) {
            this.bounds = OBaseDesktopFrame.getUsableDeviceBounds(this);
            this.setBounds(bounds);
            this.getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            // The window is moved to the origin with the device's size, so a device whose bounds
            // are x 1920, width 1280 still yields a frame at 0,0 that is 1280 wide.
            this.setBounds(0, 0, bounds.width, bounds.height);
        } else {
            // With false, the size comes from Toolkit's screen size rather than from a graphics
            // device configuration.
            Toolkit tk = Toolkit.getDefaultToolkit();
            this.bounds = new Rectangle(new Point(0, 0), tk.getScreenSize());
            this.setBounds(bounds);
            this.getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            this.setBounds(0, 0, bounds.width, bounds.height);
        }
        firePropertyChange("FullScreen", oldBound, bounds);
    }

    private static Rectangle getUsableDeviceBounds(Window window) {
        Window owner = window.getOwner();
        GraphicsConfiguration gc = null;
        // A window without an owner uses the default screen device; an owned window uses its
        // owner's configuration.
        if (owner == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        } else {
            gc = owner.getGraphicsConfiguration();

        }

        return gc.getBounds();
    }

    public String getAppIcon() {
        return appIconPath;
    }

    public void setAppIcon(String path) {
        this.appIconPath = path;
        // Relies on uIAdapterUtil, which init assigns before the first setAppIcon call.
        this.setIconImage(uIAdapterUtil.getGlobalImage(path));
    }

    public OBaseDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public void setDesktopPane(OBaseDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }

}
