/*
 * A plain gray filled panel used as a divider. It holds no value, is never dirty, and ignores
 * every editor call.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * 分割线，单纯线条，无逻辑
 *
 */
public class SeparateLine extends JPanel implements CommonEditor
{

    private Color color;

    public SeparateLine()
    {
        color = Color.GRAY;
        this.setOpaque(true);
        this.setBackground(color);
    }

    @Override
    public Object getValue()
    {
        // Always null, so callers that collect editor values get nothing from a divider.
        return null;
    }

    @Override
    public boolean isDirty()
    {
        return false;
    }

    @Override
    public void setValue(Object data)
    {
    }

    @Override
    public void clearDirty()
    {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType)
    {
    }
}
