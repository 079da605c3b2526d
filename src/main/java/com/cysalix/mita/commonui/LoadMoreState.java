/*
 * Lists the states a load-more footer can be in.
 */
package com.cysalix.mita.commonui;

public enum LoadMoreState {
    NONE, LOADING, NO_MORE, FINISH, LOAD_ERROR, DISABLE
}
