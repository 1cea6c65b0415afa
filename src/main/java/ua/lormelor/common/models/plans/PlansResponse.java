/*
 * Wraps the plan list that the JSON carries under "data"; the getter returns that same list.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class PlansResponse {
    @SerializedName("data")
    private final ArrayList<Plan> plans;

    public PlansResponse(ArrayList<Plan> plans) {
        this.plans = plans;
    }

    public ArrayList<Plan> getPlans() {
        return plans;
    }
}
