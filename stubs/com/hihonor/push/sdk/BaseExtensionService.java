// Stand-in for the Honor push SDK's BaseExtensionService (the push service is not here).
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseExtensionService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
