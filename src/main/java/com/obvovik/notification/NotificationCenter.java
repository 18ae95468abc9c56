package com.obvovik.notification;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process notifications. An observer registers a notification name with the name of one of its
 * public methods taking an Object; sendNotification calls that method with the notification's
 * object, on the main thread, in the order of registration.
 */
public class NotificationCenter {
	private static final class Entry {
		final Object observer;
		final String name;
		final String method;

		Entry(Object observer, String name, String method) {
			this.observer = observer;
			this.name = name;
			this.method = method;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public synchronized void addObserver(Object observer, String name, String method) {
		entries.add(new Entry(observer, name, method));
	}

	public void removeObserver(Object observer) {
		removeObserver(observer, null);
	}

	/**
	 * A null name removes the observer from every name.
	 */
	public synchronized void removeObserver(Object observer, String name) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.get(i);
			if (e.observer == observer && (name == null || name.equals(e.name))) {
				entries.remove(i);
			}
		}
	}

	/**
	 * On the main thread the observers are called before this returns; from another thread the
	 * delivery is posted to the main thread.
	 */
	public void sendNotification(final String name, final Object object) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					sendNotification(name, object);
				}
			});
			return;
		}
		List<Entry> targets = new ArrayList<Entry>();
		synchronized (this) {
			for (Entry e : entries) {
				if (e.name.equals(name)) {
					targets.add(e);
				}
			}
		}
		for (Entry e : targets) {
			// An observer removed by an earlier callback of this round is skipped.
			synchronized (this) {
				if (!entries.contains(e)) {
					continue;
				}
			}
			try {
				e.observer.getClass().getMethod(e.method, Object.class).invoke(e.observer, object);
			} catch (NoSuchMethodException ex) {
				Log.w("NotificationCenter", e.observer.getClass().getName() + " has no " + e.method + "(Object)");
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	}
}
