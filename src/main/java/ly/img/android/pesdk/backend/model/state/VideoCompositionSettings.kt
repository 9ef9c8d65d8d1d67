package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.CompositionPartUpdateListener
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.kotlin_extension.weak
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.WeakCallSet
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.floorMod

/**
 * Class that stores all information for and about the Video Compositions
 */
open class VideoCompositionSettings @JvmOverloads public constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  //region variables
  private val trimSettings by stateHandlerResolve<TrimSettings>()
  private val videoState by stateHandlerResolve<VideoState>()

  // The list access is guarded by the part list read and write locks
  private val videosValueDelegate = ValueImp(
    DataSourceArrayList<CompositionPart>(true),
    DataSourceArrayList::class.java,
    RevertStrategy.NONE,
    true,
    arrayOf(),
    null,
    ::acquirePartListReadLock,
    ::releasePartListReadLock,
    ::acquirePartListWriteLock,
    ::releasePartListWriteLock
  )
  private var videosValue by videosValueDelegate

  @Suppress("MemberVisibilityCanBePrivate")
  val videos: List<CompositionPart> get() = videosValue

  private var sourceChanged = false


  val durationInNano: Long
    get() = videos.lastOrNull()?.globalEndInNano?.minus(videos.firstOrNull()?.globalStartInNano ?: 0) ?: 0

  val stopInNano: Long
    get() = videos.lastOrNull()?.globalEndInNano ?: 1
  //endregion

  private val videoLock = ReentrantReadWriteLock(true)

  //region override parts
  override fun onCreate() {
    super.onCreate()
    val videoSource = (getStateModel(LoadState::class.java) as LoadState).videoSource
    if (videoSource != null && videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY && videosValue.size == 0) {
      videosValue.add(CompositionPartImpl(ly.img.android.pesdk.backend.model.VideoPart(videoSource)))
    }
    videosValue.forEach { (it as CompositionPartImpl).settings = this }
    videoState.durationInNano = videos.lastOrNull()?.globalEndInNano ?: -1
  }

  final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.COMPOSITION)

  override fun hasNonDefaults(): Boolean {
    val videoSource = (getStateModel(LoadState::class.java) as LoadState).videoSource
    val firstVideo = videos.firstOrNull()
    return videos.size > 1 || (firstVideo != null && (firstVideo.videoSource != videoSource || firstVideo.isTrimmed()))
  }
  //endregion

  //region Video handling
  /**
   * Adds a CompositionPart to this VideoCompositionSettings.
   * To delete a part use [removeCompositionPart].
   * For changing start and end just change values on the part returned
   */
  fun addCompositionPart(videoPart: ly.img.android.pesdk.backend.model.VideoPart) {

    if (videosValue.isEmpty()) {
      val loadedSettings = getStateModel(LoadSettings::class) as LoadSettings
      if (loadedSettings.source == null) {
        loadedSettings.source = videoPart.videoSource.getSourceAsUri()
      }
    }

    if (!isAllowedWithLicensed()) return


    videoLock.write {
      val partToAdd = CompositionPartImpl(videoPart).also { it.settings = this }
      videosValue.add(partToAdd)
    }
    onUpdateVideoTime()
    dispatchEvent(Event.VIDEO_ADDED)
    dispatchEvent(Event.VIDEO_LIST_CHANGED)
  }

  /**
   * Removes a VideoPart from the long Video
   *
   * @param videoPart The video part that should be deleted, see [getPart] to get the Part to delete
   */
  @Suppress("MemberVisibilityCanBePrivate")
  fun removeCompositionPart(videoPart: CompositionPart?) {
    if (videoPart == null) return
    videoLock.write {
      videosValue.remove(videoPart)
    }
    dispatchEvent(Event.VIDEO_REMOVED)
    dispatchEvent(Event.VIDEO_LIST_CHANGED)
    onUpdateVideoTime()
  }

  /**
   * Updates the video duration of the [VideoState], resets the trim range if [resetTrim] is set
   * and dispatches [Event.VIDEO_TIME_CHANGED]
   */
  private fun onUpdateVideoTime(resetTrim: Boolean = true) {
    videoState.durationInNano = videos.lastOrNull()?.globalEndInNano?.minus(1) ?: 1
    if (resetTrim) {
      trimSettings.startTimeInNanoseconds = 0
      trimSettings.endTimeInNanoseconds = -1
    }
    dispatchEvent(Event.VIDEO_TIME_CHANGED)
  }


  /**
   * Calls the [action] with the a constant [List] of the composition parts
   */
  @Suppress("unused")
  fun <T> readVideoList(action: List<CompositionPart>.() -> T): T {
    acquirePartListReadLock()
    try {
      return action(videos)
    } finally {
      releasePartListReadLock()
    }
  }

  @Suppress("unused")
  fun acquirePartListReadLock() {
    videoLock.readLock().lock()
  }

  @Suppress("unused")
  fun releasePartListReadLock() {
    videoLock.readLock().unlock()
  }

  private fun acquirePartListWriteLock() {
    videoLock.writeLock().lock()
  }

  private fun releasePartListWriteLock() {
    videoLock.writeLock().unlock()
  }

  /**
   * Removes all video parts and dispatches the list change events
   */
  fun deleteAllVideos() {
    videoLock.write {
      videosValue.clear()
    }
    dispatchEvent(Event.VIDEO_REMOVED)
    dispatchEvent(Event.VIDEO_LIST_CHANGED)
    onUpdateVideoTime()
  }

  @Suppress("unused")
  fun moveCompositionParts(part: CompositionPart, toPos: Int) {
    videoLock.write {
      videosValue.remove(part)
      videosValue.add(toPos, part)
    }
    dispatchEvent(Event.VIDEO_LIST_CHANGED)
  }

  @Suppress("unused")
  fun swapCompositionParts(part: CompositionPart, with: CompositionPart) {
    videoLock.write {
      val pos0 = videos.indexOf(part)
      val pos1 = videos.indexOf(with)
      if (pos0 >= 0 && pos1 >= 0 && pos0 != pos1) {

        videosValue.swap(pos0, pos1)
      }
    }

    dispatchEvent(Event.VIDEO_LIST_CHANGED)
  }

  @Suppress("unused")
  fun swapCompositionParts(partOneIndex: Int, partTwoIndex: Int) {
    videoLock.write {
      if (partOneIndex >= 0 && partTwoIndex >= 0 && partOneIndex != partTwoIndex) {
        videosValue.swap(partOneIndex, partTwoIndex)
      }
    }

    dispatchEvent(Event.VIDEO_LIST_CHANGED)
  }

  /**
   * Marks the source as changed, so that [onSourceInfoAvailable] replaces all video parts with one video part of the source of the [LoadState]
   */
  protected fun onSourceChanged() {
    sourceChanged = true
  }

  protected fun onSourceInfoAvailable() {
    acquirePartListReadLock()
    val firstPart = try {
      videos.firstOrNull()
    } finally {
      releasePartListReadLock()
    }
    if (sourceChanged || firstPart == null) {
      val videoSource = (getStateModel(LoadState::class.java) as LoadState).videoSource ?: return
      if (videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
        if (firstPart?.videoSource != videoSource) {
          videoLock.write {
            videosValue.clear()
            videosValue.add(CompositionPartImpl(ly.img.android.pesdk.backend.model.VideoPart(videoSource)).also { it.settings = this })
          }
          dispatchEvent(Event.VIDEO_LIST_CHANGED)
        } else if (firstPart.isTrimmed()) {
          firstPart.trimStartInNano = 0
          firstPart.trimEndInNano = firstPart.durationInNano
        }
        onUpdateVideoTime(false)
      }
      sourceChanged = false
    }
  }
  //endregion

  /**
   *
   * Returns the video index in the composition that contains the choosen time.
   *
   * @param atTimeInNano time search for a video part in the composition list.
   * @param offset choose a previous or next list entry of the composition list by a fixed offset.
   * @param loop result index will located in the available list range.
   */
  @Suppress("unused", "MemberVisibilityCanBePrivate")
  fun getPartIndex(
    atTimeInNano: Long,
    offset: Int = 0,
    loop: Boolean = false
  ): Int {
    val result = videoLock.read { internalGetIndex(atTimeInNano, offset, loop) }
    return result
  }


  /**
   * Calls the [getPartIndex] function and if the returned index is not `-1`
   * the [CompositionPart] on the requested location will be returned.
   * When the value is `-1` null will be returned.
   */
  @Suppress("unused")
  fun getPart(
    atTimeInNano: Long,
    /**
     * @see getPartIndex
     */
    offset: Int = 0,
    /**
     * @see getPartIndex
     */
    loop: Boolean = false,
    /**
     * True if the returned part should be a part that fit to time that is not trimmed.
     */
    ignoreTrim: Boolean = false
  ): CompositionPart? {
    val part = videoLock.read {
      val gotIndex = internalGetIndex(atTimeInNano, offset, loop, ignoreTrim)
      videos.getOrNull(gotIndex)
    }
    return part
  }

  private fun internalGetIndex(
    atTimeInNano: Long,
    offset: Int = 0,
    loop: Boolean = false,
    ignoreTrim: Boolean = false
  ): Int {
    acquirePartListReadLock()
    try {
      var index = -1

      var currentIndex = 0

      var searchedIndex = -1
      var rangeStartIndex = -1
      var rangeEndIndex = -1

      val startRange = if (ignoreTrim) 0 else trimSettings.startTimeInNanoseconds
      val endRange = trimSettings.endTimeInNanoseconds.takeIf { !ignoreTrim && it >= 0 } ?: durationInNano

      val loopAtTimeInNano = if (loop) {
        startRange + (atTimeInNano - startRange) % (endRange - startRange).butMin(1)
      } else {
        if (atTimeInNano < startRange || atTimeInNano > endRange) {
          return -1
        }
        atTimeInNano
      }
      var timeBias: Long = 0

      for (part in videos) {
        val partEnd = part.globalEndInNano

        if ((rangeStartIndex == -1) && (partEnd >= startRange)) {
          rangeStartIndex = currentIndex
        }

        if (timeBias <= endRange) {
          rangeEndIndex = currentIndex
        }

        if (timeBias <= loopAtTimeInNano) {
          searchedIndex = currentIndex
        }

        timeBias += part.trimDurationInNano

        currentIndex++
      }

      if (searchedIndex < 0) {
        return -1
      }

      if (loop) {
        index = rangeStartIndex + ((offset + searchedIndex - rangeStartIndex).floorMod((rangeEndIndex - rangeStartIndex + 1).butMin(1)))
      } else {
        index = searchedIndex + offset
      }

      if (rangeStartIndex > index || index > rangeEndIndex) {
        index = -1
      }

      return index // Return the value  -1 if nothing could found
    } finally {
      releasePartListReadLock()
    }
  }

  //region helper classes
  private class CompositionPartImpl(
    videoPart: ly.img.android.pesdk.backend.model.VideoPart, private val uuid: String = UUID.randomUUID().toString()
  ) : DataSourceArrayList.ListInfo<CompositionPart>, Parcelable, CompositionPart {

    //region local var

    var settings: VideoCompositionSettings? by weak()
    private val listeners = ListenerSet()

    override val videoSource = videoPart.videoSource
    override val audioSource = AudioSource.create(videoSource)

    private var nextItemValue: CompositionPart? = null
    private var prevItemValue: CompositionPart? = null
    override var nextItem: CompositionPart?
      get() {
        settings?.videoLock?.read {
          return nextItemValue
        }
        return null
      }
      set(value) {
        nextItemValue = value
      }
    override var prevItem: CompositionPart?
      get() {
        settings?.videoLock?.read {
          return prevItemValue
        }
        return null
      }
      set(value) {
        prevItemValue = value
      }

    override var trimStartInNano: Long
      get() = trimStartValue
      set(value) {
        trimStartValue = value
        onChanged()
      }

    override var trimEndInNano: Long
      get() = trimEndValue
      set(value) {
        trimEndValue = value
        onChanged()
      }
    //region properties
    private var trimStartValue: Long = videoPart.trimStartInNanoseconds
    private var trimEndValue: Long = videoPart.trimEndInNanoseconds.takeIf { it > 0 } ?: videoSource.fetchFormatInfo()?.durationInNano ?: 0

    //endregion

    override val isLast: Boolean
      get() = nextItem == null

    override fun isTrimmed(): Boolean {
      return trimStartInNano != 0L || trimEndInNano != (videoSource.fetchFormatInfo()?.durationInNano ?: 0L)
    }

    override val globalStartInNano: Long
      get() = prevItem?.globalEndInNano ?: 0
    override val globalEndInNano: Long
      get() = globalStartInNano + trimDurationInNano
    override val trimDurationInNano: Long
      get() = if (trimEndInNano > 0) trimEndInNano - trimStartInNano else durationInNano
    override val durationInNano: Long
      get() = videoSource.fetchFormatInfo()?.durationInNano ?: 0L
    //endregion

    private fun onChanged() {
      settings?.onUpdateVideoTime()
      listeners.onCompositionPartTrimUpdated(this)
    }

    override fun addListener(listener: CompositionPartUpdateListener) {
      listeners.add(listener)
    }

    override fun removeListener(listener: CompositionPartUpdateListener) {
      listeners.remove(listener)
    }

    override fun getInternalPresentationTimeInNano(globalPresentationTimeInNano: Long, clamp: Boolean): Long {
      val globalOffset = globalPresentationTimeInNano - globalStartInNano
      val videoOffset = globalOffset + trimStartInNano
      return if (clamp) videoOffset.clamp(trimStartInNano, trimEndInNano) else videoOffset
    }

    override fun getGlobalPresentationTimeInNano(internalPresentationTimeInNano: Long): Long {
      val trimOffset = internalPresentationTimeInNano - trimStartInNano
      return globalStartInNano + trimOffset
    }

    //region operator and parcelable methods: hash, equals, writeToParcel
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeParcelable(ly.img.android.pesdk.backend.model.VideoPart(videoSource, trimStartInNano, trimEndInNano), flags)
      dest.writeString(uuid)
    }

    /**
     * Constructor to create this Object from a parcel. This is used by [CompositionPartImpl.CREATOR]
     */
    constructor(parcel: Parcel) : this(
      parcel.readParcelable<ly.img.android.pesdk.backend.model.VideoPart>(ly.img.android.pesdk.backend.model.VideoPart::class.java.classLoader)!!,
      parcel.readString()!!
    )

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return uuid == (other as? CompositionPartImpl)?.uuid
    }

    override fun hashCode(): Int {
      return uuid.hashCode()
    }
    //endregion

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<CompositionPartImpl> {
        override fun createFromParcel(source: Parcel) = CompositionPartImpl(source)
        override fun newArray(size: Int) = arrayOfNulls<CompositionPartImpl>(size)
      }
    }

    private class ListenerSet :
      WeakCallSet<CompositionPartUpdateListener>(),
      CompositionPartUpdateListener {
      override fun onCompositionPartTrimUpdated(part: CompositionPart) {
        for (listener in this) {
          listener.onCompositionPartTrimUpdated(part)
        }
      }
    }
  }
  //endregion

  //region Companion/Parcelable/Clone


  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
      override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
      override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
    }
  }
  //endregion

  /**
   * All Events dispatched by [VideoCompositionSettings] to the [StateObservable.dispatchEvent]
   * methods
   */
  object Event {
    private const val CLASS = "VideoCompositionSettings"
    /**
     * Event that will be dispatched if this [VideoCompositionSettings] object was reverted
     */
    const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    /**
     * Event that will be dispatched if a video was added to [videos]
     * @see addCompositionPart
     */
    const val VIDEO_ADDED = "$CLASS.VIDEO_ADDED"

    /**
     * Event that will be dispatched after the video list was changed.
     * This gets also dispatched in addition to [VIDEO_ADDED] and [VIDEO_REMOVED]
     */
    const val VIDEO_LIST_CHANGED = "$CLASS.VIDEO_LIST_CHANGED"

    /**
     * Event that will be dispatched a video was removed or the whole list was flushed
     * @see removeCompositionPart
     * @see deleteAllVideos
     */
    const val VIDEO_REMOVED = "$CLASS.VIDEO_REMOVED"

    /**
     * Event that will be dispatched if one on the of the video in the video list is was modified regarding the time property
     */
    const val VIDEO_TIME_CHANGED = "$CLASS.VIDEO_START_TIME"
  }

  /**
   * @see ly.img.android.pesdk.backend.model.VideoPart
   */
  @Suppress("unused")
  @Deprecated("Class Moved to ly.img.android.pesdk.backend.model.VideoPart",
    ReplaceWith("ly.img.android.pesdk.backend.model.VideoPart")
  )
  class VideoPart(
    videoSource: VideoSource,
    trimStartInNanoseconds: Long = 0,
    trimEndInNanoseconds: Long = -1
  ) : ly.img.android.pesdk.backend.model.VideoPart(videoSource, trimStartInNanoseconds, trimEndInNanoseconds) {
    constructor(
      uri: Uri,
      trimStartInNanoseconds: Long = 0,
      trimEndInNanoseconds: Long = -1
    ) : this(VideoSource.create(uri), trimStartInNanoseconds, trimEndInNanoseconds)
  }

}
