/*
 * Keeps one binding to BASyncManagerService per helper and hands callers the manager it yields.
 * The connection callback stores the manager and wakes any waiting caller under a shared lock.
 * getBASyncManager rebinds when needed, then either returns at once or waits up to a deadline, and
 * throws BAException if there is still no manager. unbindBASyncManager drops both the binding and
 * the manager.
 */
package com.torsavio.android.sync.baclient.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.torsavio.android.sync.baclient.BAConstants;
import com.torsavio.android.sync.baclient.BAException;
import com.torsavio.android.sync.sprimebaclient.R;

/**
 * Binds BASyncManagerService for one screen and hands out its BASyncManager. Off the main thread
 * a caller waits for the binding at most BAConstants.MAX_WAIT_FOR_SERVICE; on the main thread it
 * never waits.
 */
public class BASyncManagerClientHelper {

	private final Context context;
	/**
	 * Guards manager and bound, and is the monitor that waiting callers sleep on.
	 */
	private final Object lock = new Object();
	private BASyncManager manager;
	/**
	 * True only after bindService accepted the request, so a refused bind is tried again on the
	 * next getBASyncManager.
	 */
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (lock) {
				if (service instanceof BASyncManagerService.BASyncManagerLocalBinder) {
					manager = ((BASyncManagerService.BASyncManagerLocalBinder) service).getService();
				}
				// Waiters are woken even when the binder is of another type. They then keep
				// waiting until the deadline and fail.
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (lock) {
				// After a disconnect, callers find no manager until the system reconnects the
				// still-held binding.
				manager = null;
			}
		}
	};

	/** Starts binding at once, so that the manager is there when a screen's first action asks for it. */
	public BASyncManagerClientHelper(Context context) {
		this.context = context;
		bind();
	}

	private void bind() {
		if (!bound) {
			bound = context.bindService(new Intent(context, BASyncManagerService.class), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public BASyncManager getBASyncManager() throws BAException {
		return getBASyncManager(true);
	}

	/**
	 * Returns the bound manager, binding first when needed; waits for the binding only when wait
	 * is true and the caller is not the main thread.
	 */
	public BASyncManager getBASyncManager(boolean wait) throws BAException {
		synchronized (lock) {
			bind();
			long deadline = System.currentTimeMillis() + BAConstants.MAX_WAIT_FOR_SERVICE;
			// Connection callbacks arrive on the main thread, so waiting there would block the
			// very callback being waited for.
			boolean mayWait = wait && Looper.myLooper() != Looper.getMainLooper();
			while (manager == null && mayWait && System.currentTimeMillis() < deadline) {
				try {
					// The loop condition keeps this timeout positive; wait(0) would mean waiting
					// without limit.
					lock.wait(deadline - System.currentTimeMillis());
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the null check below then throws.
					break;
				}
			}
			if (manager == null) {
				throw new BAException(context.getString(R.string.EMSG_REMOTE_CONNECTION_FAILURE));
			}
			return manager;
		}
	}

	public void unbindBASyncManager() {
		synchronized (lock) {
			if (bound) {
				context.unbindService(connection);
				bound = false;
				// Cleared together with the binding, so a later call starts a fresh bind instead
				// of returning a stale manager.
				manager = null;
			}
		}
	}
}
