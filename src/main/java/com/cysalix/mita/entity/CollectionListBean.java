/*
 * One page of collection items, plus the total count the server reports.
 */
package com.cysalix.mita.entity;

import java.util.List;

public class CollectionListBean {

    public List<CollectionInfo> list;
    /**
     * total : 8
     */

    public int total;
}
