package com.pelmelio.sylvanas.pick.cache;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Both fields are weak references, so a stored list or id can disappear once nothing else holds
 * it; callers must expect null.
 */
public class FacebookResultCache {
	private static WeakReference<List> weakRefResultList;
	private static WeakReference<Integer> weakRefId;

	/**
	 * Returns null when nothing was set, after clear(), or once the list has been
	 * garbage-collected.
	 */
	public static List getWeakRefResultList() {
		List list = null;
		if (weakRefResultList != null) {
			list = weakRefResultList.get();
		}
		return list;
	}

	public static void setWeakRefResultList(List resultList) {
		if (resultList != null) {
			FacebookResultCache.weakRefResultList = new WeakReference<List>(resultList);
		} else {
			FacebookResultCache.weakRefResultList = null;
		}
	}

	/**
	 * Gives -1 only when no id was ever set; after that it returns whatever the reference still
	 * holds, which can be null.
	 */
	public static Integer getWeakRefId() {
		Integer id = -1;
		if (weakRefId != null) {
			id = weakRefId.get();
		}
		return id;
	}

	public static void setWeakRefId(Integer id) {
		FacebookResultCache.weakRefId = new WeakReference<Integer>(id);
	}

	public static void clear() {
		setWeakRefResultList(null);
		setWeakRefId(-1);
		System.gc();
	}
}
