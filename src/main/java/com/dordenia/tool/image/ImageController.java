/*
 * Turns Swing action events into calls on an ImagePane: actionPerformed reads the event's action
 * command, compares it with the command constants of ImageHelper and calls exactly one pane method
 * when it finds a match. The pane and the model are supplied once, at construction.
 */
package com.dordenia.tool.image;

import static com.dordenia.tool.image.constants.ImageHelper.CMD_BEST;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_COPY;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_EXITFULL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_FULL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_NEXT;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_PREV;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_REAL;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ROTATE;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ZOOMIN;
import static com.dordenia.tool.image.constants.ImageHelper.CMD_ZOOMOUT;

import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * 
 * 图片查看操作指令的控制器<br>
 * <p>File：ImageController.java</p>
 * <p>Title: ImageController</p>
 * <p>Description:ImageController</p> 
 *
 */
public class ImageController	 implements ActionListener{
	private static Logger logger = OriLog.getLogger(ImageController.class);
	
	private ImagePane pane;
	private ImageModel model;

	/**
	 * Both references are stored as given, so a null pane only fails later, when a matching
	 * command arrives.
	 */
	public ImageController(ImagePane pane,ImageModel model) {
		this.pane = pane;
		this.model= model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// An event without a command is ignored before any comparison is made, so no pane method
		// runs.
		if (cmd == null ||cmd.isEmpty()) {
			return; 
		}
		// The constants are the receivers of equals, and a command that matches none of the ten
		// falls through every branch and does nothing.
		if (CMD_BEST.equals(cmd)) {
			pane.doBest(true);
		} else if (CMD_REAL.equals(cmd)) {
			pane.doReal(true);
		} else if (CMD_ZOOMIN.equals(cmd)) {
			pane.doZoomIn();
		}  else if (CMD_ZOOMOUT.equals(cmd)) {
			pane.doZoomOut();
		}  else if (CMD_ROTATE.equals(cmd)) {
			pane.doRotate();
		}else if (CMD_COPY.equals(cmd)) {
			pane.doCopy();
		}else if (CMD_FULL.equals(cmd)) {
			pane.doFull();
		}else if (CMD_EXITFULL.equals(cmd)) {
			pane.doExitFull();
		}else if (CMD_NEXT.equals(cmd)) {
			pane.doNext();
		}else if (CMD_PREV.equals(cmd)) {
			pane.doPrev();
		}
	}
}
