// Stand-in for the Tencent XG push SDK, which no registry serves: there is no push service here, so a
// registration is answered at once with a device token made on this device.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
	/**
	 * Runs the callback on the caller's thread before returning; XG's registerPush answers
	 * asynchronously once its server has issued a token.
	 */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(UUID.randomUUID().toString().replace("-", ""), 0);
	}
}
