/*
 * Gives private SharedPreferences by name and runs Runnable tasks, built reflectively from a
 * class, on one process-wide worker thread. Tasks run in submission order, one at a time, off the
 * caller's thread.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorvofen.core.PwLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers of the core library: its preferences and its core service, a single background worker
 * thread that runs the tasks handed to it one after another.
 */
public final class Utils {

	private static final String TAG = Utils.class.getSimpleName();
	private static final ExecutorService CORE_SERVICE = Executors.newSingleThreadExecutor();

	private Utils() {
	}

	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Builds the task with its (Context, Bundle) constructor and runs it on the core service.
	 */
	public static void executeRunnableInCoreService(Context context, Class<? extends Runnable> taskClass, Bundle args) {
		final Runnable task;
		try {
			// Needs a public constructor taking exactly (Context, Bundle), as VenueGuidTask has;
			// args is passed as is, even when null.
			task = taskClass.getConstructor(Context.class, Bundle.class).newInstance(context, args);
		} catch (ReflectiveOperationException e) {
			PwLog.e(TAG, "cannot create " + taskClass.getName() + ": " + e);
			return;
		}
		CORE_SERVICE.execute(task);
	}
}
