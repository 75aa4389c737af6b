/*
 * A service that cannot be bound, since onBind returns null; it can only be started.
 */
package com.app.buyhatke.uninstall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class UninstallService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
