/*
 * Event with no payload, posted through postEvent to signal that user messages were read.
 */
package com.calraria.myigreens.event.user;

import com.calraria.myigreens.event.BaseEvent;

public class UserMessageReadEvent extends BaseEvent {

    public static void postEvent() {
        UserMessageReadEvent event = new UserMessageReadEvent();
        event.post();
    }

}
