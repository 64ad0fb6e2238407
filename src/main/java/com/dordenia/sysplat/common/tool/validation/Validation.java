/*
 * Registers checks under returned keys, then runs them and reports how many failed.
 */
package com.dordenia.sysplat.common.tool.validation;

/**
 * 校验接口：对象和规则分离.
 */
public interface Validation
{
    String that(Cardinality carinality, Matcher matcher, Reporter reporter);

    void validate();

    void validate(Boolean firstbreak);

    void validate(String key);

    int getInvlidateNum();
}
