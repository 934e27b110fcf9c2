// Stand-in for the Sigmob SDK's BidResponse (the SDK is not here): a bid answer by request id.
package com.sigmob.sdk.base.models.rtb;

public class BidResponse {
    public final String requestId;

    public BidResponse(String requestId) {
        this.requestId = requestId;
    }
}
