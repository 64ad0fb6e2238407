/*
 * Swing panel that hosts a native Windows Media Player component, switched to full screen, and
 * shows a short tip strip over it for video files. The player is built on the event dispatch
 * thread when the panel is created. load() plays a path and sets a flag from the file extension.
 * The next setBounds() call then shows the tip once, and a timer hides it after four seconds.
 * close() stops playback.
 */
package com.dordenia.tool.media;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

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

    /**
     * Stays null if building the player throws, which is why close() checks it.
     */
    private MediaPlayer editor = null;

    private JPopupMenu popupTip;
    /**
     * Starts true so the first layout shows the tip; load() resets it.
     */
    private boolean showTip = true;

    public OMediaPlayer() {

        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        try {
            // The native player is built on the event dispatch thread; invokeAndWait blocks the
            // caller until the player is added.
            if (SwingUtilities.isEventDispatchThread()) {
                this.editor = new MediaPlayer();
                add(editor);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        OMediaPlayer.this.editor = new MediaPlayer();
                        add(OMediaPlayer.this.editor);
                    }
                });
            }
        } catch (Exception ex) {
            // Creation errors are only logged, not rethrown, so the panel can exist without a
            // player.
            OriLog.getLogger(OMediaPlayer.class).error(OriLog.logStack(ex));
        }
    }

    public void showPopupTip() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Zero width means the panel is not laid out yet, and the tip would have no width,
                // so nothing is shown.
                if (OMediaPlayer.this != null && OMediaPlayer.this.getWidth() != 0) {
                    int width = OMediaPlayer.this.getWidth();
                    int x = 0, y = 0;
                    OMediaPlayer.this.popupTip = new JPopupMenu();
                    OMediaPlayer.this.popupTip.setLayout(new BorderLayout());
                    OMediaPlayer.this.popupTip.setBackground(Color.BLACK);
                    OMediaPlayer.this.popupTip.setBorderPainted(false);
                    JLabel label = new JLabel();
                    label.setText(UIAdapterUtil.getInstance().getLocalString("FullScreen_Tip"));
                    label.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TITLE_FONT"));
                    label.setForeground(Color.WHITE);
                    label.setBorder(null);
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                    label.setHorizontalTextPosition(SwingConstants.CENTER);
                    OMediaPlayer.this.popupTip.add(label);
                    // Tip height is eight times the SPACING base size, e.g. SPACING 5 gives 40
                    // pixels.
                    OMediaPlayer.this.popupTip.setPopupSize(width, 8 * UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING"));
                    OMediaPlayer.this.popupTip.show(OMediaPlayer.this, x, y);

                    // One-shot timer that hides the popup after 4000 ms; it hides whichever popup
                    // the field holds when it fires.
                    Timer timer = new Timer(4000, new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            if (OMediaPlayer.this.popupTip != null) {
                                OMediaPlayer.this.popupTip.setVisible(false);
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        });
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Clearing the flag stops later resizes from showing the tip again.
        if (showTip == true) {
            showPopupTip();
            showTip = false;
        }
    }

    public void load(String path) {
        editor.load(path);
        List<String> videoExt = ToolManager.getToolManager().getExtension("video");
        // Text after the last dot, e.g. "clip.MP4" gives "MP4", matched as "mp4"; with no dot the
        // whole path is used.
        String ext = path.substring(path.lastIndexOf(".") + 1);
        if (ext != null && videoExt.contains(ext.toLowerCase().trim())) {
            showTip = true;
        } else {
            showTip = false;
        }
    }

    public void close() {
        if (editor == null) {
            return;
        }
        // Does nothing if the player was never created.
        editor.getWMPControls().stop();
    }

    class MediaPlayer extends JWMediaPlayer {

        public MediaPlayer() {
            super(new NSOption[]{
                        constrainVisibility()
                    });
            setFullScreen(true);
        }
    }
}
