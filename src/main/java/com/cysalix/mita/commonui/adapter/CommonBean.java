package com.cysalix.mita.commonui.adapter;

/**
 * Common Model.
 */
public class CommonBean {
}
