// Plain stand-in for AdMob's mediation adapter class (used only as a class key); not the real ad service.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
