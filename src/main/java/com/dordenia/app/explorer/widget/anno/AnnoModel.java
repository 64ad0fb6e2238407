package com.dordenia.app.explorer.widget.anno;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.anno.event.CustomChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of an editor's text: each tagged word with its type. Words already tagged (known) are
 * offered no more; words tagged or retagged in the editor are told to the listeners
 * ("ADD_ANNO_IN_EDITOR", "UPDATE_ANNO_IN_EDITOR" with the retagged pair as "anno").
 */
public class AnnoModel {

    /** Words longer than this (in the field's length units) are not offered for tagging. */
    private static final int MAX_ANNO_LENGTH = 20;

    private final Map<String, AnnoPair> pairs = new LinkedHashMap<String, AnnoPair>();
    private final List<CustomChangeListener> listeners = new ArrayList<CustomChangeListener>();
    private List<AnnotationType> annoTypes = new ArrayList<AnnotationType>();

    public void addChangeListener(CustomChangeListener listener) {
        listeners.add(listener);
    }

    /** A word already tagged (kept, not told). */
    public void addAnnoExist(AnnoPair pair) {
        if (pair != null && pair.getWord() != null) {
            pairs.put(pair.getWord(), pair);
        }
    }

    public void addAnnosExist(List<AnnoPair> annoPairs) {
        if (annoPairs != null) {
            for (AnnoPair pair : annoPairs) {
                addAnnoExist(pair);
            }
        }
    }

    public boolean exists(String word) {
        return pairs.containsKey(word);
    }

    public List<AnnoPair> fetchAllAnnoPair() {
        return new ArrayList<AnnoPair>(pairs.values());
    }

    public void clearAnnos() {
        pairs.clear();
    }

    /** A word tagged in the editor. */
    public void addAnnoPair(String word, AnnotationType type) {
        pairs.put(word, new AnnoPair(word, type));
        fire(new CustomChangeEvent(this, "ADD_ANNO_IN_EDITOR"));
    }

    /** A word's tag changed in the editor. */
    public void updateAnnoPair(String word, AnnotationType typeOld, AnnotationType typeNew) {
        AnnoPair pair = pairs.get(word);
        if (pair == null) {
            pair = new AnnoPair(word, typeOld);
            pairs.put(word, pair);
        }
        pair.setType(typeNew);
        CustomChangeEvent event = new CustomChangeEvent(this, "UPDATE_ANNO_IN_EDITOR");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("anno", pair);
        event.setData(data);
        fire(event);
    }

    private void fire(CustomChangeEvent event) {
        for (CustomChangeListener l : new ArrayList<CustomChangeListener>(listeners)) {
            l.stateChanged(event);
        }
    }

    public List<AnnotationType> getAnnoTypes() {
        return annoTypes;
    }

    public void setAnnoTypes(List<AnnotationType> annoTypes) {
        this.annoTypes = annoTypes;
    }

    public int getMaxAnnoLength() {
        return MAX_ANNO_LENGTH;
    }
}
