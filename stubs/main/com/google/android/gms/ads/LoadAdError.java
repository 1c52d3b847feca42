// Stand-in for the ad SDK's LoadAdError: what a failed load hands its callback.
package com.google.android.gms.ads;

public class LoadAdError {
}
