/*
 * Checks thumbnail records and passes create, update, delete and query calls to one shared
 * DbAccess, reporting each outcome as a JSONObject. Each method first sets "returncode" to 1.
 * Create and update replace it with -3 and a "returnmsg" when a check or the write fails, and set
 * "result" only on success.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExplorerThumbImageManager {

    private static ExplorerThumbImageManager inst;

    private DbAccess db = new DbAccess();

    public static ExplorerThumbImageManager getInstance() {
        if (inst == null) {
            inst = new ExplorerThumbImageManager();
        }
        return inst;
    }

    private ExplorerThumbImageManager() {
    }

    /**
     * Checks run in order. A null or empty isid returns -3 before the bytes are looked at, and a
     * null or zero-length byte array returns -3 before the database is called. The image argument
     * itself must not be null, because only JSONException is caught.
     */
    public JSONObject createThumbImage(ThumbImage image) {
        OriLog.getLogger(getClass()).debug("createThumbImage==========>");
        final JSONObject result = new JSONObject();

        try {
            result.put("returncode", 1);

            if (image.getIsid() == null || image.getIsid().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段id不能为空！");
                return result;
            }

            if (image.getThumbImage() == null || image.getThumbImage().length <= 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "缩略图不能为空！");
                return result;
            }

            boolean ret = db.addThumbImage(image);

            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "创建缩略图失败！");
                return result;
            }

            // Reached only after the insert returned true, so "result" holds true.
            result.put("result", ret);

        } catch (JSONException ex) {
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    /**
     * Uses the same checks and codes as createThumbImage and differs only in the database call and
     * its message.
     */
    public JSONObject updateThumbImage(ThumbImage image) {
        OriLog.getLogger(getClass()).debug("updateThumbImage==========>");
        final JSONObject result = new JSONObject();

        try {
            result.put("returncode", 1);

            if (image.getIsid() == null || image.getIsid().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段id不能为空！");
                return result;
            }

            if (image.getThumbImage() == null || image.getThumbImage().length <= 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "缩略图不能为空！");
                return result;
            }

            boolean ret = db.updateThumbImage(image);

            if (!ret) {
                result.put("returncode", -3);
                result.put("returnmsg", "更新缩略图失败！");
                return result;
            }

            result.put("result", ret);

        } catch (JSONException ex) {
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    /**
     * A false from the database leaves returncode at 1, so the caller must read "result" to see
     * whether the delete worked.
     */
    public JSONObject deleteThumbImage(String condition) {
        final JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            boolean flag = db.deleteThumbImage(condition);
            result.put("result", flag);
        } catch (JSONException ex) {
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * The condition is passed to the database as given, and the returned list is stored under
     * "result".
     */
    public JSONObject queryThumbImage(String condition) {
        final JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            List<ThumbImage> thumbImages = db.queryThumbImages(condition);
            result.put("result", thumbImages);
        } catch (JSONException ex) {
            Logger.getLogger(ExplorerThumbImageManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }
}
