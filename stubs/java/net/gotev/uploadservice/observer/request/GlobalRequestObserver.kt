// Stand-in for gotev android-upload-service v4 (only 3.3, with another API, is served):
// registers a delegate that hears about every upload started from the given application.
package net.gotev.uploadservice.observer.request

import android.app.Application
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

class GlobalRequestObserver(private val application: Application, private val delegate: RequestObserverDelegate) {
    init {
        observers.add(this)
    }

    internal companion object {
        private val observers = CopyOnWriteArrayList<GlobalRequestObserver>()

        /** The global delegates of the application that [context] belongs to. */
        fun delegates(context: Context) =
            observers.filter { it.application === context.applicationContext }.map { it.delegate }
    }
}
