/*
 * Holds the name of one rule, read from a JSON object through the factory method below.
 */
package com.dordenia.app.explorer.percept.importcontact.comp.model;

import com.dordenia.platform.json.JSONObject;

/**
 * One rule of email_contact_csvimp_rule.json, known by its name ("rulename").
 */
public class EmailCsvMatchRule {
    /**
     * ruleName has no setter, so an instance created with new instead of the factory keeps it
     * null.
     */
    private String ruleName;

    public static EmailCsvMatchRule toEmailCsvMatchRule(JSONObject json) {
        EmailCsvMatchRule rule = new EmailCsvMatchRule();
        rule.ruleName = json.optString("rulename");
        return rule;
    }

    public String getRuleName() {
        return ruleName;
    }
}
