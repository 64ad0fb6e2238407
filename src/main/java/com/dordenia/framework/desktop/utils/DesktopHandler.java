/*
 * Holds shared desktop helpers behind a lazily created singleton: a check that no internal frames
 * are open, wrappers around UpdExecute, refreshing the user's avatar and name on the desktop
 * model, fitting a time-period name onto a taskbar button, and removing the registration lock
 * file. setDeskTopModel must be called before updateUserInfo, which writes into the model's head
 * and name label. The user name is kept in the fullName field, so the label update queued on the
 * Swing event thread can read it after the method returns.
 */
package com.dordenia.framework.desktop.utils;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.constants.DesktopConstants;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DesktopHandler {
	private static DesktopHandler inst = null;
	private Logger logger = OriLog.getLogger(DesktopHandler.class);

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DesktopHandler getInstance() {
		if (inst == null)
			inst = new DesktopHandler();
		return inst;
	}

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private ODeskTopModel deskTopModel;

	public ODeskTopModel getDeskTopModel() {
		return deskTopModel;
	}

	public void setDeskTopModel(ODeskTopModel deskTopModel) {
		this.deskTopModel = deskTopModel;
	}

	/**
	 * Written by updateUserInfo and read later by its queued Runnable, so a second call before
	 * that Runnable runs changes the name it shows.
	 */
	private String fullName;

	public boolean checkCanChangeTimePeriod() {
		// 先判断帧是否为空
		DordeniaBaseDesktopPane desktopPane = OBaseDesktopFrame.frame.getDesktopPane();
		JInternalFrame[] allFrames = desktopPane.getAllFrames();
		// True only when no internal frame is open on the main frame's desktop pane.
		if (allFrames.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void updateExecute() {
		UpdExecute updExecute = new UpdExecute();
		updExecute.execute();
		logger.info("finish executed update");
	}

	public boolean needUpdateExecute() {
		UpdExecute updExecute = new UpdExecute();
		boolean need = updExecute.needExecuteUpd();

		logger.info("need executed update ：" + need);
		return need;
	}

	public void updateUserInfo() {
		byte[] userHead = null;
		BufferedImage headImg = null;
		DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
		PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
		// Without a cloud user, only the intranet user is read. With one, the cloud avatar and
		// name are preferred, and each falls back separately to the intranet value when it is null
		// or empty.
		if (cloudUser == null) {
			userHead = pipsUser.getUserhead();// 取头像
			fullName = pipsUser.getFullName();// 取用户名
		} else {
			deskTopModel.setUser(cloudUser);// 缓存云用户对象
			userHead = cloudUser.getUserhead();// 优先取云用户头像
			if (userHead == null || userHead.length == 0) {
				userHead = pipsUser.getUserhead();// 没有则取内网用户头像
			}
			fullName = cloudUser.getFullName();// 优先取云用户名称
			if (fullName == null || fullName.isEmpty()) {
				fullName = pipsUser.getFullName();// 没有则取内网用户名称
			}
		}
		// The image is replaced only when avatar bytes exist; otherwise the previous image stays,
		// but the head is repainted either way.
		if (userHead != null && userHead.length > 0) {
			headImg = OFileTool.bytesToImage(userHead);
			deskTopModel.getHead().setImage(headImg);
		}
		deskTopModel.getHead().repaint();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (fullName != null && !fullName.isEmpty()) {
					deskTopModel.getLblUserName().setText(fullName);
					Font font = adapterUtil.getGlobalFont("BODY_FONT");
					FontMetrics fontMetrics = deskTopModel.getDesktopPane().getFontMetrics(font);
					int lblUserNameWidth = fontMetrics.stringWidth(fullName);
					int lblUserNameHeight = fontMetrics.getHeight();
					// Centres the label under the avatar with x = head.x + head.width/2 -
					// textWidth/2. For example, a head at x 100 with width 64 and text 40 wide
					// gives 112. y is the configured USERHEAD block top plus the head height.
					deskTopModel.getLblUserName().setBounds(
							deskTopModel.getHead().getBounds().x + deskTopModel.getHead().getWidth() / 2
									- lblUserNameWidth / 2,
							adapterUtil.getGlobalBlockParams("DESKTOP.USERHEAD").y + deskTopModel.getHead().getHeight(),
							lblUserNameWidth, lblUserNameHeight);
				}
			}
		});
	}

	/**
	 * 重新组建周期按钮显示名称
	 * 
	 * @param tpName
	 *            周期名称
	 * @param tpBtn
	 *            周期按钮
	 * @return 周期按钮显示的字段
	 */
	public String cutTimePeriodName(String tpName, OTaskbarButton tpBtn) {
		// 获取文本的字体
		Font font = tpBtn.getModel().getTxtFont();
		FontMetrics fontMetrics = tpBtn.getFontMetrics(font); // 获取字体的信息
		int needWidth = fontMetrics.stringWidth(tpName) + fontMetrics.stringWidth(" \u2261");
		if (needWidth > tpBtn.getWidth()) { // 周期按钮的宽度放不下周期名称
			int length = 0;
			int i = 0;
			for (i = 0; i < tpName.length(); i++) {
				int charlength = fontMetrics.charWidth(tpName.charAt(i));
				length += charlength;
				// Stops at the first character whose running width, plus the ellipsis suffix and a
				// 4 px margin, reaches the button width; that character is left out. With 10 px
				// characters, a 30 px suffix and a 100 px button, the loop breaks at i = 6 (70 +
				// 30 + 4 = 104) and keeps 6 characters.
				if (length + fontMetrics.stringWidth("... \u2261") + 4 >= tpBtn.getWidth()) {
					break;
				}
			}
			// If the loop ends without breaking, every character is kept and the ellipsis is still
			// appended.
			tpName = tpName.substring(0, i) + "... \u2261";
		} else {
			tpName += " \u2261";
		}
		return tpName;
	}

	public void deleteRegLockFile() {
		File lockFile = new File(DesktopConstants.DESKTOP_REGLOCKFILE);
		if (lockFile.exists()) {
			// Failures are only logged, never thrown, so callers carry on whether or not the file
			// was removed.
			try {
				boolean ret = lockFile.delete();
				if (!ret) {
					logger.error("clear register lock file failed");
				}
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		}
	}
}
