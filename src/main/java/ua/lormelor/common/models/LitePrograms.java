/*
 * Pairs a ttl Date with a map from Integer keys to lists of Program, storing and returning both
 * exactly as given.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class LitePrograms {
    private final Date ttl;
    private final Map<Integer, ArrayList<Program>> data;

    public LitePrograms(Date ttl, Map<Integer, ArrayList<Program>> data) {
        this.ttl = ttl;
        this.data = data;
    }

    public Map<Integer, ArrayList<Program>> getData() {
        return data;
    }

    public Date getTtl() {
        return ttl;
    }
}
