// Stand-in for the ad service's client library, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

// What an ad listener is told about.
public interface Ad {
}
