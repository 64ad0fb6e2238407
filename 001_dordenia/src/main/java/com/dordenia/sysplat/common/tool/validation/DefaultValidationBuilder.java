/*
 * Collects validators under unique keys and runs them, counting failures. that builds a
 * DefaultValidator, stores it under its key and records that key in a two-level index from
 * instance to method string for getKey. Each validate variant resets the count first, so
 * getInvlidateNum reflects only the latest run.
 */
package com.dordenia.sysplat.common.tool.validation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 默认的校验器构建器.
 * <p/>
 * 简单处理，校验数基数和校验正则表达式.
 */
public class DefaultValidationBuilder implements Validation
{
    /**
     * The key repeats for the same instance text, method string and matcher name, so registering
     * that combination again replaces the earlier validator.
     */
    Map<String, Validator> validators = new HashMap<String, Validator>();
    /**
     * Instances are looked up by equals and hashCode; a later registration for the same instance
     * and method string overwrites the stored key.
     */
    Map<Object, Map<String, String>> index = new HashMap<Object, Map<String, String>>();
    int invalidateNum;

    public String that(Cardinality carinality, Matcher matcher, Reporter reporter)
    {
        Validator validator = new DefaultValidator(carinality, matcher, reporter);
        validators.put(validator.getUniKey(), validator);
        putIndex(carinality, validator.getUniKey());
        return validator.getUniKey();
    }

    public String getKey(Object instance, String smethod)
    {
        if (index.containsKey(instance) && index.get(instance).containsKey(smethod))
        {
            return index.get(instance).get(smethod);
        }
        return null;
    }

    protected void putIndex(Cardinality cari, String key)
    {
        if (index.containsKey(cari.instance))
        {
            index.get(cari.instance).put(cari.smethod, key);
        } else
        {
            Map<String, String> subindex = new HashMap<String, String>();
            subindex.put(cari.smethod, key);
            index.put(cari.instance, subindex);
        }

    }

    public void validate()
    {
        invalidateNum = 0;
        Iterator<Validator> iter = validators.values().iterator();
        while (iter.hasNext())
        {
            Validator validator = iter.next();
            if (!validator.execute())
            {
                invalidateNum++;
            }
        }
    }

    public void validate(Boolean firstbreak)
    {
        invalidateNum = 0;
        // HashMap iteration order is unspecified, so with firstbreak true, which validators run
        // before the first failure stops the loop is not fixed.
        Iterator<Validator> iter = validators.values().iterator();
        while (iter.hasNext())
        {
            Validator validator = iter.next();
            if (!validator.execute())
            {
                invalidateNum++;
                if (firstbreak)
                {
                    return;
                }

            }
        }
    }

    public void validate(String key)
    {
        invalidateNum = 0;
        // An unknown key runs nothing and leaves the count at zero.
        if (validators.containsKey(key))
        {
            Validator validator = validators.get(key);
            if (!validator.execute())
            {
                invalidateNum++;
            }
        }
    }

    public int getInvlidateNum()
    {
        return invalidateNum;
    }
}
