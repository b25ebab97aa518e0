/*
 * Stand-in for the Anypop ad SDK's Application base class (the SDK is not served by any
 * registry). The app's MyApp extends it; it adds nothing to android.app.Application here.
 */
package com.operation.anypop.base;

import android.app.Application;

public class BaseApplication extends Application {
}
