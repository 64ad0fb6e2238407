/*
 * Swing action that, when fired, reflectively calls the given method with no arguments on the
 * stored object; any exception, including one from a method that needs parameters, is logged with
 * its stack and not rethrown.
 */
package com.dordenia.framework.desktop.common;

import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class ApplicationAction extends AbstractAction {

    private static final Logger logger = OriLog.getLogger(ApplicationAction.class);

    private final Object actionCls;
    private final Method actionMethod;

    public ApplicationAction(Object baseClass, Method actionMethod) {

        this.actionCls = baseClass;
        this.actionMethod = actionMethod;

    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            actionMethod.invoke(this.actionCls);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

}
