/*
 * Checks a directory for files that FindUnsavedUtils reports and inserts the LOAD marker into the
 * name of each file not yet marked. If any file was newly marked, it shows a confirmation frame
 * whose find button opens the list frame. Only one FindUnsavedFrame is kept at a time: a second
 * open request refreshes and raises it, and the frame's before-close hook clears the reference so
 * that the next request builds a new one. detectProcess stores the path that the button callback
 * later uses, so it must run before the "yes" command arrives.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;

public final class FindUnsavedManager implements ActionListener {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static FindUnsavedManager instance = new FindUnsavedManager();
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private FindUnsavedFrame frame = null;
    private String path = null;
    private OConfirmFrame checkframe;

    private FindUnsavedManager() {

    }

    public static FindUnsavedManager getInstance() {
        return instance;
    }

    /**
     * 提示当前目录是否存在未保存参数
     */
    public void detectProcess(String path) {
        // A null or empty path leaves both the stored path and the files untouched.
        if (path == null || path.isEmpty()) {
            return;
        }
        this.path = path;
        List<File> files = FindUnsavedUtils.getUnsavedFiles(path);
        if (files == null || files.isEmpty()) {
            return;
        }
        boolean status = false;
        for (File f : files) {
            if (!f.getName().contains(FindUnsavedUtils.LOAD)) {//尚未标记为已加载的文件，追加标记
                status = true;
                String name = f.getName();
                int index = name.lastIndexOf(".");
                String pre = name.substring(0, index);
                pre += FindUnsavedUtils.LOAD;
                String type = name.substring(index);
                // Inserts the LOAD marker before the extension, so "a-1.txt" becomes "a-1" + LOAD
                // + ".txt".
                f.renameTo(new File(f.getParent() + "\\" + pre + type));
            }
        }
        // The prompt appears only when this pass marked at least one file, so files marked on an
        // earlier pass do not prompt again.
        if (status == true) {
            StringBuilder content = new StringBuilder();
            content.append("<html><font size='6'>");
            content.append(adapter.getLocalString("FindCrashFile_Alert_Text"));
            content.append("</font><br><font color='#C0C0C0' size='5'>");
            content.append(adapter.getLocalString("FindCrashFile_Alert_Description"));
            content.append("</font></html>");
            checkframe = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", content.toString(),
                    OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true}, true);
            checkframe.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
            checkframe.getBtnYes().setText(adapter.getLocalString("FindCrashFile_Alert_Button_Find"));
            checkframe.getBtnYes().setActionCommand("yes");
            checkframe.getBtnYes().addActionListener(this);
            checkframe.getBtnClose().setText(adapter.getLocalString("FindCrashFile_Alert_Button_Close"));
            checkframe.open();
        }
    }

    /**
     * The first call builds the frame and installs a before-close hook that calls close(). Later
     * calls, while that frame is still referenced, only reload its data and bring it to the front.
     */
    public void openFindUnsavedListFrame(String path) {
        if (frame == null) {
            frame = new FindUnsavedFrame(path);
            OBaseFrameExecuter executer = new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {
                    FindUnsavedManager.this.close();
                }

                @Override
                public void doAfterClose() {
                }
            };
            frame.setFrameExecuter(executer);
        } else {
            frame.updateData();
            frame.toFront();
        }
    }

    /**
     * Drops the frame reference so that openFindUnsavedListFrame builds a new frame next time.
     */
    public void close() {
        if (frame != null) {
            frame = null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Opens or refreshes the list for the path stored by detectProcess, then closes the
        // prompt.
        if ("yes".equals(e.getActionCommand())) {
            openFindUnsavedListFrame(path);
            if (checkframe != null) {
                checkframe.close();
            }
        }
    }

}
