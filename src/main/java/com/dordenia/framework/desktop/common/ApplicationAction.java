/*
 * Wraps a target object and a reflected method into a Swing action. When the action fires, the
 * method is invoked on the target, and any failure is logged with its stack trace instead of being
 * thrown.
 */
package com.dordenia.framework.desktop.common;

import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class ApplicationAction extends AbstractAction{
    private final static Logger logger=OriLog.getLogger(ApplicationAction.class);
    
    private final Object actionCls;
    private final Method actionMethod;
    
    public ApplicationAction(Object baseClass,Method actionMethod){
        this.actionCls = baseClass;
        this.actionMethod = actionMethod;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent){
        try{
            // The call passes no arguments, so the method must take no parameters; the ActionEvent
            // is not forwarded.
            this.actionMethod.invoke(this.actionCls);
        }catch(Exception ex){
            logger.error(OriLog.logStack(ex));
        }
        
    }
    

}
