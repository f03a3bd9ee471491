package com.oblerel.stucloud.presenters;

/**
 * Contract with one teardown method, onDestory, that presenters implement.
 */
public interface Presenter {

    void onDestory();
}
