// Stand-in for the ads wrapper (no ad server here): an ad error.
package com.ads.control.ads.wrapper;

public class ApAdError {
}
