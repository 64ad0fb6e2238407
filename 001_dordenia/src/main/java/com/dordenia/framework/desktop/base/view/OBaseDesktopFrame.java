package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JRootPane;

/**
 * the desktop frame.
 * 
 */
public class OBaseDesktopFrame extends DordeniaBaseFrame {

    /* initialize serialVersionUID. **/
    private static final long serialVersionUID = 3317562795215417661L;
    /** the only desktop frame. **/
    public static OBaseDesktopFrame frame = null;
    /* full screen window . **/
    public Rectangle bounds;
    /* desktop icon path string. **/
    private String appIconPath;
    /* desktop UI. **/
    private UIAdapterUtil uIAdapterUtil;
    /* desktop pane. **/
    private OBaseDesktopPane desktopPane;
    /* system name . **/
    private String productName;

    /**
     * Builds, sizes and shows the frame during construction.
     */
    public OBaseDesktopFrame() {
        init();
    }

    /** initialize the frame. **/
    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();

        // Only the first frame created is kept in the static field.
        if (frame == null) {
            frame = this;
        }

        productName = uIAdapterUtil.getGlobalString("System_Name");
        setTitle(productName);
        setName(productName);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Must run before setVisible, because Swing rejects setUndecorated once the frame is
        // displayable.
        setUndecorated(true);
        getRootPane().setBorder(null);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setFullScreen(true);
        setResizable(false);
        setAppIcon("/basic/logo/defaultAppIcon.png");
        setVisible(true);
    }

    /**
     * @param isUsableDevice true to use the device bounds, false to use the screen size.
     */
    public void setFullScreen(boolean isUsableDevice) {
        Rectangle oldBound = getBounds();
        if (isUsableDevice) {
            bounds = getUsableDeviceBounds(this);
            // The second setBounds keeps this size but moves the origin to 0,0. This holds even
            // when the device does not start at 0,0.
            setBounds(bounds);
            getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            setBounds(0, 0, bounds.width, bounds.height);
        } else {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // Covers the primary screen size at the origin, whatever screen the frame is on.
            bounds = new Rectangle(new Point(0, 0), tk.getScreenSize());
            setBounds(bounds);
            getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            setBounds(0, 0, bounds.width, bounds.height);
        }
        // Listeners get the frame bounds from before the change and the new target rectangle.
        firePropertyChange("FullScreen", oldBound, bounds);
    }

    /**
     * @param window get the window.
     * @return the bounds.
     */
    private static Rectangle getUsableDeviceBounds(final Window window) {
        // A window with no owner uses the default screen; an owned window uses its owner's screen.
        final Window owner = window.getOwner();
        GraphicsConfiguration gc = null;

        if (owner == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        } else {
            gc = owner.getGraphicsConfiguration();
        }
        // These are the full device bounds; taskbar and other screen insets are not subtracted.
        final Rectangle bounds = gc.getBounds();
        return bounds;
    }

    /**
     * @return get the application Icon path.
     */
    public String getAppIcon() {
        return appIconPath;
    }

    /**
     * @param path set the application icon path.
     */
    public void setAppIcon(String path) {
        this.appIconPath = path;
        // Stores the path first, so getAppIcon returns it even if the image lookup fails.
        setIconImage(uIAdapterUtil.getGlobalImage(path));
    }

    /**
     * @return the desktop pane.
     */
    public OBaseDesktopPane getDesktopPane() {
        return desktopPane;
    }

    /**
     * @param desktopPane set the desktop pane.
     */
    public void setDesktopPane(OBaseDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }
}
