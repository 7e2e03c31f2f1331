// Stand-in for the obfuscated JS bridge web view (wendu.webviewjavascriptbridge.WVJBWebView).
// The page sends a message with WVJBInterface.send(handlerName, data, callbackId); it reaches the
// handler registered under that name on the main thread, and the handler's response comes back as
// WVJBBridge.respond(callbackId, result). n(name, data) runs WVJBBridge.receive(name, data) in the page.
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    /** A handler of the page's messages. */
    public interface j<T, R> {
        void a(T data, l<R> callback);
    }

    /** Answers one message of the page. */
    public interface l<T> {
        void a(T result);
    }

    private static final String TAG = "WVJBWebView";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, j<Object, Object>> handlers = new HashMap<>();

    public WVJBWebView(Context context) {
        super(context);
        addJavascriptInterface(this, "WVJBInterface");
    }

    @SuppressWarnings("unchecked")
    public void registerHandler(String name, j<?, ?> handler) {
        Log.i(TAG, "handler " + name);
        handlers.put(name, (j<Object, Object>) handler);
    }

    @JavascriptInterface
    public void send(String handlerName, String data, String callbackId) {
        main.post(() -> {
            j<Object, Object> handler = handlers.get(handlerName);
            if (handler == null) {
                Log.w(TAG, "no handler " + handlerName);
                return;
            }
            handler.a(data, result -> evaluate("WVJBBridge.respond(" + JSONObject.quote(callbackId) + ", "
                    + JSONObject.quote(String.valueOf(result)) + ")"));
        });
    }

    public void n(String handlerName, Object data) {
        main.post(() -> evaluate("WVJBBridge.receive(" + JSONObject.quote(handlerName) + ", "
                + JSONObject.quote(String.valueOf(data)) + ")"));
    }

    private void evaluate(String script) {
        Log.i(TAG, script);
        evaluateJavascript(script, null);
    }
}
