/*
 * Holds one opened mind map: a JSON object with a "content" array and "manifest" and "metadata"
 * objects, the archive file it came from, and the folder the archive was extracted into. Dirty and
 * saving flags can be changed quietly or announced to listeners through a ChangeEvent whose source
 * is the event name string. Announcing a save first runs updateData, which writes the three JSON
 * parts back into the extracted files, zips that folder into a new archive and makes it the
 * current file.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Zip4jUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * model
 * 
 */
public class MindMapModel {

  /**
   * Names of the three entries looked up directly in the temp folder; updateData only writes to
   * files whose names match exactly.
   */
  public static final String FILE_CONTENT_NAME = "content.json";
  public static final String FILE_METADATA_NAME = "metadata.json";
  public static final String FILE_MANIFEST_NAME = "manifest.json";

  /**
   * Used as ChangeEvent sources, so listeners tell events apart by comparing getSource() with
   * these strings.
   */
  public static final String EVENT_DIRTY = "dirty";
  public static final String EVENT_SAVE = "save";

  // the current mindmap file
  private File cymindFile;
  // the temp folder
  private File tempFolder;
  // the data of currnet mindmap file
  private JSONObject data;

  // if the data is saving now
  private boolean saving;

  private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
  private ChangeEvent event;

  private boolean dirty;

  /**
   * clear the data
   * 
   */
  public void clear() {
    // Deletes the archive file and empties the temp folder on disk, but the cymindFile and
    // tempFolder fields still hold their old references.
    if (cymindFile != null && cymindFile.exists()) {
      cymindFile.delete();
    }
    if (tempFolder != null && tempFolder.exists()) {
      FileUtils.clearDirectory(tempFolder.getAbsolutePath());
    }
  }

  public String getMindMapData() {
    return null;
  }

  public File getCymindFile() {
    return cymindFile;
  }

  public void setCymindFile(File cymindFile) {
    this.cymindFile = cymindFile;
  }

  public File getTempFolder() {
    return tempFolder;
  }

  public void setTempFolder(File tempFolder) {
    this.tempFolder = tempFolder;
  }

  public JSONObject getData() {
    return data;
  }

  public void setData(JSONObject data) {
    this.data = data;
  }

  public boolean isSaving() {
    return saving;
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * With fire false only the flag changes and no listener is told.
   */
  public void setDirty(boolean dirty, boolean fire) {
    this.dirty = dirty;
    if (fire) {
      event = new ChangeEvent(EVENT_DIRTY);
      fireChangeEvent(event);
    }
  }

  public void setSaving(boolean saving, boolean fire) {
    this.saving = saving;
    if (fire) {
      // updateData runs synchronously before EVENT_SAVE is sent, so listeners woken by the event
      // already see the new archive in cymindFile.
      updateData();
      event = new ChangeEvent(EVENT_SAVE);
      fireChangeEvent(event);
    }
  }

  /**
   * update the data and set to current cymind file
   * 
   */
  public void updateData() {
    // Past this check, data must hold all three keys and the folder must contain all three files.
    if (tempFolder == null || !tempFolder.exists())
      return;

    JSONArray content = data.optJSONArray("content");
    JSONObject metadata = data.optJSONObject("metadata");
    JSONObject manifest = data.optJSONObject("manifest");
    File contentFile = null, manifestFile = null, metadataFile = null;

    for (File f : tempFolder.listFiles()) {
      // get the sub files of the cymindfile
      if (f.isFile() && f.getName().equals(FILE_CONTENT_NAME)) {
        contentFile = f;
      } else if (f.isFile() && f.getName().equals(FILE_MANIFEST_NAME)) {
        manifestFile = f;
      } else if (f.isFile() && f.getName().equals(FILE_METADATA_NAME)) {
        metadataFile = f;
      }
    }
    FileUtils.writeToFile(contentFile.getAbsolutePath(), content.toString(), "utf-8");
    FileUtils.writeToFile(manifestFile.getAbsolutePath(), manifest.toString(), "utf-8");
    FileUtils.writeToFile(metadataFile.getAbsolutePath(), metadata.toString(), "utf-8");

    List<String> list = MindMapUtils.listFile(tempFolder);
    // The archive is named from the current epoch milliseconds plus ".cymind", placed in the
    // shared temp data directory.
    String dest = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA +
        new Date().getTime() + ".cymind";
    String path = Zip4jUtils.zip(list, dest, true, null);
    // The old archive is deleted and replaced only when zip returns a path to a file that exists;
    // otherwise cymindFile is left as it was.
    if (path != null) {
      File destFile = new File(path);
      if (destFile.exists()) {
        if (cymindFile != null) {
          cymindFile.delete();
        }
        cymindFile = destFile;
      }
    }
  }

  public void addChangeListener(ChangeListener l) {
    // Duplicate registrations are ignored, so each listener gets an event at most once.
    if (!listeners.contains(l)) {
      listeners.add(l);
    }
  }

  public void removeChangeListener(ChangeListener l) {
    if (listeners.contains(l)) {
      listeners.remove(l);
    }
  }

  /**
   * Listeners are called in registration order, on the thread that changed the flag.
   */
  private void fireChangeEvent(ChangeEvent event) {
    for (ChangeListener l : listeners) {
      l.stateChanged(event);
    }
  }

}
