/*
 * An internal frame that shows node introductions under three tabs whose item data is "1", "2" and
 * "3". Selecting a tab passes its data to NodeIntroducePanel.setRootid. open picks the tab
 * matching the percept frame's current path and registers for explorer events, and close
 * unregisters. Explorer events of types 3, 4 and 5 are handed to the panel. The frame also closes
 * itself when the percept frame fires a "closed" property change.
 */
package com.dordenia.app.explorer.percept.introduce;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.NodeIntroducePanel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class IntroduceFrame extends ONormalFrame implements ItemSelectionListener, ExplorerListener
{
	private UIAdapterUtil adapterUtil;
	
	private OTabbedList tabbedList;
	
	private NodeIntroducePanel introducePanel;
	
	
	public IntroduceFrame() {
		super("", "OriExplorerFrame", true, new boolean[]
		{ false, false, true });
		adapterUtil = UIAdapterUtil.getInstance();
		
		this.setTitle(adapterUtil.getLocalString("Pips_Introduce_Title"));
		this.setSize(adapterUtil.getLocalBaseSize("DIALOG_SETNODE_WIDTH")
				, adapterUtil.getLocalBaseSize("DIALOG_SETNODE_HEIGHT"));
		this.setMaximizable(false);
		// PerceptFrame.getPerceptFrame() must already return a frame here, because its icon is
		// reused and its listener is attached below.
		this.setFrameIcon(PerceptFrame.getPerceptFrame().getFrameIcon());
		
		createComps();
		
		// A new listener is added on the percept frame for each IntroduceFrame instance that is
		// constructed.
		PerceptFrame.getPerceptFrame().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("closed")) {
					IntroduceFrame.this.close();
				}
			}
		});
	}
	
	private void createComps() {
		
		JComponent workPane = new JComponent() {
			
		};
		this.setWorkPane(workPane);
		
		// The fixed layout puts the tabs at y=compHeight/4 with a height of compHeight, and the
		// panel from y=compHeight*3/2 to the bottom. For compHeight=24, the tabs cover 6 to 30 and
		// the panel starts at 36. The preferred and minimum sizes are empty, so the frame size set
		// in the constructor governs.
		workPane.setLayout(new LayoutManager() {
			
			@Override
			public void removeLayoutComponent(Component comp) {
			}
			
			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension();
			}
			
			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension();
			}
			
			@Override
			public void layoutContainer(Container parent) {
				// layoutContainer uses tabbedList and introducePanel, which are only assigned
				// later in createComps, so layout must not run before createComps finishes.
				int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
				tabbedList.setBounds(0,compHeight/4
						,parent.getWidth(), compHeight);
				introducePanel.setBounds(0, compHeight*3/2, parent.getWidth()
						, parent.getHeight() - compHeight*3/2);
			}
			
			@Override
			public void addLayoutComponent(String name, Component comp) {
			}
		});
		//标签集合
		createSingleTabbedList();
		workPane.add(tabbedList);
		// The string data "1", "2" and "3" given here is what itemValueChanged passes to the panel
		// as its root id.
		tabbedList.addTabItem(adapterUtil.getLocalString("Pips_Introduce_Inhertitle"), "1");
		tabbedList.addTabItem(adapterUtil.getLocalString("Pips_Introduce_Infocat"), "2");
		tabbedList.addTabItem(adapterUtil.getLocalString("Pips_Introduce_Semantic"), "3");
		
		introducePanel = new NodeIntroducePanel();
		workPane.add(introducePanel);
	}
	
	
	private void createSingleTabbedList() {
		tabbedList = new OTabbedList() {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				// Only the first selected tab gets the underline; the loop stops after drawing it.
				for (OTabbedListModel.TabbedItem tabbedItem : this.getModel().getItems()) {
					if (!tabbedItem.getSelected()) {
						continue;
					}
					FontMetrics fm = g.getFontMetrics(this.getModel().getTxtFont());
					Rectangle r = tabbedItem.getArea();
					// The underline is the text width, capped at the tab width minus the padding
					// on both sides, and centred. For r.width=80, a spacing of 4 and text 50 wide,
					// the length is min(72, 50)=50, starting at r.x+15.
					int lineLength = Math.min(r.width-2*this.getModel().getSpace(), fm.stringWidth(tabbedItem.getSname()));
					int lineX =  r.x + (r.width - lineLength) / 2;
					g.setColor(this.getModel().getItemSelectedTxtColor());
					g.drawLine(lineX,r.y + r.height,lineX+lineLength, r.y + r.height);
					break;
				}
			}
		};
		OTabbedListModel tabModel = tabbedList.getModel();
		tabModel.setItemWidth(adapterUtil.getGlobalBaseSize("TAB_WIDTH"));
		
		Color lightBlue = adapterUtil.getGlobalColor("LIGHT_BLUE");
		Color black = adapterUtil.getGlobalColor("BLACK");
		Color white = adapterUtil.getGlobalColor("WHITE");
		
		tabModel.setBackGroundColor(white);
		
		tabModel.setItemNoSelectedBackColor(white);
		tabModel.setItemHoverBackColor(white);  
		tabModel.setItemHoverTxtColor(lightBlue);  
		tabModel.setItemPressedBackColor(white);  
		tabModel.setItemSelectedBackColor(white);  
		tabModel.setItemSelectedTxtColor(lightBlue);  
		tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
		tabModel.setTxtColor(black);  
		tabModel.setSelectedLineColor(lightBlue);
		tabModel.setBorderColor(white);
		tabModel.setNoSelectBorderColor(white);
		tabModel.setItemSpace(2);   
		tabModel.setRoundSize(0);
		
		tabModel.setHeaderSpace(0);
		tabModel.setBottomSpace(0);
		tabModel.setLeftSpace(4);
		tabbedList.addItemSelectionListener(this);
	}

	
	public void itemValueChanged(ItemSelectionEvent ise) {
		introducePanel.setRootid((String)ise.getData());
	}
	
	@Override
	public void open() {
		super.open();
		// The tab index follows the current path: life dimension selects 0, info-cat dimension
		// selects 1, and any other path selects 2.
		if(PercNodeHelper.isLifeDimension(PerceptFrame.getPerceptFrame().getModel().getCurPath())) {
			tabbedList.setSelectedIndex(0);
		} else if(PercNodeHelper.isInfoCatDimension(PerceptFrame.getPerceptFrame().getModel().getCurPath())) {
			tabbedList.setSelectedIndex(1);
		} else {
			tabbedList.setSelectedIndex(2);
		}
		
		// The listener is registered on each open and removed in close, so an open and close pair
		// leaves no registration behind.
		OISEditorProcessor.addExplorerListener(this);
	}
	
	@Override
	public void close() {
		OISEditorProcessor.removeExplorerListener(this);
		super.close();
	}
	
	
	public void explorerStateChanged(ExplorerEvent ee) {
		// Only event types 3, 4 and 5 are forwarded; the null check skips events that arrive
		// before the panel is created.
		if((ee.getEventType() == 3
				|| ee.getEventType() == 4
				|| ee.getEventType() == 5)
				&& introducePanel != null) {
			introducePanel.handleNodeUpdate(ee);
		}
	}
	
}
