// Local stand-in for the maker's separate GSLB SDK (com.netease.gslb.sdk), which no registry
// serves; written from the calls in 002 gslb/GslbClient.java.
package com.netease.gslb.sdk;

/** State of a preload URL's query. GslbClient maps COMPLETED to 2, RUNNING to 1, the rest to 0. */
public enum NELPGslbState {
    RUNNING,
    COMPLETED,
    FAILED
}
