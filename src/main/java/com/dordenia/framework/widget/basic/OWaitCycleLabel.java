/*
 * Lays out an OWaitCycle spinner followed by an initially empty JLabel, left-aligned with
 * FlowLayout on a transparent panel. The setters replace only the field references, not the
 * children added in the constructor.
 */
package com.dordenia.framework.widget.basic;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OWaitCycleLabel extends JPanel {
	private OWaitCycle cycle;

	private JLabel label;

	public OWaitCycleLabel() {
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT));

		cycle = new OWaitCycle();

		label = new JLabel();

		add(cycle);
		add(label);
	}

	public OWaitCycle getCycle() {
		return cycle;
	}

	public void setCycle(OWaitCycle cycle) {
		this.cycle = cycle;
	}

	public JLabel getLabel() {
		return label;
	}

	public void setLabel(JLabel label) {
		this.label = label;
	}

}
