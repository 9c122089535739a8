/*
 * An event's type and its metric, carried in ErrorReport.event.
 */
package com.lantevan.pgyersdk.data;

public class EventData {
    public int type;
    public MetricValue metric;

    public void setType(int type) {
        this.type = type;
    }

    public void setMetric(MetricValue metric) {
        this.metric = metric;
    }
}
