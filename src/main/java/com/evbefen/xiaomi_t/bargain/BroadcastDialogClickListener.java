/*
 * Click handler that keeps a fragment reference and, on any click, asks that fragment to show its
 * broadcast dialog.
 */
package com.evbefen.xiaomi_t.bargain;

import android.view.View;

class BroadcastDialogClickListener implements View.OnClickListener {
    BroadcastDialogClickListener(SellListActivity.SellListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showBroadcastDialog();
    }

    final SellListActivity.SellListFragment fragment;
}
