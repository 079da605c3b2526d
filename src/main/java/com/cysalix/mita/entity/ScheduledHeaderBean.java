/*
 * Carries a single hasScheduled flag, fixed at construction, for a header row.
 */
package com.cysalix.mita.entity;

public class ScheduledHeaderBean {
    public boolean hasScheduled;

    public ScheduledHeaderBean(boolean hasScheduled) {
        this.hasScheduled = hasScheduled;
    }
}
