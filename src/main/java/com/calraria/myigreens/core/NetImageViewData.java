/*
 * Declares one method that returns an image URL string.
 */
package com.calraria.myigreens.core;

public interface NetImageViewData 
{
	public String getImageUrl();
}
