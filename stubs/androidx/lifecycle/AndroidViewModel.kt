// Stand-in for androidx.lifecycle.AndroidViewModel and ViewModelProvider.AndroidViewModelFactory
// (Android-only parts of AndroidX Lifecycle that the desktop jars lack): a view model that holds
// the Application, and the factory that ComponentActivity offers by default to build one.
package androidx.lifecycle

import android.app.Application
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    open fun <T : Application> getApplication(): T = application as T
}

/** Builds AndroidViewModels with the Application, and other view models with no arguments. */
class AndroidViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val type = modelClass.java
        return if (AndroidViewModel::class.java.isAssignableFrom(type)) {
            type.getConstructor(Application::class.java).newInstance(application)
        } else {
            type.getConstructor().newInstance()
        }
    }
}
