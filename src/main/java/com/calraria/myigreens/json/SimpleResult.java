package com.calraria.myigreens.json;

import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;

/**
 * 返回数据对象为 BaseResult 类型的请求实现
 */
public abstract class SimpleResult extends ResultCallback<BaseResult> {
}
