/*
 * Filters a working list of candidate annotation tags against the tags already present and
 * normalises their categories. Tags come in through addTag or addTags. scan removes any tag whose
 * value matches an existing tag's value and relabels remaining tags whose category matches none of
 * the filter types as the NONE type. getScanResult returns that same list, modified in place.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.basic.model.AnnoScanner;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnnoAutoScanner implements AnnoScanner {
    private List<AnnoTag> tags = new ArrayList<AnnoTag>();

    /**
     * Scratch set of existing tag values, rebuilt at the start of every scan.
     */
    private Set<String> index = new HashSet();

    private List<AnnotationType> filterAnnoTypes = new ArrayList<AnnotationType>();

    public void addTag(String cat, String val) {
        tags.add(new AnnoTag(cat, val, "user"));
    }

    public void addTags(List<AnnoTag> tags) {
        this.tags.addAll(tags);
    }

    public void setFilterAnnoType(List<AnnotationType> types) {
        this.filterAnnoTypes = types;
    }

    public void clearTags() {
        tags.clear();
    }

    @Override
    public void scan(final List<AnnoTag> existTags) {
        try {
            index.clear();
            for (AnnoTag tag : existTags) {
                index.add(tag.getVal());
            }
            boolean isOutFilterType;
            // Walks backwards so that remove(i) shifts only already-visited elements and no tag is
            // skipped.
            for (int i = tags.size() - 1; i >= 0; i--) {
                if (!index.contains(tags.get(i).getVal())) {
                    isOutFilterType = true;
                    // The category is converted with AnnoTag.chToen before a case-insensitive
                    // comparison with each type name; with an empty filter list every kept tag
                    // becomes NONE.
                    for (AnnotationType type : filterAnnoTypes) {
                        if (type.getName().equalsIgnoreCase(
                                AnnoTag.chToen(tags.get(i).getCategory()))) {
                            isOutFilterType = false;
                            break;
                        }
                    }
                    if (isOutFilterType) {
                        tags.get(i).setCategory(AnnotationType.NONE.getName());
                    }
                } else {
                    tags.remove(i);
                }
            }
        } catch (Exception ex) {
            // A failure part-way through leaves the list partly filtered.
            OriLog.getLogger(AnnoAutoScanner.class).error(OriLog.logStack(ex));
        }
    }

    @Override
    public List<AnnoTag> getScanResult() {
        // Returns the internal list itself, so later addTag or clearTags calls change what the
        // caller holds.
        return tags;
    }

}
