// Stand-in for the Google Mobile Ads SDK's AdSize, which no registry here serves: only the banner
// size the app asks for, as a token the stand-in AdView ignores.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
