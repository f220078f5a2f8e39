// Stand-in for the ConvenientBanner library (not served): builds and fills one banner page.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
