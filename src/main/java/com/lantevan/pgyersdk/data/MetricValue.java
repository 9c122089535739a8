/*
 * A single float, held by EventData.metric.
 */
package com.lantevan.pgyersdk.data;

public class MetricValue {
    public float value;

    public void setValue(float value) {
        this.value = value;
    }
}
