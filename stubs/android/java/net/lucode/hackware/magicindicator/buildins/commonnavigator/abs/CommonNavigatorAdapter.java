// Stand-in for the MagicIndicator library's CommonNavigatorAdapter: gives a CommonNavigator its titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    /** Must return a View that implements IPagerTitleView. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The navigator never asks for it; it stays because the app's adapter overrides it. */
    public abstract IPagerIndicator getIndicator(Context context);

    /** Makes the navigator build its titles again. */
    public final void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
