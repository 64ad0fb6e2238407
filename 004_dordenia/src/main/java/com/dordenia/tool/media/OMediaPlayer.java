/*
 * Hosts one MixMediaPlayer in a white panel and, for video files, shows a black full-width tip bar
 * across its top for four seconds the first time the panel is laid out. The player is created on
 * the event dispatch thread, synchronously when the constructor runs elsewhere. load passes the
 * path to the player and decides from the file extension whether the next setBounds call shows the
 * tip. close stops playback through the player's controls.
 */
package com.dordenia.tool.media;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class OMediaPlayer extends JPanel {
	private MixMediaPlayer editor = null;
	private JPopupMenu popupTip;
	private boolean showTip = true;

	public OMediaPlayer() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		// A failure here is only logged and editor stays null, which close checks for.
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				editor = new MixMediaPlayer();
				add(editor);
			} else {
				// invokeAndWait blocks until the player exists, so editor is set before the
				// constructor returns.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
                    public void run() {
						editor = new MixMediaPlayer();
						add(editor);
					}
				});
			}
		} catch (Exception ex) {
			OriLog.getLogger(OMediaPlayer.class).error(OriLog.logStack(ex));
		}
	}

	/**
	 * 显示全屏提示
	 */
	public void showPopupTip() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
				// A zero width means the panel has not been sized yet, and a tip bar would have no
				// width.
				if (OMediaPlayer.this == null || OMediaPlayer.this.getWidth() == 0) {
					return;
				}
				int width = OMediaPlayer.this.getWidth(), x = 0, y = 0;
				popupTip = new JPopupMenu();
				popupTip.setLayout(new BorderLayout());
				popupTip.setBackground(Color.BLACK);
				popupTip.setBorderPainted(false);
				JLabel label = new JLabel();
				label.setText(UIAdapterUtil.getInstance().getLocalString("FullScreen_Tip"));
				label.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
				label.setForeground(Color.WHITE);
				label.setBorder(null);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				popupTip.add(label);
				popupTip.setPopupSize(width,
						UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 8);
				popupTip.show(OMediaPlayer.this, x, y);
				// One-shot four-second timer that hides the tip; it reads the field when it fires,
				// so if a newer tip has replaced it, the newer one is hidden.
				Timer timer = new Timer(4000, new ActionListener() {
					@Override
                    public void actionPerformed(ActionEvent e) {
						if (popupTip != null) {
							popupTip.setVisible(false);
						}
					}
				});
				timer.setRepeats(false);
				timer.start();
			}
		});
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// showTip starts true, so the first sizing after construction or after loading a video
		// shows the tip once; clearing it stops later layout passes from repeating it.
		if (showTip) {
			showPopupTip();
			showTip = false;
		}
	}

	public void load(String path) {
		editor.load(path);
		List<String> extensions = ToolManager.getToolManager().getExtension("video");
		// The extension is the text after the last dot, e.g. clip.MP4 gives MP4, compared as mp4;
		// a path without a dot yields the whole path.
		String ext = path.substring(path.lastIndexOf(".") + 1);
		if (ext != null && extensions.contains(ext.toLowerCase().trim())) {
			showTip = true;
		} else {
			showTip = false;
		}
	}

	public void close() {
		if (editor == null) {
			return;
		}
		editor.getWMPControls().stop();
	}

}
