// Stand-in for io.fabric.sdk.android.Fabric: the real library is not served by any registry here.
// Only the members the app calls; it keeps the kits of the first call and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Set up once per process; later calls to with() return the same instance.
 */
public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.d("Fabric", "local stand-in, kits: " + singleton.kits);
        }
        return singleton;
    }
}
