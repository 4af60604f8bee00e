/*
 * Same data as CommentsMessage; only getType differs, returning TYPE_PARISE.
 */
package com.calraria.myigreens.model.msg;

public class ParisesMessage extends CommentsMessage {
	
	@Override
	public int getType() {
		return TYPE_PARISE;
	}

}
