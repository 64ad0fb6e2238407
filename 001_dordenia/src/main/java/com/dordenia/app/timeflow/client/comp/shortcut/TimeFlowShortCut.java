/*
 * Builds the desktop shortcut tile for the TimeFlow app. The constructor first copies a
 * size-matched animation resource from the classpath into the system temp folder, then loads it
 * from that file into an OPicAnimator and sets its icon, font, title and tip text. It then places
 * the tile using global block parameters. A TimeFlowShortCutController is attached both as the
 * tile's mouse listener and as the shortcut listener. An IOException during export or loading is
 * logged, and the remaining setup steps are skipped.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class TimeFlowShortCut extends OAppShortCutBasePane {

    protected static Logger logger = OriLog.getLogger(TimeFlowShortCut.class);
    /**
     * Receives mouse clicks on the animator and shortcut events; it is set only when setup reaches
     * the end without an IOException.
     */
    private TimeFlowShortCutController contorller;

    public TimeFlowShortCut() {
        try {
            // Must run before the animator is built, because the animator reads the temp file this
            // call writes.
            exportResToFile();
            String tmpFolder = System.getProperty("java.io.tmpdir");
            String sFile = new File(tmpFolder, "timeflow.oriani").getPath();

            // The path built above is the same java.io.tmpdir/timeflow.oriani path that
            // exportResToFile writes to.
            OPicAnimator timeflowApp = new OPicAnimator(
                    new FileInputStream(new File(sFile)));

            timeflowApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
            timeflowApp.addAttachInfo("APP_ICON", uIAdapterUtil.getLocalImage("/timeflow/app/timeflow.png"));
            timeflowApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
            timeflowApp.setTitle(uIAdapterUtil.getLocalString("TimeFlow_App"));
            timeflowApp.getTipPanel().setText(uIAdapterUtil.getGlobalString("Desktop_Tip_Timeflow"));
            OTipPanelManager.getInstance().setListener(timeflowApp);

            Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.TIMEFLOWAPP");
            // Position and size come from the global block parameters keyed DESKTOP.TIMEFLOWAPP.
            setCompParams(timeflowApp, rectTimeflowApp);

            addComponents();

            contorller = new TimeFlowShortCutController();
            timeflowApp.addMouseListener(contorller);
            addShortCutListener(contorller);

        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }

    /**
     * Copies the animation resource for the current size class into
     * java.io.tmpdir/timeflow.oriani, deleting any existing copy first, then streaming the bytes
     * in 8 KB chunks until read returns a non-positive count.
     */
    private void exportResToFile() throws IOException {

        UIAdapterUtil res = UIAdapterUtil.getInstance();

        String sTarget = System.getProperty("java.io.tmpdir");
        sTarget = new File(sTarget, "timeflow.oriani").getPath();
        File target = new File(sTarget);
        if (target.exists()) {
            target.delete();
        }

        // DT_ANIMATION_INDEX picks the folder; for example, index 2 yields
        // res/timeflow/image/normal/timeflow/shortcut/timeflow.oriani.
        String abspath = getAdaptionAbsPath(res.getGlobalBaseSize("DT_ANIMATION_INDEX"), "timeflow/shortcut/timeflow.oriani");


        InputStream in = TimeFlowShortCut.class.getClassLoader().getResourceAsStream(
                abspath);
        OutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Maps the size index to a resource folder: 1 is large, 2 is normal, and any other value,
     * including 0 or a negative value, falls back to small; relpath is appended unchanged.
     */
    private String getAdaptionAbsPath(int idx, String relpath) {
        String ret = "";
        if (idx == 1) {
            ret = "res/timeflow/image/large/";
        } else if (idx == 2) {
            ret = "res/timeflow/image/normal/";
        } else {
            ret = "res/timeflow/image/small/";
        }
        ret += relpath;
        return ret;
    }
}
