/*
 * Holds one page of UserTransfer items together with paging counts and previous and next flags.
 */
package com.obvovik.xiaoyulian.model;

import java.util.List;

public class UserTransferPager {
	/**
	 * The four counts and two flags are stored exactly as set. Nothing here computes TotalPages
	 * from TotalItems and ItemsPerPage, or checks CurrentPage against them.
	 */
	private long ItemsPerPage;

	private long TotalItems;

	private long TotalPages;

	private long CurrentPage;

	private List<UserTransfer> Items;

	private boolean HasPrev;

	/**
	 * The boolean getters follow the is-prefix pattern, which gives isHasPrev and isHasNext.
	 */
	private boolean HasNext;

	public long getItemsPerPage() {
		return ItemsPerPage;
	}

	public void setItemsPerPage(long itemsPerPage) {
		ItemsPerPage = itemsPerPage;
	}

	public long getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(long totalItems) {
		TotalItems = totalItems;
	}

	public long getTotalPages() {
		return TotalPages;
	}

	public void setTotalPages(long totalPages) {
		TotalPages = totalPages;
	}

	public long getCurrentPage() {
		return CurrentPage;
	}

	public void setCurrentPage(long currentPage) {
		CurrentPage = currentPage;
	}

	public List<UserTransfer> getItems() {
		return Items;
	}

	public void setItems(List<UserTransfer> items) {
		Items = items;
	}

	public boolean isHasPrev() {
		return HasPrev;
	}

	public void setHasPrev(boolean hasPrev) {
		HasPrev = hasPrev;
	}

	public boolean isHasNext() {
		return HasNext;
	}

	public void setHasNext(boolean hasNext) {
		HasNext = hasNext;
	}
}
