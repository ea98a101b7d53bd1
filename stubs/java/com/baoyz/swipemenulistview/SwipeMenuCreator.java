// Stand-in for the swipe-menu list library's SwipeMenuCreator (com.baoyz.swipemenulistview),
// written for this project: only what the app calls.
package com.baoyz.swipemenulistview;

/** Fills the menu of each list row (called once for every row view the list makes). */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
