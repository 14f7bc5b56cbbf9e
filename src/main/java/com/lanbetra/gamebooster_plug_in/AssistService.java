package com.lanbetra.gamebooster_plug_in;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Helper that ForbidNotifyService binds and puts in the foreground under the same notification id,
 * then takes out again with its copy removed.
 */
public class AssistService extends Service {
    public class LocalBinder extends Binder {
        public AssistService getService() {
            return AssistService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
