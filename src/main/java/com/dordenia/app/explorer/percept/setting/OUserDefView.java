/*
 * Empty panel that declares no members of its own.
 */
package com.dordenia.app.explorer.percept.setting;

import javax.swing.JPanel;

public class OUserDefView extends JPanel {

}
