/*
 * Holds one static, thread-safe queue of EditorPane objects that is shared by every caller.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EditorPaneCache
{
    private EditorPaneCache()
    {
        super();
    }

    private static ConcurrentLinkedQueue<EditorPane> queueEditorPane = new ConcurrentLinkedQueue<EditorPane>();

    /**
     * Returns the live queue itself as a raw type, so callers get unchecked element access.
     */
    public static ConcurrentLinkedQueue getQueueEditorPane()
    {
        return queueEditorPane;
    }
}
