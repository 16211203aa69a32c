// Stand-in for the image preview library's OnOriginProgressListener: told how far an image has loaded.
package cc.shinichi.library.view.listener;

import android.view.View;

public interface OnOriginProgressListener {

    /** progress is 0..100; view is the progress view of the page. */
    void progress(View parentView, int progress);

    void finish(View parentView);
}
