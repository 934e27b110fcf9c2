// Stand-in for the Sigmob SDK's obfuscated MRAID type c (the SDK is not here).
package com.sigmob.sdk.mraid;

public class c {
}
