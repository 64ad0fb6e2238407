/*
 * Connects the login panel's inputs to its session model and view. Action commands and the Enter
 * key either unlock or log in, chosen by whether the model's state is LOCKED. keyReleased turns
 * the password text into the model's canLogin flag. stateChanged pushes model changes back onto
 * the widgets: it resets the password field and OK button text once per state switch, and enables
 * the button or hides the error indicator from canLogin on every call.
 */
package com.dordenia.framework.session.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.session.view.OSessionPanel;
import com.dordenia.framework.widget.basic.event.InputClearEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;

public class OSessionController extends DordeniaBasePanelController {

    private OSessionModel model;
    private OSessionPanel view;

    public OSessionController(OSessionPanel view, final OSessionModel model) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The OK command makes the same choice as Enter in keyReleased: unlock while the session
        // is LOCKED, log in otherwise.
        if ("LOGOING".equals(e.getActionCommand())) {
            if (model.getState().equals(OSessionModel.SessionState.LOCKED)) {
                view.unlock();
            } else {
                view.login();
            }
        } else if ("findpwd".equals(e.getActionCommand())) {
            view.showFindAnswer();
        } else if ("networkproxy".equals(e.getActionCommand())) {
            view.showNetworkProxy();
        } else if ("CANCLE".equals(e.getActionCommand())) {
            view.exitDordenia();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // A password of only whitespace counts as empty, so canLogin becomes false and Enter does
        // nothing.
        String password = view.getPassword();
        if (!password.trim().isEmpty()) {
            model.setCanLogin(true);
            // Hides any earlier error indicator as soon as the user has typed a usable password.
            view.getCycleLabel().getLabel().setVisible(false);
            view.getCycleLabel().getCycle().setVisible(false);
            view.getCycleLabel().revalidate();
            view.getCycleLabel().repaint();

            // Enter submits only inside the non-blank branch, so an empty field never reaches
            // login or unlock.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (model.getState().equals(OSessionModel.SessionState.LOCKED)) {
                    view.unlock();
                } else {
                    view.login();
                }
            }
        } else {
            model.setCanLogin(false);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // curstate holds the last state applied to the widgets and is null before the first call,
        // which forces setup. It is set before setCanLogin below, so a re-entrant call from that
        // setter's fireStateChanged skips this block instead of clearing the field again. Later
        // changes that keep the same state, such as typing, also leave the text alone.
        if (model.getCurstate() == null || !model.getCurstate().equals(model.getState())) {
            model.setCurstate(model.getState());
            // The branches differ in button text and in re-enabling the field; both clear the text
            // and set canLogin to false.
            if (model.getState().equals(OSessionModel.SessionState.LOCKED)) {
                model.getPassword().setCaption(model.getInputPasswordUnlock());
                model.getPassword().setEnabled(true);
                model.getBtnOk().setText(model.getUnLock());
                model.setCanLogin(false);
                model.getPassword().setText("");
            } else {
                model.getPassword().setCaption(model.getInputPasswordUnlock());
                model.getBtnOk().setText(model.getLogin());
                model.setCanLogin(false);
                model.getPassword().setText("");
            }
            model.getPassword().requestFocus();
        }
        // Runs on every change. When canLogin is false, the error indicator is hidden and errorNo
        // goes back to 0 without firing another change.
        if (model.getCanLogin()) {
            model.getBtnOk().setEnabled(true);
        } else {
            model.getBtnOk().setEnabled(false);
            view.getCycleLabel().getLabel().setVisible(false);
            view.getCycleLabel().getCycle().setVisible(false);
            model.setErrorNo(0);
            view.getCycleLabel().revalidate();
            view.getCycleLabel().repaint();
        }
    }

    /**
     * Does the same hiding and disabling as the canLogin-false branch of stateChanged, but leaves
     * canLogin unchanged.
     */
    public void inputCleared(InputClearEvent ice) {
        view.getCycleLabel().getLabel().setVisible(false);
        view.getCycleLabel().getCycle().setVisible(false);
        model.getBtnOk().setEnabled(false);
        model.setErrorNo(0);
        view.getCycleLabel().revalidate();
        view.getCycleLabel().repaint();
    }
}
