/*
 * Keeps a standard ball's categories in step with another ball by listening to both balls'
 * actions. actionPerformed ignores events whose ID is nonzero, builds out, in and current
 * categories from the source ball and its command, and copies them to the standard ball unless the
 * standard ball is the source. clearListen removes both registrations.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class SynchBallManager implements ActionListener  {
	private PerceptBall ball;
	private PerceptBall standedBall;
	protected static Logger log=OriLog.getLogger(SynchBallManager.class);
	
	/**
	 * 在两个实例间同步Ball
	 * @param ball
	 * @param standedBall 作为同步标准的ball
	 */
	public SynchBallManager(PerceptBall ball,PerceptBall standedBall){
		this.ball=ball;
		this.ball.addActionListener(this);
		this.standedBall=standedBall;
		this.standedBall.addActionListener(this);	
	}
	
	
	public void clearListen() {
		this.ball.removeActionListener(this);
		this.standedBall.removeActionListener(this);
	}


	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		if(e.getID()!=0){
			log.info("eventsource is not PerceptBall.SHELL,return");
			return;
		}
		PerceptBall pb= (PerceptBall)e.getSource();
		String acCom = e.getActionCommand();
		String out=null;
		String in=null;
		String cur=null;
		// If the command equals the out category, the old current category becomes out and in is
		// kept; otherwise the old current becomes in and out is kept. In both cases the command
		// becomes current.
		if(acCom.equals(pb.getOutCategory())){
			out=pb.getCutCategory();
			cur = acCom;
			in = pb.getInCategory();
		}else{
			in = pb.getCutCategory();
			cur = acCom;
			out = pb.getOutCategory();
		}
		
		log.info("out = "+out+",in = "+in+",cur = "+ cur);
		if(pb!=standedBall){
			standedBall.setCategorys(out, in, cur);
		}
		log.info("actionPerformed end");
	}

}
