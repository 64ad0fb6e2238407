package com.dordenia.app.explorer.widget.anno;

import com.dordenia.app.explorer.data.constant.AnnotationType;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * An editor whose text can be tagged as it is typed (SemiAnnoHandler): it hands the sentence
 * before the caret and where the caret is, to place the tagging dialog under it; it is given the
 * item's tags and told where tag changes go.
 */
public interface Annoable {

    String getSentenceToAnno();

    Point getCaretPos();

    int getLineHeigth();

    void setAnnopairs(List<AnnoPair> annopairs);

    void setActionListener(ActionListener listener);

    void removeActionListener();

    /** Whether words are offered for tagging as they are typed. */
    boolean isAutoAnno();

    void setAutoAnno(boolean isAutoAnno);

    /** The tag types offered. */
    void setAnnoTypes(List<AnnotationType> types);

    /** The editor's text without markup. */
    String getPlainText();
}
