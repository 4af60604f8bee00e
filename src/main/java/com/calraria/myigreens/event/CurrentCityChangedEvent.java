/*
 * Event that announces a change of the current city, built and posted in one step through the
 * static post method.
 */
package com.calraria.myigreens.event;

public class CurrentCityChangedEvent extends BaseEvent {

    String cityName;

    private  CurrentCityChangedEvent(String cityName){
        this.cityName=cityName;
    }

    /**
     * The constructor is private, so this method is the only way to create the event, and each
     * call posts it at once.
     */
    public static void post(String cityName){
        CurrentCityChangedEvent event =new CurrentCityChangedEvent(cityName);
        event.post();
    }
}
