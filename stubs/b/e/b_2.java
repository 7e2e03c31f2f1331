// Stand-in for the app's obfuscated base class b.e.b_2: a plain Application.
package b.e;

import android.app.Application;

public class b_2 extends Application {
}
