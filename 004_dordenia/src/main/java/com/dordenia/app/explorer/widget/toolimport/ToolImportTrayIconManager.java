/*
 * Puts one system tray icon for the import tool on screen and takes it down again, all through the
 * shared tray manager. The icon is built inside a task queued on the Swing event thread and keeps
 * the tray image, a localized tooltip and a fresh popup menu. A left-button release on the icon
 * starts the import through ToolImportManager. The icon field is set only when that queued task
 * runs, so removeToolImportTrayIcon acts on the icon from the latest add.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.framework.sysmanage.manager.DordeniaSystemTrayManager;
import com.dordenia.framework.sysmanage.manager.DordeniaTrayIcon;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.SwingUtilities;

public class ToolImportTrayIconManager {

    /**
     * Created lazily by the first getInstance call and returned by every later call.
     */
    private static ToolImportTrayIconManager instance;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private DordeniaTrayIcon icon;
    private OPopupMenu toolImportPopupMenu;

    public static ToolImportTrayIconManager getInstance() {
        if (instance == null) {
            instance = new ToolImportTrayIconManager();
        }
        return instance;
    }

    /**
     * 添加悬浮窗图标
     */
    public void addToolImportTrayIcon() {
        // Building the icon and menu is deferred to the event dispatch thread, where Swing
        // components are meant to be created.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                Image image = getTrayIconImage("basic/logo/trayicon.png");
                toolImportPopupMenu = new ToolImportPopupMenu();
                icon = new DordeniaTrayIcon(image, adapter.getLocalString("ToolImportMainFrame_Tip_TrayIcon"), toolImportPopupMenu);
                icon.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        // Only a primary-button release starts the import; releases of other
                        // buttons do nothing in this listener.
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            // 单击，启动悬浮窗导入
                            ToolImportManager.getInstance().startToolImport();
                        }
                    }
                });
                // The icon goes to the tray manager only after its mouse listener is attached.
                DordeniaSystemTrayManager.getInstance().addDordeniaTrayIcon(icon);
            }
        });
    }

    public Image getTrayIconImage(String id) {
        Image img = null;
        try {
            // The relative id gets the framework's normal-image folder as a prefix, so
            // "basic/logo/trayicon.png" becomes
            // "/res/framework/image/normal/basic/logo/trayicon.png".
            id = String.format("/res/%s/image/normal/", "framework") + id;
            URL imgURL = ToolImportTrayIconManager.class.getResource(id);
            img = ImageIO.read(imgURL);

            // ImageIO.read returns null when no reader can decode the data, and throwing here
            // sends that case into the same logging path.
            if (img == null) {
                throw new Exception("cannot find trayicon image --- " + id);
            }
        } catch (Exception e) {
            // Any failure, including a missing resource that leaves the URL null, is logged with
            // the full path and makes the method return null.
            OriLog.getLogger(getClass()).error("cannot find image --- " + id, e);
        }
        return img;
    }

    public void removeToolImportTrayIcon() {
        DordeniaSystemTrayManager.getInstance().removeDordeniaTrayIcon(icon);
    }
}
