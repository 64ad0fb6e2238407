/*
 * A panel that takes action events and does nothing with them.
 */
package com.dordenia.app.explorer.percept.setting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class OUserDefItem extends JPanel implements ActionListener
{

	public void actionPerformed(ActionEvent e)
	{

	}

}
