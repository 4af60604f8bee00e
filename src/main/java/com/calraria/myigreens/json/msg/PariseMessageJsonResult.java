/*
 * Gson target that maps the reply's "praiseList" array to ParisesMessage items. The base list
 * result's getter returns them.
 */
package com.calraria.myigreens.json.msg;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.msg.ParisesMessage;

import java.util.List;

/**
 * 我的点赞的消息
 * 
 * 
 */
public class PariseMessageJsonResult extends BaseListResult<ParisesMessage>{

	private static final long serialVersionUID = 5256711929441921553L;
	
	@SerializedName("praiseList")
	private List<ParisesMessage> data;

	/**
	 * Returns the parsed list, or null when there was no praiseList key.
	 */
	@Override
	public List<ParisesMessage> getList() {
		return data;
	}
	
}
