// A plain local stand-in for the retired OpenFeint SDK, kept in process memory.
package com.openfeint.api.resource;

import com.openfeint.api.Notification;
import com.openfeint.internal.AchievementUnlockCache;

import java.util.HashMap;
import java.util.Map;

/**
 * One achievement by id. Its progress lives in AchievementUnlockCache; 100 percent is unlocked.
 */
public class Achievement {

	public static abstract class CB {
		public abstract void onSuccess();
	}

	public static abstract class LoadCB extends CB {
	}

	String id;
	public boolean isUnlocked;
	public float percentComplete;

	public Achievement(String aId) {
		id=aId;
	}

	public void load(LoadCB cb) {
		percentComplete=AchievementUnlockCache.getPercent(id);
		isUnlocked=AchievementUnlockCache.isUnlocked(id);
		cb.onSuccess();
	}

	public void unlock(CB cb) {
		updateProgression(100, cb);
	}

	public void updateProgression(float percent, CB cb) {
		AchievementUnlockCache.setPercent(id, percent);
		percentComplete=percent;
		isUnlocked=AchievementUnlockCache.isUnlocked(id);

		Map<String, Object> userData=new HashMap<String, Object>();
		userData.put("achievement", this);
		Notification.post(new Notification(Notification.Category.Achievement, userData));

		if (cb!=null) {
			cb.onSuccess();
		}
	}
}
