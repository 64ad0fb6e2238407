/*
 * Keeps a standard ball in step with another ball by listening to both. When either fires an
 * action with id 0, the out, in and current categories derived from that action are copied onto
 * the standard ball, unless the standard ball itself is the source.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class SynchBallManager implements   ActionListener  {
    private PerceptBall ball;
    private PerceptBall standedBall;

    protected static Logger log = OriLog.getLogger(SynchBallManager.class);


    /**
     * Registers itself on both balls. Passing the same ball twice would register this listener
     * twice.
     */
    public SynchBallManager(PerceptBall ball,PerceptBall standedBall) {
    	this.ball=ball;
    	this.ball.addActionListener(this);
    	
    	this.standedBall=standedBall;
    	this.standedBall.addActionListener(this);

    }

    @Override
	public void actionPerformed( ActionEvent e) {
        log.info("actionPerformed start");
        if (e.getID()!=0){
            log.info("eventsource is not PerceptBall.SHELL,return");
            return ;
        }
        PerceptBall  pb=(PerceptBall)e.getSource();
        String acCom=e.getActionCommand();
        String out=null;
        String in=null;
        String cur=null;
        // Example: a ball with out A, current B and in C receiving command A yields out B, current
        // A, in C. Command C yields in B, current C, out A.
        if(acCom.equals(pb.getOutCategory())){
            out=pb.getCutCategory();
            cur=acCom;
            in=pb.getInCategory();
        }else{
            in=pb.getCutCategory();
            cur=acCom;
            out=pb.getOutCategory();
        }
        log.info("out = " + out + ",in = " + in + ",cur = " + cur);
        // Skips the copy when the standard ball is the source, since it already holds these
        // categories.
        if(pb!=standedBall){
            standedBall.setCategorys(out, in, cur);
        }
        log.info("actionPerformed end");
    }

}
