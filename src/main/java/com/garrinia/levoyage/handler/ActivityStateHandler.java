/*
 * Handler that runs each message's Runnable only while resumed. Messages that arrive while paused
 * are copied into a buffer, and resume re-sends them in arrival order.
 */
package com.garrinia.levoyage.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

public class ActivityStateHandler extends Handler {
	private boolean paused;
	final Vector<Message> messageQueueBuffer = new Vector<Message>();

	public final synchronized void resume() {
		this.paused = false;
		while (messageQueueBuffer.size() > 0) {
			final Message msg = messageQueueBuffer.elementAt(0);
			messageQueueBuffer.removeElementAt(0);
			sendMessage(msg);
		}
	}

	public final synchronized void pause() {
		this.paused = true;
	}

	@Override
	public final synchronized void handleMessage(Message msg) {
		if (this.paused) {
			// Copied because the original Message may be recycled once handleMessage returns.
			Message msgCopy = new Message();
			msgCopy.copyFrom(msg);
			messageQueueBuffer.add(msgCopy);
		} else {
			processMessage(msg);
		}
	}

	/**
	 * msg.obj must be a Runnable, or the cast throws.
	 */
	protected void processMessage(final Message msg) {
		((Runnable) msg.obj).run();
	}

}
