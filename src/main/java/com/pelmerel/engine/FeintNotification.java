/*
 * Notification delegate that keeps achievement notifications hidden until the achievement reaches
 * 100 percent. All other categories are allowed, and the display callbacks do nothing.
 */
package com.pelmerel.engine;

import com.openfeint.api.Notification;
import com.openfeint.api.resource.Achievement;

public class FeintNotification extends Notification.Delegate {

	// suppress achievement notifications until the achievement is fully complete
	@Override
	public boolean canShowNotification(Notification notification) {
		boolean result=true;
		if (notification.getCategory()==Notification.Category.Achievement) {
			// If the user data has no "achievement" entry, reading percentComplete throws
			// NullPointerException.
			Achievement myAchievement = (Achievement) notification.getUserData().get("achievement");
			if (myAchievement.percentComplete < 100) {
				result=false;
			}
		}
		return result;
	}
	
	@Override
	public void displayNotification(Notification notification) {
		
	}
	
	@Override
	public void notificationWillShow(Notification notification) {
	}
	
}
