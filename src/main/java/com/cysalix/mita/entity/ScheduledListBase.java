package com.cysalix.mita.entity;

/**
 * 用来区分列表是标题栏还是列表项
 */
public interface ScheduledListBase {
}
