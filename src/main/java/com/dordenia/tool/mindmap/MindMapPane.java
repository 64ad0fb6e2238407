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

/**
 * the mindmap panel
 * 
 */
@SuppressWarnings("serial")
public class MindMapPane extends JPanel implements ChangeListener, ToolActionListener {

  private Logger logger = OriLog.getLogger(MindMapPane.class);
  private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

  // the web view display the mindmap view of webview
  private MindMapWebPane webPane;
  private MindMapModel model = new MindMapModel();

  /**
   * These locks are static, so a notify from any pane wakes waiters in every pane.
   */
  private static final Object saveLock = new Object();
  private static final Object dirtyLock = new Object();
  private boolean saveDone;
  private boolean dirtyDone;

  public MindMapPane() {
    webPane = new MindMapWebPane(model);
    this.setLayout(new BorderLayout());
    this.add(webPane, BorderLayout.CENTER);
    // The pane listens to its own model so save and dirty events can wake getData and isDirty.
    model.addChangeListener(this);
  }

  /**
   * open the mindmap file
   * 
   * @param path the cymind file path
   * @return return the open result
   */
  public int open(String path) {
    // check the file to open
    int result = checkFile(path);
    if (result != 0) {
      logger.error("cymind file error!");
      return result;
    }
    // if the file to open is different to current file, clear the tempfile
    if (model.getCymindFile() != null && !model.getCymindFile().getAbsolutePath().equals(path)) {
      clear();
    }

    File tempFile = new File(path);
    // Each open unpacks into a fresh folder named by the current millis, so reopening the same
    // file never reuses a folder.
    String tempPath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime() + File.separator;
    result = doUnzip(path, tempPath, "");
    if (result != 0) {
      logger.error("cymind file unzip error!");
      return result;
    }

    File tempFolder = new File(tempPath);
    model.setTempFolder(tempFolder);

    File content = null, manifest = null, metadata = null;
    for (File f : tempFolder.listFiles()) {
      // get the sub files of the cymindfile
      if (f.isFile() && f.getName().equals(MindMapModel.FILE_CONTENT_NAME)) {
        content = f;
      } else if (f.isFile() && f.getName().equals(MindMapModel.FILE_MANIFEST_NAME)) {
        manifest = f;
      } else if (f.isFile() && f.getName().equals(MindMapModel.FILE_METADATA_NAME)) {
        metadata = f;
      }
    }

    // All three entries must be present. Otherwise the model is cleared and 3 is returned.
    if (content != null && manifest != null && metadata != null) {
      String contentStr = FileUtils.readFromFile(content.getAbsolutePath(), "utf-8");
      String manifestStr = FileUtils.readFromFile(manifest.getAbsolutePath(), "utf-8");
      String metadataStr = FileUtils.readFromFile(metadata.getAbsolutePath(), "utf-8");

      JSONObject data = new JSONObject();
      JSONArray contentData;
      JSONObject manifestData;
      JSONObject metadataData;
      try {
        contentData = new JSONArray(contentStr);
        manifestData = new JSONObject(manifestStr);
        metadataData = new JSONObject(metadataStr);
        data.put("content", contentData);
        data.put("manifest", manifestData);
        data.put("metadata", metadataData);
      } catch (JSONException ex) {
        logger.error(OriLog.logStack(ex));
        data = null;
      }
      if (data == null || data.length() == 0) {
        clear();
        return 3;
      }
      // set the information of file open to the model
      model.setCymindFile(tempFile);
      model.setData(data);

      // The page is loaded later on the event thread, after the model already holds the data.
      SwingUtilities.invokeLater(() -> initWebPane());

    } else {
      clear();
      return 3;
    }
    return result;
  }

  private void initWebPane() {
    File indexFile = new File("lib\\mindmap\\public\\index.html");
    // The index path is relative to the working directory. display_level is passed from the
    // adapter's level.
    String url = "file:///" + indexFile.getAbsolutePath() +
        "?type=1&display_level=" + adapter.getLevel();
    webPane.loadUrl(url);
  }

