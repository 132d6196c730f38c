package app.clean.ui

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

internal class ClearServiceConnection : ServiceConnection {

    override fun onServiceConnected(className: ComponentName, service: IBinder) {
        ServiceHolder.service = ClearService.ClearServiceStub.asInterface(service)
    }

    override fun onServiceDisconnected(className: ComponentName) {
        ServiceHolder.service = null
    }
}
