/*
 * Keeps one shared holder for the desktop system tray and adds DordeniaTrayIcon instances to it or
 * removes them. The tray is fetched on each add when the platform supports it, and removal does
 * nothing until a tray has been obtained.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.platform.util.log.OriLog;

import java.awt.AWTException;
import java.awt.SystemTray;

import org.apache.log4j.Logger;

/**
 * 系统任务栏图标
 */
public class DordeniaSystemTrayManager {

  private static Logger logger = OriLog
      .getLogger(DordeniaSystemTrayManager.class.getName());
  private SystemTray systemtray;
  private static DordeniaSystemTrayManager instance;

  /**
   * Created on the first call and returned on every later call.
   */
  public static DordeniaSystemTrayManager getInstance() {
    if (null == instance)
      instance = new DordeniaSystemTrayManager();
    return instance;
  }

  private DordeniaSystemTrayManager() {
    super();
  }

  /**
   * 添加系统托盘 图标
   */
  public void addDordeniaTrayIcon(final DordeniaTrayIcon trayicon) {
    try {
      if (SystemTray.isSupported())
        this.systemtray = SystemTray.getSystemTray();

      // Without tray support, and without a tray from an earlier call, the icon is not added.
      if (this.systemtray == null)
        return;
      systemtray.add(trayicon);
    } catch (AWTException ex) {
      logger.error(OriLog.logStack(ex));
    }
  }

  public void removeDordeniaTrayIcon(DordeniaTrayIcon trayicon) {
    if (systemtray == null)
      return;
    systemtray.remove(trayicon);
  }

  public SystemTray getSystemtray() {
    return systemtray;
  }

}
