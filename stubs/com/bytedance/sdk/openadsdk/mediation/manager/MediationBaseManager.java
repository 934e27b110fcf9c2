// Stand-in for GroMore's mediation manager of a loaded ad (the ad service is not here).
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
}
