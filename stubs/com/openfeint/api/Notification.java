// A plain local stand-in for the retired OpenFeint SDK, kept in process memory.
package com.openfeint.api;

import java.util.Map;

/**
 * A message offered to the registered delegate, which decides whether it shows.
 */
public class Notification {

	public enum Category {
		Achievement
	}

	public static abstract class Delegate {
		public abstract boolean canShowNotification(Notification notification);
		public abstract void displayNotification(Notification notification);
		public abstract void notificationWillShow(Notification notification);
	}

	static Delegate delegate;

	Category category;
	Map<String, Object> userData;

	public Notification(Category aCategory, Map<String, Object> aUserData) {
		category=aCategory;
		userData=aUserData;
	}

	public Category getCategory() {
		return category;
	}

	public Map<String, Object> getUserData() {
		return userData;
	}

	public static void setDelegate(Delegate aDelegate) {
		delegate=aDelegate;
	}

	// without a registered delegate nothing shows
	public static void post(Notification notification) {
		if (delegate!=null && delegate.canShowNotification(notification)) {
			delegate.notificationWillShow(notification);
			delegate.displayNotification(notification);
		}
	}
}
