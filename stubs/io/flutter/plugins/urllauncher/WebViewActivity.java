/*
 * Stand-in for the url_launcher plugin's in-app web view Activity; ConfigurableReceiver mode 3
 * finishes it on the "close action" broadcast.
 */
package io.flutter.plugins.urllauncher;

import android.app.Activity;

/**
 * An empty Activity, unlike url_launcher's, which shows the page in a WebView.
 */
public class WebViewActivity extends Activity {
}
