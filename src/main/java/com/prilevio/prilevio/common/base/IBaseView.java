/*
 * View contract: it accepts a presenter of type T and supplies a Context.
 */
package com.prilevio.prilevio.common.base;

import android.content.Context;

public interface IBaseView<T> {
    void setPresenter(T presenter);

    Context getContext();
}
