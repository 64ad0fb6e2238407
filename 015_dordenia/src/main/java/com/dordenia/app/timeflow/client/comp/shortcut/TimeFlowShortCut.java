/*
 * Builds the time flow app's desktop shortcut as an animated picture component. The constructor
 * copies a size-specific animation resource from the classpath into the system temp folder, reads
 * it back into an OPicAnimator, applies a localized icon, font, title and tip text, places it with
 * configured bounds, and attaches a TimeFlowShortCutController as both mouse and shortcut
 * listener. If any of this throws an IOException, the error is logged and the remaining setup
 * steps, including addComponents, are skipped.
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

/**
 * 首页时间线快捷方式
 **/
public class TimeFlowShortCut extends OAppShortCutBasePane {
    
    protected static Logger logger = OriLog.getLogger(TimeFlowShortCut.class);
    
    private TimeFlowShortCutController contorller;
    
    public TimeFlowShortCut() {
        super();
        try {
            // The export must run first because the animator below reads the file it writes; both
            // steps build the same temp path.
            exportResToFile();
            String tmpFolder = System.getProperty("java.io.tmpdir");
            String sFile = new File(tmpFolder, "timeflow.oriani").getPath();
            OPicAnimator timeflowApp = new OPicAnimator(new FileInputStream(new File(sFile)));
            timeflowApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
            //本地化
            timeflowApp.addAttachInfo("APP_ICON", uIAdapterUtil.getLocalImage("/timeflow/app/timeflow.png"));
            timeflowApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
            timeflowApp.setTitle(uIAdapterUtil.getLocalString("TimeFlow_App"));
            timeflowApp.getTipPanel().setText(uIAdapterUtil.getLocalString("Timeflow_Desktop_Tip"));
            OTipPanelManager.getInstance().setListener(timeflowApp);
            //参数配置
            Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.TIMEFLOWAPP");
            setCompParams(timeflowApp, rectTimeflowApp);
            addComponents();
            //事件控制
            contorller = new TimeFlowShortCutController();
            timeflowApp.addMouseListener(contorller);
            addShortCutListener(contorller);
        } catch (IOException ex) {
            logger.error(null, ex);
        }
    }
    
    private void exportResToFile() throws IOException {
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        String sTarget = new File(System.getProperty("java.io.tmpdir"), "timeflow.oriani").getPath();
        File target = new File(sTarget);
        // Any copy left from an earlier run is removed before the new one is written.
        if (target.exists()) target.delete();
        // The global DT_ANIMATION_INDEX value decides which size folder the animation is read
        // from.
        String abspath = getAdaptionAbsPath(adapter.getGlobalBaseSize("DT_ANIMATION_INDEX"), "timeflow/shortcut/timeflow.oriani");
        InputStream in = TimeFlowShortCut.class.getClassLoader().getResourceAsStream(abspath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte buf[] = new byte[8192];//8K
                int len;
                // Copies in 8 KB chunks until read reports end of stream; the nested finally
                // blocks close the output and then the input even when a write fails.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            if (in != null) in.close();
        }
    }

    private String getAdaptionAbsPath(int idx, String relpath) {
        String ret = "";
        // Index 1 maps to large, 2 to normal and any other value to small, so idx 2 gives
        // "res/timeflow/image/normal/timeflow/shortcut/timeflow.oriani".
        if (idx == 1) ret = "res/timeflow/image/large/";
        else if (idx == 2) ret = "res/timeflow/image/normal/";
        else ret = "res/timeflow/image/small/";
        return ret + relpath;
    }

}
