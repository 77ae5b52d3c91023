// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: registers nothing remotely; the
// aliases set (type -> alias) are kept in ALIASES for tests.
package com.umeng.message;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
    public static final Map<String, String> ALIASES = new ConcurrentHashMap<String, String>();
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAlias(String alias, String type) {
        ALIASES.put(type, alias);
    }

    public void deleteAlias(String alias, String type) throws Exception {
        ALIASES.remove(type, alias);
    }
}
