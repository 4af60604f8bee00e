/*
 * Static parsing step for ControlerHolder.handlerParseData. It parses JSON into the given
 * BaseListResult subclass, appends that result's list to out, and throws BadStateCodeException
 * when parsing yields null or isSuccess is false. DataLoadControler treats that exception as a
 * failed response.
 */
package com.calraria.myigreens.manager.loadata;

import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseListResult;

import java.util.List;

public class DataLoadJsonHelper {

	private DataLoadJsonHelper() {
	}

	/**
	 * 解析出<code>BaseListResult </code>对象
	 * @param out 用于填充解析
	 * @param json JSon数据
	 * @param clz 不能是抽象类
	 * @throws DataLoadControler.BadStateCodeException
	 */
	@SuppressWarnings("unchecked")
	public static <T> BaseListResult<T> parse(List<T> out,
            String json,
            Class<? extends BaseListResult> clz
            )
			throws DataLoadControler.BadStateCodeException {

		
		final BaseListResult<T> result = (BaseListResult<T>) Json.parse(json, clz);
		if (result != null && result.isSuccess()) {
			// 成功
			final List<T> datas = result
					.getList();
			// A null or empty list leaves out unchanged, but the successful result is still
			// returned, so callers can read paging data from it.
			if (datas != null && !datas.isEmpty()) {
				out.addAll(datas);
			}
		} else {
			throw new DataLoadControler.BadStateCodeException();
		}
		return result;
	}

}
