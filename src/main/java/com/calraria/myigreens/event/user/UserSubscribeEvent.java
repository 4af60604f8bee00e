/*
 * Event with a public constructor carrying a user id and whether that user is now subscribed.
 * Callers construct it and post it themselves.
 */
package com.calraria.myigreens.event.user;

import com.calraria.myigreens.event.BaseEvent;

public class UserSubscribeEvent extends BaseEvent {

    public final long userId;
    public final boolean subscribed;

    public UserSubscribeEvent(long userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }
}
