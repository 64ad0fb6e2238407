/*
 * Runs a subclass task and, when asked at construction, shows a waiting pane on the cached
 * ChannelIFrame before it and hides the pane after it; the hide step runs even if work() throws.
 */
package com.dordenia.app.channel.executer;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;

import javax.swing.SwingUtilities;

public abstract class ChannelExecutor implements Runnable
{

    /**
     * Set once at construction; when false, run() only calls work() and never touches the frame.
     */
    private boolean needShowWaiting;
    
    public ChannelExecutor(boolean needShowWaiting)
    {
        this.needShowWaiting = needShowWaiting;
    }
    
    @Override
    public void run()
    {
        if (needShowWaiting)
        {
            beforeRun();
        }
        try
        {
            work();
        }
        finally
        {
            // This sits in finally so that a throwing work() still hides the pane before its
            // exception propagates.
            if (needShowWaiting)
            {
                afterRun();
            }
        }
    }
    
    private void beforeRun()
    {
        if (ChannelCache.getClassSingle(ChannelIFrame.class) != null)
        {
            // The pane change is queued on the Swing event thread, where the frame is looked up
            // again from the cache.
            SwingUtilities.invokeLater(new Runnable()
            {
                
                @Override
                public void run()
                {
                    ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(true);
                }
            });
        }
    }
    
    public abstract void work();
    
    private void afterRun()
    {
        if (ChannelCache.getClassSingle(ChannelIFrame.class) != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                
                @Override
                public void run()
                {
                    ChannelCache.getClassSingle(ChannelIFrame.class).showWaitingPane(false);
                }
            });
        }
    }
}
