package com.lanbetra.gamebooster_plug_in;

import android.app.Notification;

/**
 * The title of one of a notification's actions.
 */
public class Action {
    public final CharSequence title;

    private Action(CharSequence title) {
        this.title = title;
    }

    /**
     * The notification's actions, or null when it has none.
     */
    public static Action[] makeFor(Notification notification) {
        if (notification.actions == null || notification.actions.length == 0) {
            return null;
        }
        Action[] actions = new Action[notification.actions.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new Action(notification.actions[i].title);
        }
        return actions;
    }
}
