// Stand-in for the ShareSDK framework, which no registry serves: sharing goes through Android's own chooser
// (see com.sellaza.taxapp.share.OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
