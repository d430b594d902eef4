// A plain local stand-in for the retired OpenFeint SDK, kept in process memory.
package com.openfeint.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The one store of achievement progress, percent by id, for this process only.
 */
public class AchievementUnlockCache {

	static final Map<String, Float> percents=new HashMap<String, Float>();

	public static boolean isUnlocked(String id) {
		return getPercent(id)>=100;
	}

	public static float getPercent(String id) {
		Float percent=percents.get(id);
		return percent==null ? 0 : percent;
	}

	public static void setPercent(String id, float percent) {
		percents.put(id, percent);
	}
}
