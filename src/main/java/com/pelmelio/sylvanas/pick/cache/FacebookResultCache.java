package com.pelmelio.sylvanas.pick.cache;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The list is a weak reference, so it can disappear once nothing else holds it; callers must
 * expect null. The id is held until it is set again or cleared.
 */
public class FacebookResultCache {
	private static WeakReference<List> weakRefResultList;
	private static Integer weakRefId;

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
	 * Gives -1 when no id was ever set.
	 */
	public static Integer getWeakRefId() {
		Integer id = -1;
		if (weakRefId != null) {
			id = weakRefId;
		}
		return id;
	}

	public static void setWeakRefId(Integer id) {
		FacebookResultCache.weakRefId = id;
	}

	public static void clear() {
		setWeakRefResultList(null);
		setWeakRefId(-1);
		System.gc();
	}
}
