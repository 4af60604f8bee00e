/*
 * Adds no fields to BaseResult. It is a separate type and serves as the parent of the login
 * response.
 */
package com.calraria.myigreens.json.common;

import com.calraria.myigreens.json.base.BaseResult;

public class CheckVerifyCodeResult extends BaseResult {

	private static final long serialVersionUID = -5925031989516828601L;
}
