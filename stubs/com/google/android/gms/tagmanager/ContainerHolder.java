// Stand-in for Google Tag Manager's ContainerHolder (play-services-tagmanager, not served here).
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
