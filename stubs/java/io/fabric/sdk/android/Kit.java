// Stand-in for io.fabric.sdk.android.Kit (Fabric): the real library is not served by any registry
// here. Only what the app needs: a type Fabric.with accepts.
package io.fabric.sdk.android;

/**
 * A component handed to Fabric.with.
 */
public abstract class Kit {
}
