/*
 * Groups a list of products under one calendar label, for example "8月29日".
 */
package com.cysalix.mita.entity;

import java.util.List;

public class ScheduledInfo {

    /**
     * calendar : 8月29日
     */

    public String calendar;
    public List<DigitalCollectionInfo> productList;
}
