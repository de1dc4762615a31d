// Stand-in for AlertView's (com.bigkoo.alertview) click listener.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /** o is the AlertView; position is AlertView.CANCELPOSITION for cancel. */
    void onItemClick(Object o, int position);
}
