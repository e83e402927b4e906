/*
 * Groups permission name strings as compile-time constants in a nested permission class, so other
 * code refers to each permission by field name instead of repeating its text.
 */
package com.torsavio.android.sync.sprimebaclient;

public final class Manifest {
	/**
	 * Each value is matched as an exact string, so editing one changes which permission the code
	 * names.
	 */
	public static final class permission {
		public static final String BA_SYNC_MANAGER = "com.torsavio.android.sync.baclient.permission.BA_SYNC_MANAGER";

		public static final String BIND_SYNC_SERVICE = "com.torsavio.android.sync.permission.BIND_SYNC_SERVICE";
		public static final String EXECUTE_ACTIONS = "com.torsavio.android.sync.permission.EXECUTE_ACTIONS";
		public static final String FULL_PERMISSION = "com.torsavio.android.sync.provider.FULL_PERMISSION";
		public static final String READ_WRITE_PROVIDERS = "com.torsavio.android.sync.permission.READ_WRITE_PROVIDERS";
		public static final String RECEIVE_NOTIFICATIONS = "com.torsavio.android.sync.permission.RECEIVE_NOTIFICATIONS";
	}
}
