/*
 * Base for every app event: post hands this instance to the default EventBus for delivery to
 * registered subscribers, while postSticky also keeps it as the latest event of its type for later
 * subscribers.
 */
package com.calraria.myigreens.event;

import org.greenrobot.eventbus.EventBus;

public class BaseEvent implements Event {


    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    @Override
    public void postSticky() {
        EventBus.getDefault().postSticky(this);
    }
}
