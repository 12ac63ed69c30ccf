/*
 * Carries a success flag and the list of server models returned.
 */
package com.netease.neliveplayer.proxy.gslb;

import java.util.List;

final public class GslbResponse {
    public boolean success;
    public List<NEGslbServerModel> serverModels;
}
