package com.cysalix.mita.commonui.adapter;

/**
 * State of the load-more row at the end of a list.
 */
public class LoadMoreBean {

    public enum State {
        NONE, LOADING, LOADED_ERROR, NO_MORE
    }

    private State state = State.NONE;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
