package com.chartboost.sdk.Libraries;

/**
 * Stand-in for the Chartboost ad service.
 */
public class CBLogging {
    public enum Level { NONE, INTEGRATION, ALL }
}
