/*
 * Carries the registration pane's four input widgets: username, password, repeated password and
 * password-question answer. The controller compares event sources against them to tell which field
 * fired. It only stores references, so the setters must run before events arrive; until then,
 * comparisons against the unset null fields never match.
 */
package com.dordenia.framework.init.widget.model;

import com.dordenia.framework.init.base.view.OInitBasePaneModel;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;

public class OInitRegPaneModel extends OInitBasePaneModel {

    private OTextField ttfUsername;
    private OPasswordField ttfPassword;
    private OPasswordField ttfRePassword;
    private OTextField ttfPassQuestionAnswer;

    public OTextField getTtfPassQuestionAnswer() {
        return ttfPassQuestionAnswer;
    }

    public void setTtfPassQuestionAnswer(OTextField ttfPassQuestionAnswer) {
        this.ttfPassQuestionAnswer = ttfPassQuestionAnswer;
    }

    public OPasswordField getTtfPassword() {
        return ttfPassword;
    }

    public void setTtfPassword(OPasswordField ttfPassword) {
        this.ttfPassword = ttfPassword;
    }

    public OPasswordField getTtfRePassword() {
        return ttfRePassword;
    }

    public void setTtfRePassword(OPasswordField ttfRePassword) {
        this.ttfRePassword = ttfRePassword;
    }

    public OTextField getTtfUsername() {
        return ttfUsername;
    }

    public void setTtfUsername(OTextField ttfUsername) {
        this.ttfUsername = ttfUsername;
    }
}
