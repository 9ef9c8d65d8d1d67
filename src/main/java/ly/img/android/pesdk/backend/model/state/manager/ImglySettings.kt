/*
 * Holds a settings object's properties as an ordered list of delegated values, and carries them
 * through parceling, dump and restore, and licence locking. Subclasses declare each property with
 * value(...), whose ValueImp appends itself to values on construction. If a parcel was read first,
 * the ValueImp also takes the parcel entry at its own index. Parcels, dumps and the change-marker
 * array are all indexed by declaration order, so reordering declarations changes which stored data
 * each property gets. onCreate must run before lock rules apply, since every value starts
 * UNINITIALIZED.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import java.io.Serializable
import kotlin.reflect.KProperty
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.kotlin_extension.KParcelable
import ly.img.android.pesdk.kotlin_extension.getInstantiableClass
import ly.img.android.pesdk.kotlin_extension.readSomething
import ly.img.android.pesdk.kotlin_extension.writeSomething

abstract class ImglySettings : Settings<Enum<*>> {

    /**
     * Registration order is the shared index: entry i here matches parcel entry i and dump slot i.
     */
    internal val values: ArrayList<Value<*>> = ArrayList()
    var hasRevertibleValues: Boolean = false
        private set
    /**
     * Built on first access only, so values registered after that first read are missing from the
     * array.
     */
    val changeMarkerList: Array<Boolean> by lazy {
        Array(values.size) { i -> values[i].isHasChangesMarker }
    }
    /**
     * Filled by the parcel constructor before subclass property initializers run; each slot is set
     * to null once a value has consumed it.
     */
    private val parcelCache: MutableList<ParcelValue?> = ArrayList()

    constructor() : super() {}
    /**
     * The superclass constructor runs first, then this body, and only after that are subclass
     * delegates created.
     */
    protected constructor(parcel: Parcel?) : super(parcel) {
        if (parcel != null) {
            val loader = ParcelValue::class.java.classLoader
            val parcelableSize = parcel.readInt()
            for (i in 0 until parcelableSize) {
                parcelCache.add(parcel.readParcelable(loader))
            }
            // Only values already registered at this point are filled here; later ones read their
            // slot in ValueImp's init block. Expects the parcel to hold at least values.size
            // non-null entries.
            for (i in values.indices) {
                values[i].readFrom(parcelCache[i]!!)
                parcelCache[i] = null
            }
        }
    }

    /**
     * Defaults to the parameterless check, which returns true unless a subclass overrides it.
     */
    protected open fun isAllowedWithLicensed(feature: Feature?): Boolean {
        return isAllowedWithLicensed()
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * UNINITIALIZED until init() runs; a LOCKED value reads as defaultValue and ignores writes.
     */
    private enum class LockState {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    interface Value<T> {

        val value: T
        fun readFrom(parcelCache: ParcelValue)

        val persistentClass: Class<*>?
        fun createDump(): Any?
        fun restoreDump(save: Any?): Boolean
        val isDirty: Boolean

        val isHasChangesMarker: Boolean
        fun init()

        fun getValue(thisRef: Settings<*>, property: KProperty<*>): T
        fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
    }

    /**
     * Writes the count, then one ParcelValue per value in list order, which the parcel constructor
     * reads back in that same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(values.size)
        for (i in values) {
            dest.writeParcelable(ParcelValue(i), 0)
        }
    }

    /**
     * Carries the value only when persistentClass is non-null, so non-persistent values travel as
     * null.
     */
    class ParcelValue : KParcelable {

        val value: Any?
        val persistentClass: Class<*>?

        constructor(value: Value<*>) {
            persistentClass = value.persistentClass
            this.value = if (persistentClass != null) {
                value.value
            } else {
                null
            }
        }

        constructor(parcel: Parcel) {
            // The class is written first and then used to decode the value; if the first item read
            // is not a Class, the class becomes null.
            val serializable: Any? = parcel.readSerializable()
            persistentClass = if (serializable is Class<*>) serializable else null
            value = parcel.readSomething(persistentClass)
        }

        @Suppress("UNCHECKED_CAST")
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(persistentClass as Class<Serializable>?)
            dest.writeSomething(value, persistentClass)

        }


        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelValue> = object : Parcelable.Creator<ParcelValue> {
                override fun createFromParcel(source: Parcel): ParcelValue {
                    return ParcelValue(source)
                }

                override fun newArray(size: Int): Array<ParcelValue?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Non-persistent dumps are wrapped in NonPersistentWrapper.Value so that restore can recognise
     * and unwrap them; slot i belongs to values[i].
     */
    fun createValueDump(): Array<Any?> {
        val array = arrayOfNulls<Any>(values.size)
        for (i in values.indices) {
            val value = values[i]
            array[i] = when (value.persistentClass) {
                null -> NonPersistentWrapper.Value(value.createDump())
                else -> value.createDump()
            }
        }
        return array
    }

    /**
     * Needs at least values.size slots. Empty slots are skipped, and the result is true if any
     * restoreDump returned false.
     */
    fun restoreValueDump(dump: Array<Any?>): Boolean {
        var needRepair = false
        for (i in values.indices) {
            val value = values[i]
            val valueDump = dump[i]
            if (valueDump is NonPersistentWrapper.Empty) {
                continue
            }
            val dirty: Boolean
            when (valueDump) {
                is NonPersistentWrapper.Value -> dirty = !value.restoreDump(valueDump.value)
                else -> dirty = !value.restoreDump(valueDump)
            }

            if (!dirty) {
                continue
            }
            needRepair = true
        }

        return needRepair
    }

    /**
     * Decides each value's lock state; until this runs, getValue returns the stored value and
     * isDirty is false.
     */
    override fun onCreate() {
        super.onCreate()
        for (value in values) {
            value.init()
        }
    }

    /**
     * Returns true at the first dirty value.
     */
    override fun hasNonDefaults(): Boolean {
        val len = values.size
        for (i in 0 until len) {
            if (values[i].isDirty) {
                return true
            }
        }

        return false
    }

    /**
     * Wraps a single event name into a one-element array, or passes an empty array for null, and
     * forwards to the array overload.
     */
    protected inline fun <reified T> value(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        callOnChange: String? = null,
        feature: Feature? = null,
        noinline beforeDump: (() -> Unit)? = null,
        noinline afterDump: (() -> Unit)? = null,
        noinline beforeRevert: (() -> Unit)? = null,
        noinline afterRevert: (() -> Unit)? = null
    ) = value(
        value,
        persistent,
        revertStrategy,
        isHasChangesMarker,
        if (callOnChange != null) arrayOf(callOnChange) else arrayOf<String>(),
        feature, beforeDump, afterDump, beforeRevert, afterRevert
    )

    /**
     * The reified T lets persistent values record T::class.java; with persistent = false the class
     * is null, so the value is neither parceled nor dumped unwrapped.
     */
    protected inline fun <reified T> value(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        callOnChange: Array<String> = arrayOf<String>(),
        feature: Feature? = null,
        noinline beforeDump: (() -> Unit)? = null,
        noinline afterDump: (() -> Unit)? = null,
        noinline beforeRevert: (() -> Unit)? = null,
        noinline afterRevert: (() -> Unit)? = null
    ): Value<T> = ValueImp(
        value,
        if (persistent) T::class.java else null,
        revertStrategy,
        isHasChangesMarker,
        callOnChange,
        feature,
        beforeDump,
        afterDump,
        beforeRevert,
        afterRevert
    )

    protected open fun isAllowedWithLicensed(): Boolean = true

    inner class ValueImp<T>(
        override var value: T,
        override val persistentClass: Class<*>?,
        val revertStrategy: RevertStrategy,
        override val isHasChangesMarker: Boolean,
        val callOnChange: Array<String> = arrayOf(),
        val feature: Feature? = null,
        val beforeDump: (() -> Unit)? = null,
        val afterDump: (() -> Unit)? = null,
        val beforeRevert: (() -> Unit)? = null,
        val afterRevert: (() -> Unit)? = null
    ) : Value<T> {

        /**
         * Captured before any parcel read, so a restored value that differs from the declared
         * initial value counts as dirty.
         */
        var defaultValue: T = value

        private var state = LockState.UNINITIALIZED

        init {
            // The current list size is this value's own index. For example, the third declared
            // value sees size 2 and reads parcelCache[2].
            parcelCache.getOrNull(this@ImglySettings.values.size)?.also {
                readFrom(it)
                parcelCache[this@ImglySettings.values.size] = null
            }
            this@ImglySettings.values.add(this)
            // Becomes true as soon as one value uses a strategy other than NONE, and never turns
            // false again.
            this@ImglySettings.hasRevertibleValues =
                this@ImglySettings.hasRevertibleValues || revertStrategy != RevertStrategy.NONE
        }

        @Suppress("UNCHECKED_CAST")
        override fun readFrom(parcelCache: ParcelValue) {
            // Only persistent values are restored. Collections are rebuilt as a fresh instance; if
            // the parcel value is not a Collection, return@apply leaves that instance empty and it
            // is still assigned.
            if (persistentClass != null) {
                if (Collection::class.java.isAssignableFrom(persistentClass)) {

                    (persistentClass.getInstantiableClass().newInstance() as MutableCollection<Any?>).apply {
                        addAll(parcelCache.value as? Collection<Nothing> ?: return@apply)
                    }.also {
                        value = it as T
                    }

                } else {
                    value = parcelCache.value as T
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun init() {
            // When locked, the stored value is nulled while getValue serves defaultValue.
            if (this@ImglySettings.isAllowedWithLicensed(feature)) {
                state = LockState.UNLOCKED
            } else {
                value = null as T
                state = LockState.LOCKED
            }
        }

        override fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return when (state) {
                LockState.UNLOCKED, LockState.UNINITIALIZED -> this.value
                LockState.LOCKED -> defaultValue
            }
        }

        /**
         * Events in callOnChange are dispatched after assignment, and only when the value is
         * unlocked.
         */
        override fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            when (state) {
                LockState.UNLOCKED -> {
                    this.value = value

                    callOnChange.forEach {
                        this@ImglySettings.dispatchEvent(it)
                    }
                }
                LockState.LOCKED -> {
                    Log.i(
                        "IMGLY",
                        "INFO: Your current licence, doesn't allow editing " + thisRef.javaClass.simpleName + ". Your changes are ignored"
                    )
                }
                LockState.UNINITIALIZED -> {
                    // A value could be set before the init call so we have to store it too.
                    this.value = value
                }
            }
        }

        override val isDirty: Boolean
            get() {
                return when (state) {
                    // Dirty needs the change marker and an equals() difference from defaultValue.
                    LockState.UNLOCKED -> isHasChangesMarker && defaultValue != value
                    LockState.LOCKED, LockState.UNINITIALIZED -> false
                }
            }

        /**
         * afterDump runs even if dump creation throws.
         */
        override fun createDump(): Any? {

            beforeDump?.invoke()
            try {
                return Settings.SaveState.createDumpByStrategy(value, revertStrategy)
            } finally {
                afterDump?.invoke()
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun restoreDump(save: Any?): Boolean {
            beforeRevert?.invoke()
            try {
                val uValue = Settings.SaveState.unwrapDumpByStrategy(save, revertStrategy)

                // Refills the existing list in place: each SettingsListHistoryItem in save is
                // reverted and its layerSettings re-added, while other entries are dropped.
                if (revertStrategy == RevertStrategy.SETTINGS_LIST_REVERT) {
                    val list = value as MutableList<Settings<*>>
                    list.clear()

                    (save as List<*>).forEach { saved ->

                        if (saved is Settings.SaveState.SettingsListHistoryItem) {
                            saved.revertState()
                            list.add(saved.layerSettings)
                        }
                    }
                } else if (revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE) {
                    (value as? Revertible)?.revertState(uValue)
                } else if (revertStrategy != RevertStrategy.NONE) {
                    // Under NONE the current value is kept.
                    value = uValue as T
                }
            } finally {
                afterRevert?.invoke()
            }
            return true
        }
    }
}
