/*
 * Turns successive pages into list rows with state owned by the caller: resultList and singleLine
 * persist between calls, so the same two lists must be passed for every page, in page order.
 * resultList is raw and mixes row lists of Items with Album and Topic objects, so readers must
 * check each entry's type.
 */
package com.pelmelio.sylvanas.pick.helper;

import com.pelmelio.sylvanas.item.form.Item;
import com.pelmelio.sylvanas.pick.form.result.FacebookResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 把一页结果排成列表行，追加进 resultList 并返回同一个 resultList：
 * 每行是一个 List<Item>(一行两个)，本页的专辑(Album)和专题(Topic)各占一行，接在本页礼物行之后。
 * singleLine 存放上一页末尾只有一个礼物的那一行的礼物，下一页的第一个礼物补进那一行。
 */
public class PickResultHelper {

	/** orderType: 0 全部(服务器顺序), 1 价格从高到低, 2 价格从低到高；只在本页内排序 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List orderResults(int orderType, FacebookResult result, List<Item> singleLine,
			List resultList) {
		// 在本页列表上排序，沉浸式按同一顺序装入本页
		List<Item> items = result.getData().getItem_list() != null ? result.getData().getItem_list()
				: new ArrayList<Item>();
		// Any other orderType keeps the server's order; sign flips the comparison so 1 sorts
		// descending. The sort is in place on the reply's own item_list, so that list ends up
		// reordered too.
		if (orderType == 1 || orderType == 2) {
			final int sign = orderType == 1 ? -1 : 1;
			Collections.sort(items, new Comparator<Item>() {
				@Override
				public int compare(Item a, Item b) {
					return sign * Double.compare(a.getPrice(), b.getPrice());
				}
			});
		}

		int i = 0;
		// 上一页留下的单个礼物：找到它那一行并补上第二个
		if (singleLine.size() == 1 && items.size() > 0) {
			// If the earlier half row is no longer in resultList, nothing is filled and i stays 0,
			// so the first item starts a new row.
			List<Item> row = findSingleRow(resultList, singleLine.get(0));
			if (row != null) {
				row.add(items.get(0));
				i = 1;
			}
		}
		// Cleared on every call, so a half row is carried only one page forward. With 3 items and
		// no carry, rows become [0,1] and [2], and item 2 is kept here for the next page.
		singleLine.clear();
		for (; i < items.size(); i += 2) {
			// A copy of the sublist, so adding to the row later does not write into items.
			List<Item> row = new ArrayList<Item>(items.subList(i, Math.min(i + 2, items.size())));
			resultList.add(row);
			if (row.size() == 1) {
				singleLine.add(row.get(0));
			}
		}

		if (result.getData().getAlbum_list() != null) {
			resultList.addAll(result.getData().getAlbum_list());
		}
		if (result.getData().getTopic_list() != null) {
			resultList.addAll(result.getData().getTopic_list());
		}
		return resultList;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<Item> findSingleRow(List resultList, Item item) {
		// Searches from the end, since the half row sits before this page's album and topic rows;
		// the match is by identity, so the exact Item object from singleLine must be passed.
		for (int i = resultList.size() - 1; i >= 0; i--) {
			Object row = resultList.get(i);
			if (row instanceof List && ((List) row).size() == 1 && ((List) row).get(0) == item) {
				return (List<Item>) row;
			}
		}
		return null;
	}
}
