/*
 * Lists the states of a pull-to-refresh list.
 */
package com.cysalix.mita.commonui;

public enum RefreshState {
    NONE, DISABLE, REFRESHING, SUCCESS, EMPTY, ERROR
}