  /**
   * get the save data
   * 
   * @return null when error
   */
  public synchronized String getData() {
    // This is synchronized, so only one save runs at a time per pane. The saving flag is set
    // without firing, so nothing is written yet.
    model.setSaving(true, false);
    synchronized (saveLock) {
      saveDone = false;
    }
    webPane.javaInvokeJs("user", "save", "");
    synchronized (saveLock) {
      try {
        // The wait ends on the save event or after 5000 ms. On timeout the path returned is
        // whatever file the model holds at that moment.
        long deadline = System.currentTimeMillis() + 1000 * 5;
        long remaining = 1000 * 5;
        while (!saveDone && remaining > 0) {
          saveLock.wait(remaining);
          remaining = deadline - System.currentTimeMillis();
        }
      } catch (InterruptedException ex) {
        logger.error(OriLog.logStack(ex));
      }
    }
    if (model.getCymindFile() != null) {
      return model.getCymindFile().getAbsolutePath();
    }
    return null;
  }

  /**
   * clear all the data and remove all the comps
   * 
   */
  public void close() {
    if (webPane != null) {
      webPane.close();
    }
    clear();
  }

  /**
   * check if the current map has dirty
   * asks the web page for the dirty status and waits up to five seconds
   * for the answer
   * 
   * @return the dirty status of the model
   */
  public boolean isDirty() {
    // Same pattern as getData: the page is asked for its dirty state, then the call waits up to
    // 5000 ms for the dirty event.
    synchronized (dirtyLock) {
      dirtyDone = false;
    }
    webPane.javaInvokeJs("sys", "getDirtyStatus", "");
    synchronized (dirtyLock) {
      try {
        long deadline = System.currentTimeMillis() + 1000 * 5;
        long remaining = 1000 * 5;
        while (!dirtyDone && remaining > 0) {
          dirtyLock.wait(remaining);
          remaining = deadline - System.currentTimeMillis();
        }
      } catch (InterruptedException ex) {
        logger.error(OriLog.logStack(ex));
      }
    }
    return model.isDirty();
  }

  /**
   * clear the dirty status
   * 
   */
  public void clearDirty() {
    // No event is fired, so no waiter in isDirty is woken.
    model.setDirty(false, false);
  }

  /**
   * clear the data
   * 
   */
  private void clear() {
    model.clear();

  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Only String sources naming EVENT_SAVE or EVENT_DIRTY are acted on. Other events are ignored.
    Object source = e.getSource();
    if (source instanceof String) {
      String type = (String) source;
      if (MindMapModel.EVENT_SAVE.equals(type)) {
        synchronized (saveLock) {
          saveDone = true;
          saveLock.notifyAll();
        }
      } else if (MindMapModel.EVENT_DIRTY.equals(type)) {
        synchronized (dirtyLock) {
          dirtyDone = true;
          dirtyLock.notifyAll();
        }
      }
    }
  }

  @Override
  public void toolActionPerformed(ToolActionEvent e) {
  }

  /**
   * check the zip file
   * 
   * @param filePath the path of the cymind file
   * @return 0 -- the file can be opened
   *         2 -- The specified file is not available
   *         3 -- file extension does not meet the requirements or the file is
   *         not a valid zip file
   *         5 -- file is encrypt
   */
  private int checkFile(String filePath) {
    if (filePath == null)
      return 2;
    File zipFile = new File(filePath);
    if (!zipFile.exists()) {
      return 2;
    }
    // check the extension of file
    String ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());
    if (!"cymind".equalsIgnoreCase(ext)) {
      return 3;
    }
    try {
      ZipFile zip = new ZipFile(zipFile);
      // Split archives count as not valid and fall through to code 3.
      if (zip != null && zip.isValidZipFile() && !zip.isSplitArchive()) {
        if (!zip.isEncrypted()) {
          return 0;
        } else {
          return 5;
        }
      }
    } catch (ZipException ex) {
      logger.error("the file" + zipFile + " is not a zip file!");
      return 3;
    }

    return 3;
  }

  /**
   * open the zip file
   * 
   * @param zip the zip file path
   * @param destPath the folder to unzip to
   * @param password the zip password
   * @return 0 on success, 1 when unzipping failed
   */
  private int doUnzip(String zip, String destPath, String password) {
    int ret = 0;
    try {
      Zip4jUtils.unzip(zip, destPath, password);
    } catch (Throwable e) {
      if (password != null && !password.trim().equals("")) {
        ret = 1;
      } else {
        ret = 1;
      }
    }
    return ret;
  }

}
