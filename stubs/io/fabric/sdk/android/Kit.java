// Stand-in for Fabric's Kit (not served here): a service Fabric.with would start.
package io.fabric.sdk.android;

public abstract class Kit {
}
