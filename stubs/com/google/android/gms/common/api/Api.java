/*
 * Stand-in for Google Play services' Api (Play services can't be had here): names an API a
 * GoogleApiClient is built for. LocationServices.API is the only one.
 */
package com.google.android.gms.common.api;

public final class Api {
}
