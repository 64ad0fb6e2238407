/*
 * Builds the desktop shortcut for the TimeFlow app: an animator that cycles twelve frame images,
 * set up with its title, tooltip, font, app icon and placement from the UI adapter. One controller
 * handles both mouse clicks on the animator and the shortcut events of the pane. A private helper
 * copies a size-adapted animation resource into the system temp directory, and a second helper
 * picks the resource folder for it from a size index.
 */
package com.dordenia.app.timeflow.client.comp.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class TimeFlowShortCut extends OAppShortCutBasePane {

    /**
     * 日志
     */
    protected static Logger logger = OriLog.getLogger(TimeFlowShortCut.class);

    private TimeFlowShortCutController contorller;

    public TimeFlowShortCut() {
        // 快捷方式动画帧
        Image[] imgs = {
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_1.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_2.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_3.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_4.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_5.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_6.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_7.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_8.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_9.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_10.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_11.png"),
                uIAdapterUtil.getLocalImage("/timeflow/shortcut/shortcut_12.png")
        };
        
        // The frame count is taken from the array length, so adding or removing a frame image
        // needs no change here.
        OPicAnimator timeflowApp = new OPicAnimator(imgs.length, 1500, 500, imgs);

        //设置动画重复类型
        timeflowApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
        //设置附加信息
        timeflowApp.addAttachInfo("APP_ICON", uIAdapterUtil.getLocalImage("/timeflow/app/timeflow.png"));
        
        //设置默认显示图片
        timeflowApp.setDefaultImage(
                (BufferedImage)uIAdapterUtil.getLocalImage("/timeflow/shortcut/timeflow.png"));

        timeflowApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        timeflowApp.setTitle(uIAdapterUtil.getLocalString("TimeFlow_App"));
        timeflowApp.getTipPanel().setText(uIAdapterUtil.getLocalString("Timeflow_Desktop_Tip"));
        // The tip panel manager is a singleton, so registering this animator makes it that
        // manager's listener.
        OTipPanelManager.getInstance().setListener(timeflowApp);
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.TIMEFLOWAPP");
        // The bounds come from the block entry "DESKTOP.TIMEFLOWAPP", so the position and size can
        // be changed without touching this class.
        setCompParams(timeflowApp, rectTimeflowApp);

        // Called only after the animator has been fully configured and positioned.
        this.addComponents();

        // The same controller instance gets the animator's mouse events and the pane's shortcut
        // events.
        contorller = new TimeFlowShortCutController();
        timeflowApp.addMouseListener(contorller);
        
        addShortCutListener(contorller);
    }

    private void exportResToFile() throws IOException{
        UIAdapterUtil res = UIAdapterUtil.getInstance();
        // Writes to "timeflow.oriani" in the JVM temp directory; any existing file there is
        // deleted first.
        String sTarget = new File(System.getProperty("java.io.tmpdir"), "timeflow.oriani").getPath();
        File target = new File(sTarget);
        if(target.exists()){
            target.delete();
        }
        // For example, a size index of 2 gives
        // "res/timeflow/image/normal/timeflow/shortcut/timeflow.oriani".
        String abspath =  getAdaptionAbsPath(res.getGlobalBaseSize("DT_ANIMATION_INDEX"),"timeflow/shortcut/timeflow.oriani");
        // getResourceAsStream returns null when no such resource exists, and the first read then
        // throws NullPointerException.
        InputStream in = TimeFlowShortCut.class.getClassLoader().getResourceAsStream(abspath);
        OutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        int len;
        // Copies in 8 KB chunks until read returns -1.
        while((len = in.read(buf)) > 0){
            out.write(buf,0,len);
        }
        out.close();
        in.close();
    }

    /**
     * 获得自适应资源路径
     * @param idx 自适应索引 1-large; 2-normal; 其他-small
     * @param relpath 相对路径
     * @return 绝对路径
     */
    private String getAdaptionAbsPath(int idx,String relpath){
        // Any index other than 1 or 2 (0, 3, negative) falls through to the small folder.
        String ret = "";
        if(idx == 1){
            ret= "res/timeflow/image/large/";
        }else if(idx == 2){
            ret= "res/timeflow/image/normal/";
        }else{
            ret= "res/timeflow/image/small/";
        }
        return ret+relpath;
    }
}
