/*
 * Callback that receives the clicked view and an item position.
 */
package com.talnemex.travel.client.qidongframgent;

import android.view.View;

public interface TopOnClick {
    void onTopItemClick(View v, int position);
}
