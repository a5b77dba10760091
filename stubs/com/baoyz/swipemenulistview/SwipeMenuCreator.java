// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (swipe-menu list library, not served):
// only the members the project calls.
package com.baoyz.swipemenulistview;

/** Fills the menu that a list row shows when it is swiped to the left. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
