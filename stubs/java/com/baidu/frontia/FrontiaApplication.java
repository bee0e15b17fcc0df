// Stand-in for the Baidu Frontia SDK, which no registry serves: the Application base class it asks apps to extend.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
