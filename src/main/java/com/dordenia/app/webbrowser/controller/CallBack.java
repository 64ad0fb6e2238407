package com.dordenia.app.webbrowser.controller;

import java.awt.image.BufferedImage;

/**
 * Told how a screenshot ended: OK with the cut image, or CANCEL with none.
 */
public interface CallBack {

    enum OperType { OK, CANCEL }

    void afterDigest(BufferedImage cutimg, OperType type);
}
