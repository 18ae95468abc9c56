package com.obvovik.xiaoyulian.model;

import java.util.List;

/**
 * One page of recommended films (filled by JSONHelper).
 */
public class RecommendPage {
	private List<Recommends> items;

	public List<Recommends> getItems() {
		return items;
	}
}
