/*
 * A calendar label row that shares ScheduledListBase with product items in one list.
 */
package com.cysalix.mita.entity;

public class ScheduledListTitle implements ScheduledListBase {

    public String calendar;

    public ScheduledListTitle(String calendar) {
        this.calendar = calendar;
    }
}
