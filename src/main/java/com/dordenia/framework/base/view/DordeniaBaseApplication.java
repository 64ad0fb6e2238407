/*
 * Starts a Swing application. launch schedules a task on the event dispatch thread, and that task
 * creates the subclass reflectively through its no-argument constructor and then calls initialize
 * with the command-line arguments and startup, in that order. The created instance is kept in a
 * static field. Subclasses override the empty lifecycle hooks to do their work.
 */
package com.dordenia.framework.base.view;

import com.dordenia.platform.util.log.OriLog;

import java.lang.reflect.Constructor;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class DordeniaBaseApplication {
    
	protected static Logger logger = OriLog.getLogger(DordeniaBaseApplication.class);
    private static DordeniaBaseApplication application = null;
    
    /**
     * Returns at once because creation happens later on the event dispatch thread, so synchronized
     * only guards the scheduling call.
     */
    public static synchronized <T extends DordeniaBaseApplication> void launch(
            final Class<T> applicationClass, final String[] args) {
       
        Runnable doCreateAndShowGUI = new Runnable() {
            @Override
            public void run() {
                try {
                   
                    application = DordeniaBaseApplication.create(applicationClass);
                   
                    application.initialize(args);
                   
                    application.startup();    
                   
                    
                } catch (Exception e) {
                    // Any failure in construction, initialize or startup is logged and rethrown as
                    // an Error, which ends that event dispatch task.
                    String msg = String.format(
                            "Application %s failed to launch",
                            applicationClass);
                    logger.error(msg,e);
                    throw new Error(msg, e);
                    
                    
                }
            }
        };
        SwingUtilities.invokeLater(doCreateAndShowGUI);
       
    }
    
    protected void initialize(String[] args) {  
        
    }
    
    protected void startup() {  
    	
    }
    
    protected void shutdown() { 
    		        		
    }
    
    static <T extends DordeniaBaseApplication> T create(
            final Class<T> applicationClass) throws Exception {
      
        // Outside design time, asks the JVM to use the platform's proxy settings; if a
        // SecurityManager refuses, the exception is ignored and creation continues.
        if (!java.beans.Beans.isDesignTime()) { 
            try {
                System.setProperty("java.net.useSystemProxies", "true");
               
            } catch (SecurityException ignoreException) { 
            }
        }
       
        // Requires a declared no-argument constructor; if there is none, NoSuchMethodException is
        // thrown, and launch reports it as a launch failure.
        Constructor<T> ctor = applicationClass
                .getDeclaredConstructor((Class<?>[]) null); 
        // Lets a private or package-private constructor be called; if access is refused,
        // newInstance may then fail with IllegalAccessException.
        if (!ctor.isAccessible()) {
            try {
                ctor.setAccessible(true);
                
            } catch (SecurityException ignore) { 
            }
        }
       
        T application = ctor.newInstance((Object[]) null); 
       
        return application;
    }
}
