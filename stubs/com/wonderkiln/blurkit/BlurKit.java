// Stand-in for the BlurKit library, which no registry serves: the app calls only init, and
// nothing here blurs, so init has nothing to set up.
package com.wonderkiln.blurkit;

import android.content.Context;

public class BlurKit {

    public static void init(Context context) {
    }
}
