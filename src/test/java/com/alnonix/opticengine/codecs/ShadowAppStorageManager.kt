// Stand-in for the storage service behind android.os.storage.StorageManager (absent under
// Robolectric, where getUuidForPath and getAllocatableBytes find no volumes and throw):
// robolectric.properties names this shadow, which answers, as a device does for the app's own
// storage, the default volume for the app's directories and the room on the file system there.
package com.alnonix.opticengine.codecs

import android.os.storage.StorageManager
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStorageManager

@Implements(StorageManager::class)
class ShadowAppStorageManager : ShadowStorageManager() {
    private val data: File get() = RuntimeEnvironment.getApplication().dataDir.canonicalFile

    @Implementation
    fun getUuidForPath(path: File): UUID {
        if (path.canonicalFile.startsWith(data)) return StorageManager.UUID_DEFAULT
        throw FileNotFoundException("Failed to find a storage device for $path")
    }

    @Implementation
    fun getAllocatableBytes(storageUuid: UUID): Long {
        if (storageUuid != StorageManager.UUID_DEFAULT) throw FileNotFoundException("No volume $storageUuid")
        return data.usableSpace
    }
}
