/*
 * Adds the annotation texts of an info snippet to the semantic tool's user lexicon, but only texts
 * that are short and non-empty and that the tool does not already know.
 */
package com.dordenia.app.explorer.util;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.util.List;

/**
 * 资源管理器业务工具
 */
public class ExplorerBusUtil
{
    /**
     * 将批注添加到语义用户词表
     */
    public static void addAnnoToUserLexicon(InfoSnippet info)
    {
        if (info == null)
        {
            return;
        }
        
        List<Annotation> annotations = info.getAnnotations();
        if (annotations == null || annotations.isEmpty())
        {
            return;
        }
        
        for (int i = 0; i < annotations.size(); i++)
        {
            Annotation anno = annotations.get(i);
            
            String val = anno.getText();
            // Skips texts that are null, empty or longer than 20 characters, so a text of exactly
            // 20 characters is still added.
            if (val == null || val.isEmpty() || val.length() > 20)
            {
                continue;
            }
            
            // 判断是否存在
            boolean existed = SemanticTool.getInstance().WordExists(val);
            if (!existed)
            {
                // The second argument comes from the annotation's name object, so anno.getName()
                // must be non-null for every text that reaches this line.
                SemanticTool.getInstance().AddUserAnno(val, anno.getName().getName());
            }
        }
    }
    
}
