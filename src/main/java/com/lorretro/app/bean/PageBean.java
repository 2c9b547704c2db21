/*
 * Tracks the page number and page size for list requests; page starts at 1 and size at 10.
 */
package com.lorretro.app.bean;

/**
 * 
 *	数据请求分页，例如：listview
 */
public class PageBean {

	/** 请求第几页 */
	public int page = 1;
	/** 请求数据条数 */
	public int size = 10;

	/** 设置下一页 */
	public void setNextPage() {
		// No upper bound: the page keeps growing for as many calls as are made.
		page++;
	}

	/** 设置上一页 */
	public void setBeforPage() {
		// Floor at 1, so calling this on page 1 leaves it at 1.
		if (page > 1) {
			page--;
		}
	}
	
	/** 恢复 */
	public void restorePage() {
		this.page = 1;
	}
}
