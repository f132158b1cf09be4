/*
 * Callback that fills a SwipeMenu passed in to create.
 */
package com.valmefen.moodo.widget.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
