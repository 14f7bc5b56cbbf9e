/*
 * Lets a caller ask an adapter to move an entry between positions.
 */
package com.lanbetra.gamebooster_plug_in.view.drag;

public interface DragAdapterInterface {
    void reOrder(int oldPosition, int newPosition);
}
