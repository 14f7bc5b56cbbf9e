/*
 * Receives the position when a drag starts and when it ends.
 */
package com.lanbetra.gamebooster_plug_in.view.drag;

public interface DragCallback {
    void startDrag(int position);

    void endDrag(int position);
}
