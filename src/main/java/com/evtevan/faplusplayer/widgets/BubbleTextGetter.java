/*
 * Supplies the text FastScroller's bubble shows for a row position.
 */
package com.evtevan.faplusplayer.widgets;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
