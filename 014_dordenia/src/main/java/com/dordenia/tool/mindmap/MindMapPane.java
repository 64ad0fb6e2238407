/*
 * A Swing panel that hosts a web view of a mind map and manages its .cymind archive. open checks
 * the file, unpacks it into a new temp folder, parses the three JSON parts into the shared model,
 * and queues loading of an HTML page on the event thread. Saving and dirty checks are round trips:
 * getData and isDirty call a script in the web pane, then block on a lock until the model fires a
 * "save" or "dirty" event, which arrives through stateChanged, or until a timeout. open returns 0
 * on success, 1 when unpacking fails, 2 for a null or missing path, 3 for a wrong or incomplete
 * archive and 5 for an encrypted one.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;

public class MindMapPane extends JPanel implements ChangeListener, ToolActionListener {

    private Logger logger = OriLog.getLogger(MindMapPane.class);

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private MindMapWebPane webPane;

    /**
     * The same instance is handed to the web pane in the constructor, and this pane listens to it.
     */
    private MindMapModel model = new MindMapModel();

    /**
     * The locks belong to this pane, so only this pane's events wake its waiters.
     */
    private final Object saveLock = new Object();

    /**
     * Waited on by isDirty and notified on the model's "dirty" event.
     */
    private final Object dirtyLock = new Object();

    public MindMapPane() {
        webPane = new MindMapWebPane(model);
        this.setLayout(new BorderLayout());
        this.add(webPane, BorderLayout.CENTER);

        // Without this registration stateChanged never runs, so save and dirty waits would always
        // end by timeout.
        model.addChangeListener(this);
    }

    /**
     * load file
     */
    public int open(String path) {
        // Any non-zero check code is returned unchanged.
        int result = this.checkFile(path);
        if (result != 0) {
            logger.error("cymind file error!");
            return result;
        }

        // clear
        if (model.getCymindFile() != null) {
            // Deletes the previous temp folder before a new one is created.
            clear();
        }

        File tempFile = new File(path);
        // The current time in milliseconds plus a separator gives each open its own folder.
        String tempPath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime() + File.separator;
        // An empty password is used, so encrypted archives are already stopped by checkFile with
        // code 5.
        result = doUnzip(path, tempPath, "");
        if (result != 0) {
            logger.error("cymind file unzip error!");
            return result;
        }
        File tempFolder = new File(tempPath);
        model.setTempFolder(tempFolder);
        File content = null;
        File manifest = null;
        File metadata = null;
        for (File f : tempFolder.listFiles()) {
            if ((f.isFile()) && (f.getName().equals(MindMapModel.FILE_CONTENT_NAME))) {
                content = f;
            } else if ((f.isFile()) && (f.getName().equals(MindMapModel.FILE_MANIFEST_NAME))) {
                manifest = f;
            } else if ((f.isFile()) && (f.getName().equals(MindMapModel.FILE_METADATA_NAME))) {
                metadata = f;
            }
        }
        // Clears and returns 3, as the archive lacks a required part.
        if ((content == null) || (manifest == null) || (metadata == null)) {
            clear();
            return 3;
        }

        String contentStr = FileUtils.readFromFile(content.getAbsolutePath(), "utf-8");
        String manifestStr = FileUtils.readFromFile(manifest.getAbsolutePath(), "utf-8");
        String metadataStr = FileUtils.readFromFile(metadata.getAbsolutePath(), "utf-8");

        JSONObject data = new JSONObject();

        // The puts run only after all three parts parse, so data ends up holding all three keys or
        // none.
        try {
            JSONArray contentData = new JSONArray(contentStr);
            JSONObject manifestData = new JSONObject(manifestStr);
            JSONObject metadataData = new JSONObject(metadataStr);

            data.put("content", contentData);
            data.put("manifest", manifestData);
            data.put("metadata", metadataData);
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        // An empty object here means parsing failed.
        if ((data == null) || (data.length() == 0)) {
            clear();
            return 3;
        }

        // The original archive becomes the save target, so a later save moves the rebuilt archive
        // over it.
        model.setCymindFile(tempFile);
        model.setData(data);

        // The page load is deferred to the event thread, so open returns 0 before the page has
        // loaded. Callers can use getLoadLock and hasLoadFinished to follow loading.
        SwingUtilities.invokeLater(() -> {
            initWebPane();
        });

        return result;
    }

    private void initWebPane() {
        // Resolved against the working directory, with the UI adapter's level passed in the query
        // string.
        File indexFile = new File("lib\\mindmap\\public\\index.html");
        String url = "file:///" + indexFile.getAbsolutePath() + "?type=1&display_level=" + adapter.getLevel();
        webPane.loadUrl(url);
    }

    /**
     * Synchronized so only one save round trip runs at a time. isDirty alone can block up to 5
     * seconds before the save wait of up to 10 seconds begins. The returned path is whatever
     * cymindFile holds once the wait ends.
     */
    public synchronized String getData() {
        // not dirty and existed cymindFile, use it.
        if ((isDirty()) || (model.getCymindFile() == null) || (!model.getCymindFile().exists())) {
            // Keeps a copy of the current focus owner property under a second key before the save
            // starts.
            if (System.getProperty("focusowner") != null) {
                System.setProperty("focusowner_before_save", System.getProperty("focusowner"));
            }
            // Only the flag is set here. The archive is written, and the wait below ends, when the
            // model's setSaving is called with fire true.
            model.setSaving(true, false);
            webPane.javaInvokeJs("user", "save", "");

            synchronized (saveLock) {
                try {
                    // If no "save" event arrives within 10 seconds, execution continues and
                    // returns the current path.
                    saveLock.wait(10000);
                } catch (InterruptedException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }

        // Returns null when no archive has been set.
        return model.getCymindFile() != null ? model.getCymindFile().getAbsolutePath() : null;
    }

    public void close() {
        if (webPane != null) {
            webPane.close();
        }
        clear();
    }

    public boolean isDirty() {
        // Asks the script for its dirty status and waits up to 5 seconds for a "dirty" event.
        // After a timeout the returned flag is the model's last stored value.
        webPane.javaInvokeJs("sys", "getDirtyStatus", "");
        synchronized (dirtyLock) {
            try {
                dirtyLock.wait(5000);
            } catch (InterruptedException ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        return model.isDirty();
    }

    public void clearDirty() {
        // No event is fired, so no waiter is woken.
        model.setDirty(false, false);
    }

    private void clear() {
        model.clear();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events whose source is not a String are ignored.
        Object source = e.getSource();
        if (source instanceof String) {
            String type = (String) source;
            if (MindMapModel.EVENT_SAVE.equals(type)) {
                synchronized (saveLock) {
                    // notifyAll wakes every thread currently waiting on this lock.
                    saveLock.notifyAll();
                }
            } else if (MindMapModel.EVENT_DIRTY.equals(type)) {
                synchronized (dirtyLock) {
                    dirtyLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void toolActionPerformed(ToolActionEvent e) {

    }

    /**
     * check file
     */
    private int checkFile(String filePath) {
        if (filePath == null) {
            return 2;
        }

        File zipFile = new File(filePath);

        if (!zipFile.exists()) {
            return 2;
        }

        String ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());
        // The comparison ignores case, so "map.CYMIND" passes.
        if (!"cymind".equalsIgnoreCase(ext)) {
            return 3;
        }

        try {
            ZipFile zip = new ZipFile(zipFile);
            if ((zip == null) || (!zip.isValidZipFile()) || (zip.isSplitArchive())) {
                return 3;
            }
            if (!zip.isEncrypted()) {
                return 0;
            }
            return 5;
        } catch (ZipException ex) {
            logger.error("the file" + zipFile + " is not a zip file!");
        }
        return 3;
    }

    /**
     * Returns 0 when unzip completes and 1 when it throws anything.
     */
    private int doUnzip(String zip, String destPath, String password) {
        int ret = 0;
        try {
            Zip4jUtils.unzip(zip, destPath, password);
        } catch (Throwable e) {
            if ((password == null) || (password.trim().equals(""))) {
                ret = 1;
            } else {
                ret = 1;
            }
        }

        return ret;
    }

    /**
     * Exposes the model's lock so callers can coordinate with page loading.
     */
    public Object getLoadLock() {
        return model.getLoadLock();
    }

    public boolean hasLoadFinished() {
        return model.hasLoadFinished();
    }

    public void handleFocus() {
        webPane.handleFocus();
    }

}
