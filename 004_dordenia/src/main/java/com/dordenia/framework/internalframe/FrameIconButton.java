/*
 * Groups internal frames behind one taskbar button and shows their thumbnails in a popup above it.
 * Frames enter through addFrame and leave through removeFrame. Each call keeps the button text and
 * icon on the first frame in its list and passes the change on to the thumbnail pane.
 * createInnerComponents must run before any frame call, because it builds the thumbnail pane,
 * popup and scroll pane those calls use. The popup's visibility is mirrored into FrameManager's
 * thumbnail-pane-showing flag, and showFramePane sizes and places the popup each time it opens.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.internalframe.model.FrameIconButtonModel;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.framework.internalframe.plaf.FrameIconButtonUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class FrameIconButton extends JButton {
    // Fields
	private static final String uiClassID = "FrameIconButtonUI";
    
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private List<OBaseFrame> frameList = new ArrayList<OBaseFrame>();
	private String frameClass;	
	private FrameThumbnailPane thumbnailPane;
    private JPopupMenu popupMenu;
    private Insets popupMenuInsets;
    private JScrollPane scrollPane;
    
    // Constructors
    public FrameIconButton() {
        super();
        setFocusPainted(false);
        setBorder(null);
        setMargin(new Insets(0, 0, 0, 0));
    }
    
    /**
     * Whatever model is passed is discarded and a fresh FrameIconButtonModel is installed instead,
     * so the cast in getModel and the display mode and button type accessors have that model to
     * work on.
     */
    public void setModel(ButtonModel newModel) {
        super.setModel(new FrameIconButtonModel());
    }
    
    public FrameIconButtonModel getModel() {
        return (FrameIconButtonModel) super.getModel();
    }
    
    public void createInnerComponents() {    	
        // The null check means repeated calls build the popup parts only once.
        if (thumbnailPane == null) {
            thumbnailPane = new FrameThumbnailPane();                    
            
            popupMenu = new JPopupMenu();
            popupMenu.setLayout(new BorderLayout());
            // The insets are read once here and reused by every later sizing in showFramePane.
            popupMenuInsets = popupMenu.getInsets();
            
            // The shared flag starts false and from then on follows this popup through the
            // listener below.
            FrameManager.getInstance().setThumbnailPaneShowing(false);
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					FrameManager.getInstance().setThumbnailPaneShowing(true);
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					FrameManager.getInstance().setThumbnailPaneShowing(false);
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
            
            // Only a horizontal scroll bar can appear, so a wide thumbnail row scrolls sideways
            // while the height stays that of the content.
            scrollPane = new JScrollPane(thumbnailPane);           
            scrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            
            OScrollBar scrollBar = new OScrollBar(OScrollBar.HORIZONTAL);
            scrollPane.setHorizontalScrollBar(scrollBar);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            
            popupMenu.add(scrollPane);
        }
    }
    
    public FrameIconButtonUI getUI() {
        return (FrameIconButtonUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }
    
    public int getDisplayMode() {
        return getModel().getDisplayMode();
    }
    
    public void setDisplayMode(int displayMode) {
        getModel().setDisplayMode(displayMode);
    }

	public int getButtonType() {
		return getModel().getButtonType();
	}

	public void setButtonType(int buttonType) {
		getModel().setButtonType(buttonType);
	}
	
	public void addFrame(OBaseFrame frame) {
		frameList.add(frame);
		// The first frame added fixes frameClass; later frames never change it.
		if (frameClass == null) {
			frameClass = frame.getFrameClass();
		}
		if (frameList.size() == 1) {
			setText(frame.getTitle());
			setIcon(frame.getFrameIcon());
		}
		thumbnailPane.addFrame(frame);
		// Hiding and reopening an open popup makes showFramePane recompute its size and position
		// for the changed thumbnail row.
		if (popupMenu.isVisible()) {
			showFramePane(false);
			showFramePane(true);
		}
	}	
	
	public void removeFrame(OBaseFrame frame) {
		frameList.remove(frame);
		// After a removal the text and icon follow whichever frame is now first; an empty list
		// keeps the old ones.
		if (!frameList.isEmpty()) {
			setText(frameList.get(0).getTitle());
			setIcon(frameList.get(0).getFrameIcon());
		}
		// The button type is reset to 0 once a single frame is left.
		if (frameList.size() == 1) {
			setButtonType(0);
		}
		thumbnailPane.removeFrame(frame);
		if (popupMenu.isVisible()) {
			showFramePane(false);
			showFramePane(true);
		}
	}
	
	public void updateFrame(OBaseFrame frame) {     
		thumbnailPane.updateFrame(frame);
    }
	
	public void updateFrameThumbnail(OBaseFrame frame) {    
		thumbnailPane.updateFrameThumbnail(frame);
    }
	
	/**
	 * The popup opens only when it is hidden and closes only when it is shown, so repeating the
	 * same value does nothing.
	 */
	public void showFramePane(Boolean show) {		
		if (show && !popupMenu.isVisible()) {
			// update close button
			thumbnailPane.updateCloseState();
            Dimension conSize = thumbnailPane.getSize();
            int maxw = adapterUtil.getFrameWidth() - popupMenuInsets.left - popupMenuInsets.right;
			
            // Content at least as wide as the window minus the popup insets is clipped to that
            // width and scrolls. For example, a 1920 window, insets of 2 and 2 and content 2000
            // wide give maxw 1916, a popup 1920 wide and a scroll pane 1916 wide, with the scroll
            // bar's default size added to the height.
            if (conSize.width >= maxw) {
            	int height = conSize.height + OScrollBarModel.DEFAULT_SIZE + popupMenuInsets.top + popupMenuInsets.bottom;
            	popupMenu.setSize(adapterUtil.getFrameWidth(), height);
            	Dimension jsSize = new Dimension(maxw, conSize.height + OScrollBarModel.DEFAULT_SIZE);
            	scrollPane.setPreferredSize(jsSize);
            } else {
                popupMenu.setSize(conSize.width + popupMenuInsets.left + popupMenuInsets.right, 
                		conSize.height + popupMenuInsets.top + popupMenuInsets.bottom);
                Dimension jsSize = new Dimension(conSize.width, conSize.height);
                scrollPane.setPreferredSize(jsSize);
            }
            	
            // Centres the popup over the button and lifts it above the button by its own height
            // plus the task bar margin; a 300-wide popup over a 100-wide button gets x = -100.
            int x = -(popupMenu.getSize().width - getWidth()) / 2;
			int y = -popupMenu.getSize().height - UIAdapterUtil.getInstance().getGlobalBaseSize("TASK_BAR_PANE_TASK_MARGIN");
            
            // The button's screen position is turned into a position inside the window ancestor by
            // subtracting the adapter's frame origin.
            Component frame = SwingUtilities.getWindowAncestor(this);
    		popupMenu.show(frame, 
    				getLocationOnScreen().x + x - adapterUtil.getFrameX(), 
    				getLocationOnScreen().y + y - adapterUtil.getFrameY());
            
		} else if (popupMenu.isVisible() && !show) {
			popupMenu.setVisible(false);
		}	
	}
	
	public List<OBaseFrame> getFrameList() {
		return frameList;
	}

	public String getFrameClass() {
		return frameClass;
	}
	
	public FrameThumbnailPane getThumbnailPane() {
		return thumbnailPane;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	public void updateSelected(OBaseFrame frame, boolean selected) {
		thumbnailPane.updateSelected(frame, selected);
		// The button reads as selected when any thumbnail entity is still selected after the
		// update, and unselected when none is.
		boolean btnSelected = false;
		Map<String, FrameThumbnailPaneEntity> map = thumbnailPane.getEntityMap();
		for (Map.Entry<String, FrameThumbnailPaneEntity> entry : map.entrySet()) {
			if (entry.getValue().isSelected()) {
				btnSelected = entry.getValue().isSelected();
				break;
			}
		}
		setSelected(btnSelected);
	}
}
