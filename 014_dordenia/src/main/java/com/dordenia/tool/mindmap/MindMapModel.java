/*
 * Holds the state of one opened mind-map archive: the archive file, the folder it was unpacked
 * into, the parsed JSON with content, manifest and metadata parts, and the dirty and saving flags.
 * Registered listeners receive a ChangeEvent whose source is the string "dirty" or "save" when
 * setDirty or setSaving is called with fire set to true. setSaving with fire first runs
 * updateData, which writes the three JSON parts back into the temp folder, zips that folder into a
 * new archive and moves it over the target file. Listeners are notified after updateData returns,
 * whether or not it wrote an archive.
 */
package com.dordenia.tool.mindmap;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Zip4jUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MindMapModel {

    /**
     * Target archive. updateData replaces it with the moved archive, or points it at the new temp
     * archive when none was set.
     */
    private File cymindFile;

    /**
     * Folder holding the unpacked parts. updateData does nothing while it is null or missing.
     */
    private File tempFolder;

    /**
     * Expected to hold a "content" array plus "manifest" and "metadata" objects, the keys
     * updateData reads.
     */
    private JSONObject data;

    private boolean saving;

    private List<ChangeListener> listeners;

    /**
     * Holds the last fired event; a new ChangeEvent is created on each fire.
     */
    private ChangeEvent event;

    private boolean dirty;

    /**
     * Empties and then deletes the folder but keeps the field, so a second call finds it missing
     * and does nothing.
     */
    public void clear() {
        if (tempFolder != null && tempFolder.exists()) {
            FileUtils.clearDirectory(tempFolder.getAbsolutePath());
            FileUtils.deleteFile(tempFolder);
        }
    }

    public String getMindMapData() {
        return null;
    }

    public MindMapModel() {
        listeners = new ArrayList();
    }

    public File getCymindFile() {
        return this.cymindFile;
    }

    public void setCymindFile(File cymindFile) {
        this.cymindFile = cymindFile;
    }

    public File getTempFolder() {
        return this.tempFolder;
    }

    public void setTempFolder(File tempFolder) {
        this.tempFolder = tempFolder;
    }

    public JSONObject getData() {
        return this.data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isSaving() {
        return this.saving;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * With fire false only the flag is stored. With fire true the listeners run synchronously on
     * the calling thread, which is what wakes the pane's waiter in isDirty.
     */
    public void setDirty(boolean dirty, boolean fire) {
        this.dirty = dirty;
        if (fire) {
            this.event = new ChangeEvent("dirty");
            fireChangeEvent(this.event);
        }
    }

    /**
     * With fire true the archive is rebuilt before the "save" event goes out.
     */
    public void setSaving(boolean saving, boolean fire) {
        this.saving = saving;
        if (fire) {
            updateData();

            this.event = new ChangeEvent("save");
            fireChangeEvent(this.event);
        }
    }

    /**
     * Rewrites content.json, manifest.json and metadata.json from data, zips every file in the
     * temp folder into a new .cymind archive, then moves that archive onto cymindFile.
     */
    public void updateData() {
        if ((this.tempFolder == null) || (!this.tempFolder.exists())) {
            return;
        }
        JSONArray content = this.data.optJSONArray("content");
        JSONObject metadata = this.data.optJSONObject("metadata");
        JSONObject manifest = this.data.optJSONObject("manifest");

        File contentFile = null;
        File manifestFile = null;
        File metadataFile = null;
        // Only top-level entries are scanned, and names must match exactly.
        for (File f : this.tempFolder.listFiles()) {
            if ((f.isFile()) && (f.getName().equals("content.json"))) {
                contentFile = f;
            } else if ((f.isFile()) && (f.getName().equals("manifest.json"))) {
                manifestFile = f;
            } else if ((f.isFile()) && (f.getName().equals("metadata.json"))) {
                metadataFile = f;
            }
        }
        FileUtils.writeToFile(contentFile.getAbsolutePath(), content.toString(), "utf-8");
        FileUtils.writeToFile(manifestFile.getAbsolutePath(), manifest.toString(), "utf-8");
        FileUtils.writeToFile(metadataFile.getAbsolutePath(), metadata.toString(), "utf-8");

        List<String> list = MindMapUtils.listFile(this.tempFolder);
        // The archive is first written to the temp data directory, named by the current time in
        // milliseconds. With a target file set, it then replaces that file.
        String dest = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + new Date().getTime() + ".cymind";
        String path = Zip4jUtils.zip(list, dest, true, null);
        // A null result from zip leaves cymindFile unchanged.
        if (path != null) {
            File destFile = new File(path);
            if (destFile.exists()) {
                if (this.cymindFile != null) {
                    try {
                        // REPLACE_EXISTING overwrites the target. If the move fails, the method
                        // returns with cymindFile unchanged and the new archive left in the temp
                        // directory.
                        Files.move(destFile.toPath(), this.cymindFile.toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                        destFile = this.cymindFile;
                    } catch (IOException e) {
                        return;
                    }
                }
                // With no target set, the model now points at the temp archive itself, for example
                // a file named by the current milliseconds with the .cymind extension.
                this.cymindFile = destFile;
            }
        }
    }

    /**
     * A listener already in the list, by equals, is not added twice.
     */
    public void addChangeListener(ChangeListener l) {
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    public void removeChangeListener(ChangeListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    /**
     * Listeners are called in registration order on the caller's thread.
     */
    private void fireChangeEvent(ChangeEvent event) {
        for (ChangeListener l : this.listeners) {
            l.stateChanged(event);
        }
    }

    /**
     * These names match the literals used in updateData, and the event names are the ChangeEvent
     * sources.
     */
    public static final String FILE_CONTENT_NAME = "content.json";
    public static final String FILE_METADATA_NAME = "metadata.json";
    public static final String FILE_MANIFEST_NAME = "manifest.json";
    public static final String EVENT_DIRTY = "dirty";
    public static final String EVENT_SAVE = "save";

    /**
     * The model only hands this object out and never locks on it itself.
     */
    private Object loadLock = new Object();

    private boolean loadFinished = false;

    public Object getLoadLock() {
        return loadLock;
    }

    public boolean hasLoadFinished() {
        return this.loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

}
