/*
 * Turns mouse events on an OPicAnimator into changes to the shared OPicAnimatorModel: hover,
 * popup, tween manager and frame index. Cursor changes, popup threads and repaints are sent to the
 * view. Entering starts the popup work and the animation when animation is manual, and exiting
 * reverses both.
 */
package com.dordenia.framework.desktop.widget.controller;

import aurelienribon.tweenengine.TweenManager;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.widget.model.OPicAnimatorModel;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class OPicAnimatorContorller extends DordeniaBasePanelController {

    private OPicAnimatorModel model;
    private OPicAnimator view;

    public OPicAnimatorContorller(final OPicAnimatorModel model, final OPicAnimator view) {
        super();
        this.model = model;
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        model.setHover(false);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        model.setHover(true);

        // A worker is executed again only once the previous one is done, so a worker that is still
        // running is left alone.
        if (model.getWorker() != null && model.getWorker().isDone()) {
            view.startShowPopupThread();
            model.getWorker().execute();
        } else if (model.getWorker() == null) {
            view.startShowPopupThread();
            model.getWorker().execute();
        }

        view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // When automatic animation is off, hovering is what starts the timeline on the model's
        // tween manager and the animator.
        if (!model.isAutoAmination()) {
            model.getTimeLine().start(model.getTweenManager());
            model.getAnimator().start();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        model.setIsExited(true);
        model.setHover(false);
        if (model.getPopup() != null && model.getPopup().isVisible()) {
            model.getPopup().setVisible(false);
        }

        if (!model.isAutoAmination()) {
            model.getAnimator().stop();
            // A fresh tween manager drops the running tweens, so the next hover plays from the
            // start. Index 0 and the repaint bring back the first frame.
            model.setTweenManager(null);
            model.setTweenManager(new TweenManager());
            model.setPicIndex(0);
            view.repaint();
        }
    }
}
