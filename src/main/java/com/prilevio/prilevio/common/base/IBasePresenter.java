/*
 * Presenter contract with a single teardown callback, onDestroyPresenter.
 */
package com.prilevio.prilevio.common.base;

public interface IBasePresenter<T> {
    void onDestroyPresenter();
}
