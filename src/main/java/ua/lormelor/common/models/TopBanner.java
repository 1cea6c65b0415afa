/*
 * Extends TopProgram with a type code, an action string and a priority, passing the title,
 * subtitle, description, dates and channel id to the parent constructor.
 */
package ua.lormelor.common.models;

import java.util.Date;

public class TopBanner extends TopProgram {
    private final int type;
    private final String action;
    private final int priority;

    public TopBanner(String title, String subtitle, String description, Date startDate, Date endDate, int channelId, int type, String action, int priority) {
        super(title, subtitle, description, startDate, endDate, channelId);
        this.type = type;
        this.action = action;
        this.priority = priority;
    }

    public String getAction() {
        return action;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }
}
