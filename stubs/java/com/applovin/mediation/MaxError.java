// Stand-in for AppLovin MAX (no ad server here): the error a failed load reports.
package com.applovin.mediation;

public class MaxError {
}
