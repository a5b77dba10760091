/*
 * Lets an adapter hand row taps back to its owner, which acts on the position alone.
 */
package com.zendarel.utility;

/**
 * Tap on a RecyclerView row, by adapter position.
 */
public interface OnRecyclerItemClick {
    void onItemClick(int position);
}
