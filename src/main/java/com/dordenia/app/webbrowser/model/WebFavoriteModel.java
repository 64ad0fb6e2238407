/*
 * Keeps an in-memory list of favorites loaded from WebBrowserServiceProcessor, copies every add,
 * update and delete to that service, then calls the inherited fireStateChanged. Records are
 * matched by exact URL after UrlFormat.formatUrl. A match has its title and time refreshed;
 * otherwise a new record is built with the parsed time, tags and type, and the id returned by the
 * service is stored on it. getFavoriteList sorts the shared list in place before returning it.
 */
package com.dordenia.app.webbrowser.model;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.util.WebBrowserServiceProcessor;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WebFavoriteModel extends OBaseModel {
    private Logger logger = Logger.getLogger(WebFavoriteModel.class);
    private int recordHeight = 50;

    private List<FavoriteRecord> favoriteList;

    public WebFavoriteModel() {
        favoriteList = WebBrowserServiceProcessor.getInstance().getFavorites();
    }

    public void addOrUpdateFavorite(String url, String description, String time, String tags,
            String type) {
        url = UrlFormat.formatUrl(url);
        FavoriteRecord favorite = getRecord(url);
        // On update, the time, tags and type arguments are ignored and the created time is reset
        // to now.
        if (favorite != null) {
            favorite.setTitle(description);
            favorite.setCreatedTime(new Date());
            WebBrowserServiceProcessor.getInstance().addOrUpdateFavorite(favorite);
            fireStateChanged();
        } else {
            favorite = new FavoriteRecord(url, description);
            Date createTime = new Date();
            // When time is null, setCreatedTime is not called here, so the new record keeps
            // whatever its constructor set. A string that does not parse as yyyy-MM-dd HH:mm:ss is
            // logged, and the finally block stores the current time.
            if (time != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    createTime = dateFormat.parse(time);
                } catch (ParseException pe) {
                    logger.error(pe);
                } finally {
                    favorite.setCreatedTime(createTime);
                }
            }
            favorite.setTag(tags);
            favorite.setDesc(type);
            // The record joins the local list before it is saved; its id is filled in only after
            // the service call returns.
            favoriteList.add(favorite);
            String id = WebBrowserServiceProcessor.getInstance().addOrUpdateFavorite(favorite);
            favorite.setId(id);
            fireStateChanged();
        }
    }

    /**
     * The URL is not formatted here, so it must match the stored, formatted form exactly for
     * getRecord to find it.
     */
    public void removeFavorite(String url) {
        FavoriteRecord record = getRecord(url);
        WebBrowserServiceProcessor.getInstance().deleteFavorite(record);
        favoriteList.remove(record);
        fireStateChanged();
    }

    /**
     * Deletes each record from the service one at a time, then clears the list and fires once.
     */
    public void removeAllFavorite() {
        for (FavoriteRecord record : favoriteList) {
            WebBrowserServiceProcessor.getInstance().deleteFavorite(record);
        }
        favoriteList.clear();
        fireStateChanged();
    }

    private FavoriteRecord getRecord(String url) {
        for (FavoriteRecord favorite : favoriteList) {
            if (favorite.getUrl().equals(url)) {
                return favorite;
            }
        }
        return null;
    }

    public int getRecordHeight() {
        return recordHeight;
    }

    public void setRecordHeight(int recordHeight) {
        this.recordHeight = recordHeight;
    }

    public int getRecordCount() {
        return favoriteList.size();
    }

    /**
     * Splits on "##" and drops any text after the last marker. For example, "a##b##c" gives [a,
     * b], "##x##" gives ["", x], and text with no marker gives an empty list.
     */
    private List<String> parseFavoriteRecord(String text) {
        List<String> result = new ArrayList<String>();
        String flag = "##";
        String subText = text;
        int curIndex = subText.indexOf(flag);
        while (curIndex > -1) {
            result.add(subText.substring(0, curIndex));
            subText = subText.substring(curIndex + flag.length());
            curIndex = subText.indexOf(flag);
        }
        return result;
    }


    public List<FavoriteRecord> getFavoriteList() {
        // Sorts by FavoriteRecord's natural order and returns the live list, so a caller's edits
        // change the model without any notification or save.
        Collections.sort(favoriteList);
        return favoriteList;
    }

    public void setFavoriteList(List<FavoriteRecord> favoriteList) {
        this.favoriteList = favoriteList;
    }

}
