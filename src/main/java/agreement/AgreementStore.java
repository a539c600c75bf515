package agreement;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Agreement consent per sp_name: each agreement is kept in the SharedPreferences file named by its
 * sp_name (a default file when none is given). A callback registered under an sp_name hears every
 * change of that agreement.
 */
public class AgreementStore {
    public static final String DEFAULT_SP_NAME = "agreement";
    public static final String KEY_AGREED = "agreed";

    public interface Callback {
        void onAgreementChanged(String spName, boolean agreed);
    }

    private static AgreementStore instance;

    public final Map<String, Callback> callbacks = new HashMap<>();
    private final Context context;

    private AgreementStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AgreementStore getInstance(Context context) {
        if (instance == null) {
            instance = new AgreementStore(context);
        }
        return instance;
    }

    public boolean isAgreed(String spName) {
        return prefs(spName).getBoolean(KEY_AGREED, false);
    }

    public void setAgreed(boolean agreed, String spName) {
        prefs(spName).edit().putBoolean(KEY_AGREED, agreed).apply();
        Callback callback = callbacks.get(spName);
        if (callback != null) {
            callback.onAgreementChanged(spName, agreed);
        }
    }

    private SharedPreferences prefs(String spName) {
        return context.getSharedPreferences(TextUtils.isEmpty(spName) ? DEFAULT_SP_NAME : spName,
                Context.MODE_PRIVATE);
    }
}
