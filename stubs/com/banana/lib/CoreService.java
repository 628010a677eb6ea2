// Stand-in for the maker's library service (not the real library): nothing to set up here.
package com.banana.lib;

import android.content.Context;

public final class CoreService {

    private CoreService() {
    }

    public static void initPackageName(Context context) {
    }
}
