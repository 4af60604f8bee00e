/*
 * Common type for inbox items: each implementing class here returns one fixed TYPE constant from
 * getType and compares readType with READ_STATUS_READED (1) in isReaded.
 */
package com.calraria.myigreens.model.msg;

public interface UserMessage {
	
	public final static int TYPE_LOCAL_MESSAGE = -10000;
	
	public final static int TYPE_COMMENTS = 1;
	public final static int TYPE_PARISE = 2;
	public final static int TYPE_SUBSCRIBE = 3;
	public final static int TYPE_SYSTEM = 4;
	public final static int TYPE_CUSTOMER_SERVICE_SUMMARY = 5;
	public final static int TYPE_CHAT_MESSAGE = 6;
	
	public final static int READ_STATUS_UNREAD = 0;
	public final static int READ_STATUS_READED = 1;
	
	public int getType();
	public boolean isReaded();

}
