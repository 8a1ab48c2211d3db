package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost ad service.
 */
public class CBError {
    public enum CBImpressionError { NETWORK_FAILURE, IMPRESSION_ALREADY_VISIBLE }
}
