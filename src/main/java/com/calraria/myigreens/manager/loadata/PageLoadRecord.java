/*
 * Tracks page numbers for page-based loading. getPageByRequestType gives the page to request: the
 * first page for refresh, current plus one for load-more. onLoadFinish resets or advances the
 * counter after a successful BaseListResult. A null or failed result changes nothing, so a retried
 * load-more asks for the same page again.
 */
package com.calraria.myigreens.manager.loadata;

import com.calraria.myigreens.json.base.BaseListResult;

/**
 * 标准分页加载请求的记录
 */
public class PageLoadRecord {

	public static final int FIRST_PAGE = 1;

	private int currentPage = FIRST_PAGE;
	private int totalPage;
	private BaseListResult pageResult;

	public PageLoadRecord() {
	}

	/**
	 * @return 返回新的页码
	 */
	@SuppressWarnings("unchecked")
	public int onLoadFinish(BaseListResult result, DataLoadControler.RequestType type) {
		// Example: currentPage is 2 and a load-more fails, so it returns 2 and the next request
		// asks again for page 3.
		if (result == null || !result.isSuccess()) {
			return currentPage;
		}
		switch (type) {
		case request_refresh:
			Integer tc = result.getTotalPage();
			// totalPage is -1 when the result has no count, and also after clear. Before the first
			// refresh it is 0.
			totalPage = tc == null ? -1 : tc.intValue();
			currentPage = FIRST_PAGE;
			break;
		case request_loadmore:
			// Example: currentPage 2 and a load-more succeeds, so it becomes 3, and the next
			// load-more requests page 4.
			++currentPage;
			break;
		}
		return currentPage;
	}

	public int getPageByRequestType(DataLoadControler.RequestType type) {
		int p = FIRST_PAGE;
		switch (type) {
		case request_loadmore:
			p = currentPage + 1;
			break;
		}
		return p;
	}

	/**
	 * 当前第几页
	 */
	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 一共有多少页
	 */
	public int getTotalPageCount() {
		return totalPage;
	}

	/**
	 * Resets to the first page; the next load-more asks for page 2.
	 */
	public void clear() {
		this.pageResult = null;
		this.currentPage = FIRST_PAGE;
		this.totalPage = -1;
	}
}
