package com.dordenia.app.channel.pipe.core;

import com.dordenia.app.channel.pipe.ChnlPipeException;

/**
 * show the interface for channel pipe life cycle
 */
public interface ChnlPipeLifeCycle {

    /**
     * Receives the owner's context; EmailClient passes itself during construction.
     */
    public void init(ChnlPipeContext cpc) throws ChnlPipeException;

    public void destroy() throws ChnlPipeException;

}
