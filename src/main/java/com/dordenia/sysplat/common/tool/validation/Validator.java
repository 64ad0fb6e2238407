/*
 * Base for checks that hold a value source, a matcher and a reporter; subclasses decide in execute
 * how these combine.
 */
package com.dordenia.sysplat.common.tool.validation;

/**
 * 校验器.
 * <p/>
 * 1.基数获取. 2.规则获取. 3.设置校验结果.
 */
public abstract class Validator
{
    Cardinality carinality;
    Matcher matcher;
    Reporter reporter;

    abstract public Boolean execute();

    Validator(Cardinality carinality, Matcher matcher, Reporter reporter)
    {
        this.carinality = carinality;
        this.matcher = matcher;
        this.reporter = reporter;
    }

    public String getUniKey()
    {
        // The key joins the Cardinality name and matcher name with '_', for example
        // "obj.getCode_required".
        return String.format("%s_%s", carinality.getName(), matcher.getName());
    }


}
