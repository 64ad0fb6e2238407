/*
 * Reads the value through the Cardinality and checks it with the matcher only when it is a String;
 * any other value, including null, fails.
 */
package com.dordenia.sysplat.common.tool.validation;

/**
 * 默认的校验器.
 * <p/>
 * 简单处理，校验数基数和校验正则表达式.
 */
public class DefaultValidator extends Validator
{
    public DefaultValidator(Cardinality carinality, Matcher matcher, Reporter reporter)
    {
        super(carinality, matcher, reporter);
    }

    @Override
    public Boolean execute()
    {
        Object val = carinality.getValue();

        if (val instanceof String)
        {
        	Boolean flag = matcher.matches(val);
            // The reporter is called after every String match, passing or failing.
            reporter.invalidate(carinality, matcher.getErrorMsg());
            return flag;
        }
        return false;
    }
}
