// Stand-in for the MagicWindow deep-link/analytics session: nothing is recorded, so nothing to flush.
package com.zxinsight;

public class Session {

    public static void onKillProcess() {
    }
}
