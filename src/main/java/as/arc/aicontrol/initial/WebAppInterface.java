package as.arc.aicontrol.initial;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge that JavaScript in a WebView calls to pass an encrypted password back into Java.
 */
public class WebAppInterface {
    Context mContext;
    private OnEncryptedListener listener;

    public interface OnEncryptedListener{
        void onEncrypted(String oriPwd, String encyrptedPw);
    }

    public void setListener(OnEncryptedListener listener){
        this.listener = listener;
    }

    public WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal of a javascript:
     * URL, which the WebView percent-decodes. Backslashes are doubled before quotes are escaped;
     * the reverse order would double the backslash added for each quote: a'b\c becomes a\'b\\c.
     */
    public static String escapeJs(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    /**
     * Stores the encrypted value only. No listener is notified from this overload.
     */
    @JavascriptInterface
    public void setEncryptedPw(String encrypted_pw) {
        InitialConfig.setEncryptedPassword(encrypted_pw);
    }

    /**
     * Stores the encrypted value, then reports it to the listener together with the plain password
     * it came from.
     */
    @JavascriptInterface
    public void setEncryptedPw(String oriPwd, String encrypted_pw) {
        InitialConfig.setEncryptedPassword(encrypted_pw);
        // Without a listener, the value is still stored and nothing else happens.
        if(listener!=null)
            listener.onEncrypted(oriPwd, encrypted_pw);
    }
}
