/*
 * Shows a closable dialog holding one proxy settings panel, preloaded with the current proxy state
 * and configuration from NetWorkManager. The panel's back button is hidden. When the panel reports
 * complete_set_proxy, the frame fires a complete event to its own listeners; other commands are
 * ignored. The CardLayout holds only the set card.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.net.ProxyConfig;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class NetworkProxyFrame extends ONormalFrame
{
    
    private UIAdapterUtil adapter;
    
    private JPanel panelContent;
    
    private NetworkProxyPanel panelSet;
    
    private CardLayout layoutContent;
    
    private Handler handler;
    
    private List<ActionListener> listeners;
    
    public NetworkProxyFrame()
    {
        super("", "OriSetting", false, new boolean[] { false, false, false });
        init();
    }
    
    private void init()
    {
        this.adapter = UIAdapterUtil.getInstance();
        this.listeners = new ArrayList<ActionListener>();
        this.handler = new Handler();
        this.panelContent = new JPanel();
        this.panelContent.setOpaque(false);
        this.layoutContent = new CardLayout();
        this.panelContent.setLayout(this.layoutContent);
        // Created in its login-page mode, then filled with the current enabled flag and
        // configuration so the form starts from the active settings.
        this.panelSet = new NetworkProxyPanel(NetworkProxyPanel.UseType.PAGE_LOGIN);
        boolean proxyEnabled = NetWorkManager.isProxyEnabled();
        ProxyConfig proxyConfig = NetWorkManager.getProxyConfig();
        this.panelSet.setUseProxy(proxyEnabled, proxyConfig);
        // The back button is hidden because this dialog has only the one card.
        this.panelSet.getButtonLast().setVisible(false);
        this.panelSet.addActionListener(this.handler);
        
        this.panelContent.add(this.panelSet, "set");
        
        this.setFrameIcon(new ImageIcon(this.adapter
                .getGlobalImage("/basic/dialog/setting.png")));
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.setClosable(true);
        this.setTitle(this.adapter.getGlobalString("NetworkProxy_Title_NetworkProxy"));
        this.setSize(this.adapter.getGlobalBaseSize("CYDOWID_FRAME_WIDTH"),
                this.adapter.getGlobalBaseSize("CYDOWID_FRAME_HEIGHT"));
        this.setWorkPane(this.panelContent);
    }
    
    public void addActionListener(ActionListener listener)
    {
        this.listeners.add(listener);
    }
    
    public void removeActionListener(ActionListener l)
    {
        this.listeners.remove(l);
    }
    
    /**
     * Index loop over the live list, so a listener added during dispatch is also called in the
     * same pass.
     */
    public void fireActionPerformed(ActionEvent e)
    {
        for (int i = 0; i < this.listeners.size(); i++)
        {
            listeners.get(i).actionPerformed(e);
        }
    }
    
    class Handler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            if (cmd.equals("complete_set_proxy"))
            {
                // The event's source is the Handler, and the frame does not close itself here.
                fireActionPerformed(new ActionEvent(this, 0, "complete"));
            }
        }
    }
    
}
