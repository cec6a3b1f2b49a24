// Stand-in for the alliance SDK's data model built from the alliance server's "data" object.
package com.qihu.alliance;

import org.json.JSONObject;

public class AllianceData {
    private final JSONObject data;

    public AllianceData(JSONObject data) {
        this.data = data;
    }
}
