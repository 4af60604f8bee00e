/*
 * Contract for events that can post themselves, either normally or as sticky.
 */
package com.calraria.myigreens.event;

public interface Event {

    void post();

    void postSticky();
}
