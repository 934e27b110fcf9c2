// Stand-in for the Sigmob SDK's BidResponse (the SDK is not here): a bid answer, which the app only hands on.
package com.sigmob.sdk.base.models.rtb;

public class BidResponse {
}
