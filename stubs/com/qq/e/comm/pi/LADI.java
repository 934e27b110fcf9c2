// Stand-in for the GDT ad SDK's LADI (the ad service is not here): a loaded ad's extra info.
package com.qq.e.comm.pi;

import java.util.Map;

public interface LADI {
    Map<String, Object> getExtraInfo();
}
