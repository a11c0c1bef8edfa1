// Stand-in for the cloud library's entry point (cn.bmob.v3.Bmob): keeps the context and app id it is given.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    static Context context;
    static String appId;

    public static void initialize(Context c, String applicationId) {
        context = c;
        appId = applicationId;
    }
}
