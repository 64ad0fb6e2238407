/*
 * Tool pane that hosts an ODecompressEditor. It shows a waiting pane until openTool loads an
 * archive. openTool rejects a null or empty path, stores it, and runs editor.openFile later on the
 * Swing event thread. On SUCCESS the pane shows the editor; any other code, or an exception, shows
 * an error pane with the ZipHelper message or the exception text, and logs it. closeTool hands
 * closing over to the editor.
 */
package com.dordenia.tool.zip.comp;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

public class OZipToolPane extends OBaseToolPane {
    private ODecompressEditor editor;
 
    public OZipToolPane() {
        editor = new ODecompressEditor();
        setLayout(new BorderLayout());
        showWaitingPane();
    }

    @Override
    public void openTool(String string) {
        if(string == null || string.equals("")){
            logger.error(adapter.getLocalString("FilePath_NULL"));
            return;
        }
        if (editor == null) {
            logger.error(adapter.getLocalString("Tool_Init_Fail"));
            showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
            return;
        }
        // Saved in the inherited field, which the deferred task reads when it runs.
        filePath = string;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    int stateCode = editor.openFile(filePath);
                    if(stateCode == ZipHelper.SUCCESS){
                        showToolPane(editor);
                    }
                    else{
                        showErrorMsgPane(ZipHelper.getMessage(stateCode));
                        logger.error(
                                "OZipToolPane Load Data Failed:"+ZipHelper.getMessage(stateCode));
                    }
                }catch(Exception ex){
                    showErrorMsgPane(ex.getMessage());
                    logger.error("OZipToolPane Load Data Failed:" + ex.getMessage());
                    logger.error(OriLog.logStack(ex));
                }
            }
        });
    }

    @Override
    public void closeTool() {
        editor.closeFile();
        
    }
    
}
