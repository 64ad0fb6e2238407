/*
 * Wraps one reflected method and the object it belongs to as a Swing action, so that performing
 * the action calls that method on that object.
 */
package com.dordenia.framework.desktop.common;

import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * application Action
 * 
 */
public class ApplicationAction extends AbstractAction {

    /** logger. **/
    private static final Logger logger = OriLog.getLogger(ApplicationAction.class);
    /** the object the method is invoked on. **/
    private final Object actionCls;
    /** the method invoked when the action is performed. **/
    private final Method actionMethod;

    public ApplicationAction(final Object baseClass, final Method actionMethod) {
        super();
        this.actionCls = baseClass;
        this.actionMethod = actionMethod;
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // The method is called with no arguments, so a method that takes parameters fails
            // here. Any exception, including one the method throws, is logged and not passed back
            // to the event source.
            actionMethod.invoke(actionCls);
        } catch (Exception ex) {
            logger.error("Action method " + actionMethod.getName() + " failed", ex);
        }

    }

}
