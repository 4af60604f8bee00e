/*
 * Contract for a type that supplies, through serialize(), the object to be written as its JSON
 * form; the method does not use the type parameter E.
 */
package com.calraria.myigreens.json;

public interface JsonEnum<E> {

	Object serialize();

}
