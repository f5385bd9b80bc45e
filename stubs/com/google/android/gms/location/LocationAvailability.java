/*
 * Stand-in for Google Play services' LocationAvailability (Play services can't be had here).
 */
package com.google.android.gms.location;

public final class LocationAvailability {
  private final boolean available;

  public LocationAvailability(boolean available) {
    this.available = available;
  }

  public boolean isLocationAvailable() {
    return available;
  }
}
