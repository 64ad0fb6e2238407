/*
 * Forwards location and percept action requests, with their argument arrays, to the PerceptFrame
 * that PerceptFrame.getPerceptFrame() returns, fetched anew on every call.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.PerceptFrame;

public class ExplorerProvider {

    private PerceptFrame perceptFrame;

    public void location(Object[] obj) {
        perceptFrame = PerceptFrame.getPerceptFrame();
        perceptFrame.location(obj);
    }

    public void perceptAction(Object[] obj) {
        perceptFrame = PerceptFrame.getPerceptFrame();
        perceptFrame.perceptAction(obj);
    }
}
