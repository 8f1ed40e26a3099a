// Stand-in for Fabric's io.fabric.sdk.android.Kit (crash-report SDK, not rebuilt here): the type
// of a component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
