package com.ralterel.sdk;

/**
 * Holds the configuration shared by the SDK's static entry points.
 */
public class RalterelClient {

    /** Set by Ralterel.initialize; null until then. */
    public static RalterelConfiguration configuration;
}
