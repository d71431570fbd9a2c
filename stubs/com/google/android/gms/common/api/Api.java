// Stand-in for Google Play Services' Api (not served here): a token for an API a GoogleApiClient
// is built with.
package com.google.android.gms.common.api;

public final class Api {
}
