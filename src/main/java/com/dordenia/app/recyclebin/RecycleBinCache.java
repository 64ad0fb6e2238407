/*
 * Holds one static reference to the recycle bin frame, set during the frame's init, so the
 * controller can reach it without passing it along.
 */
package com.dordenia.app.recyclebin;

public class RecycleBinCache {
    private RecycleBinCache(){

    }

    private static RecycleBinFrame mainframe;

    public static void setMainFrame(RecycleBinFrame mainFrame){
        mainframe = mainFrame;
    }

    public static RecycleBinFrame getMainFrame(){
        return mainframe;
    }
}
