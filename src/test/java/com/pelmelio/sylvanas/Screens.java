/*
 * Drives activities with its own stack of ActivityController objects kept in step with
 * requestCodes, one entry per activity, so index i in both lists always names the same screen.
 * Time moves only through step: it sleeps briefly for background threads, advances the main looper
 * by the step, then follows, launching whatever the top activity started and closing finished ones
 * until nothing changes. waitFor, waitUntil and settle are loops over step; the two waits give up
 * after 300 steps of 50 ms, about 15 seconds of looper time.
 */
package com.pelmelio.sylvanas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's activities the way the system would: starts what they start (for a result too),
 * brings an existing one forward for CLEAR_TOP / SINGLE_TOP, drops finished ones and hands their
 * result back, and idles the main looper while AsyncTasks answer.
 */
public class Screens {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Intents for other apps (installer, dialer, share, mail): recorded, not run. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public Activity start(Intent intent) {
		// -1 as the request code marks a plain start, so closing this screen never delivers a
		// result.
		launch(intent, -1);
		// Three seconds of settling lets the first screen run its startup work before it is
		// returned.
		settle(3000);
		return top();
	}

	public Activity top() {
		// Returns null when the stack is empty, as after every activity has finished.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> type) {
		// Searches from the top, so with several of one type the most recent wins.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (type.isInstance(stack.get(i).get())) {
				return (T) stack.get(i).get();
			}
		}
		return null;
	}

	/** Makes the top activity again, as turning the device does; gives the new one. */
	public Activity recreate() {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		// recreate replaces the activity inside the same controller, so the stack entry and its
		// request code stay in place.
		top.recreate();
		settle(300);
		return top.get();
	}

	/** Idles the app until the top activity is of this type, or fails after a while. */
	public <T extends Activity> T waitFor(Class<T> type) {
		for (int i = 0; i < 300 && !type.isInstance(top()); i++) {
			step(50);
		}
		if (!type.isInstance(top())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + describe());
		}
		// A screen counts as shown once what it asked for has answered, as a person waits for it.
		for (int i = 0; i < 60 && busy(); i++) {
			step(50);
		}
		return type.cast(top());
	}

	private static boolean busy() {
		// Casts AsyncTask's executor to ThreadPoolExecutor; busy means a task is running or
		// queued, or the main looper still has work due.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Idles the app until the check holds, or fails after a while. */
	public void waitUntil(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 300 && !check.call(); i++) {
			step(50);
		}
		// Checked once more after the loop, so a condition that became true on the final step
		// still passes.
		if (!check.call()) {
			throw new AssertionError("never happened: " + what + "; the screen is " + describe());
		}
	}

	/** Lets the app run for about this long (clock time and background work). */
	public void settle(long millis) {
		// Rounds up to whole 50 ms steps: settle(120) runs steps at t 0, 50 and 100, 150 ms in
		// all.
		for (long t = 0; t < millis; t += 50) {
			step(50);
		}
	}

	private void step(long millis) {
		try {
			// The real 5 ms sleep lets worker threads run, since idling the looper only runs the
			// main thread's work.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Following after each step handles activities started or finished in that time before the
		// next check.
		follow();
	}

	private void follow() {
		// Repeats until a pass changes nothing, since launching or closing one screen can start or
		// finish another.
		for (boolean changed = true; changed; ) {
			changed = false;
			Activity top = top();
			// Taking the next started intent consumes it, so each start is launched once.
			ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				launch(next.intent, next.requestCode);
				changed = true;
			}
			// Walks from the top down, so removing index i does not shift entries not yet checked.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					close(i);
					changed = true;
				}
			}
		}
	}

	private void launch(Intent intent, int requestCode) {
		// An intent without a component is recorded in outside rather than run.
		if (intent.getComponent() == null) {
			outside.add(intent);
			return;
		}
		String name = intent.getComponent().getClassName();
		for (int i = stack.size() - 1; i >= 0; i--) {
			// Either flag alone makes any instance of the same class in the stack, searched from
			// the top, be reused instead of a new one built.
			boolean flagged = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
			if (flagged && stack.get(i).get().getClass().getName().equals(name)) {
				// Screens above the reused one are finished and closed from the top down, each
				// handing its result back as close does.
				while (stack.size() - 1 > i) {
					stack.get(stack.size() - 1).get().finish();
					close(stack.size() - 1);
				}
				stack.get(i).newIntent(intent);
				return;
			}
		}
		try {
			if (!stack.isEmpty()) {
				// The previous top is paused and stays in the stack; close resumes it when the new
				// one goes.
				stack.get(stack.size() - 1).pause();
			}
			Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
			// setup runs create, start, postCreate, resume and visible, so the new screen is fully
			// shown before control returns.
			stack.add(Robolectric.buildActivity(type, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void close(int i) {
		ActivityController<? extends Activity> done = stack.remove(i);
		// Removed at the same index as the controller, keeping both lists aligned.
		int requestCode = requestCodes.remove(i);
		Activity a = done.get();
		// A screen that was already destroyed is not taken through the lifecycle again.
		if (!a.isDestroyed()) {
			done.pause().stop().destroy();
		}
		// Only when the closed screen was the top is the one below resumed; closing a lower entry
		// touches nothing else.
		if (i > 0 && i == stack.size()) {
			Activity below = stack.get(i - 1).get();
			// A result goes back only for starts made with a request code of zero or more.
			if (requestCode >= 0) {
				shadowOf(below).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			stack.get(i - 1).resume();
		}
	}

	/** The top activity's name and the texts it shows, with a dialog's on top. */
	public String describe() {
		StringBuilder sb = new StringBuilder(top() == null ? "(none)" : top().getClass().getSimpleName());
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb);
		}
		// Only the latest dialog created is reported, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("\n  [dialog]");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden view and all its children are skipped, so only visible text is listed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
