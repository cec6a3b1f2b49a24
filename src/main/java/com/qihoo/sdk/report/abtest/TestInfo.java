/*
 * Reads name and vars once from the given object and keeps that same object, which toJson and
 * toString expose; a missing name becomes "" and missing vars an empty object.
 */
package com.qihoo.sdk.report.abtest;

import org.json.JSONObject;

/**
 * One A/B test the app is in: {"name": test, "group": group, "vars": {name: value}}.
 */
public class TestInfo {
    public final String name;
    final JSONObject vars;
    private final JSONObject json;

    public TestInfo(JSONObject json) {
        this.json = json;
        this.name = json.optString("name");
        JSONObject v = json.optJSONObject("vars");
        this.vars = v != null ? v : new JSONObject();
    }

    JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
