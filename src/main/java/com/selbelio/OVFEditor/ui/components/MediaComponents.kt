/*
 * Shared Compose pieces for the media and library screens: buttons, error text, notice cards,
 * titles, thumbnails and a three-action bar. errorMessage turns a Throwable into localized text,
 * picking a string resource from the failure reason. MediaThumbnail loads a bitmap through
 * MediaImages with a caller-supplied source. It records keys that loaded nothing in a set owned by
 * the caller, so those keys are skipped later. MediaActions measures its width and lays the same
 * three actions out as a column or a row.
 */
package com.selbelio.OVFEditor.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.alnonix.fetchengine.FetchLocalizedError
import com.alnonix.fetchengine.MediaKind
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.library.LibraryEntry
import com.selbelio.OVFEditor.library.LibraryException
import com.selbelio.OVFEditor.library.LibraryFailure
import com.selbelio.OVFEditor.ui.theme.Ink
import com.selbelio.OVFEditor.ui.theme.SecondaryInk
import com.selbelio.OVFEditor.ui.theme.StudioYellow
import java.io.File

@Composable
internal fun ActionButton(text: String,onClick:()->Unit,modifier:Modifier=Modifier,enabled:Boolean=true,primary:Boolean=false,tag:String="",icon:Int?=null){
 // Primary buttons get the yellow fill and a 50dp minimum height; the others are white with 44dp.
 Button(onClick=onClick,modifier=modifier.defaultMinSize(minHeight=if(primary)50.dp else 44.dp).testTag(tag),enabled=enabled,shape=RoundedCornerShape(16.dp),colors=ButtonDefaults.buttonColors(containerColor=if(primary)StudioYellow else Color.White,contentColor=Ink),contentPadding=PaddingValues(horizontal=14.dp,vertical=10.dp)){
  // The icon is drawn only when a resource id is given, and has no content description, so the
  // label carries the meaning.
  icon?.let{Icon(painterResource(it),null,Modifier.size(16.dp));Spacer(Modifier.width(8.dp))}
  Text(text,style=MaterialTheme.typography.labelLarge)
 }
}
/**
 * A FetchLocalizedError formats its own message in the first locale of the current configuration.
 * Otherwise the LibraryException reason picks a string resource, for example OFFLINE gives
 * connection_retry. Any other Throwable has a null reason and falls to error_generic. It is
 * composable because it reads LocalConfiguration and stringResource.
 */
@Composable
internal fun errorMessage(error:Throwable):String=if(error is FetchLocalizedError)error.localizedMessage(LocalConfiguration.current.locales[0]) else when((error as? LibraryException)?.reason){LibraryFailure.UNAVAILABLE->R.string.error_library;LibraryFailure.STORAGE->R.string.error_storage;LibraryFailure.INVALID_MEDIA->R.string.error_media;LibraryFailure.MISSING_FILE->R.string.error_missing;LibraryFailure.OFFLINE->R.string.connection_retry;LibraryFailure.SHARE->R.string.error_share;LibraryFailure.SHARE_LIMIT->R.string.error_snapchat_media_limits;LibraryFailure.PERMISSION->R.string.error_permission;else->R.string.error_generic}.let{stringResource(it)}
/**
 * The polite live region lets accessibility services announce a changed notice without
 * interrupting. Non-error cards use a faint ink tint at 4.5% alpha.
 */
@Composable
internal fun NoticeCard(text:String,error:Boolean=false)= Surface(color=if(error) MaterialTheme.colorScheme.errorContainer else Ink.copy(alpha=.045f),shape=RoundedCornerShape(12.dp)){ Text(text,Modifier.fillMaxWidth().padding(14.dp).semantics{liveRegion=LiveRegionMode.Polite},color=if(error)MaterialTheme.colorScheme.onErrorContainer else Ink,style=MaterialTheme.typography.bodyMedium) }
/**
 * Any kind other than PHOTO uses the video format; position is passed as the format argument.
 */
@Composable
internal fun mediaTitle(kind:MediaKind,position:Int)=stringResource(if(kind==MediaKind.PHOTO)R.string.photo_number else R.string.video_number,position)
/**
 * A non-blank title wins. Otherwise a count above 1 gives the group label, else the cover's kind
 * chooses between saved photo and saved video; a title of spaces with count 3 shows the group
 * label.
 */
@Composable
internal fun entryTitle(entry:LibraryEntry)=entry.title.ifBlank{ if(entry.count>1) stringResource(R.string.group) else if(entry.cover.kind==MediaKind.PHOTO) stringResource(R.string.saved_photo) else stringResource(R.string.saved_video) }

/** Thumbnail loaded through MediaImages; keys that failed once are not loaded again. */
@Composable
internal fun MediaThumbnail(key:String,kind:MediaKind,modifier:Modifier=Modifier,enabled:Boolean=true,failures:MutableSet<String>?=null,source:suspend (suspend (File)->Bitmap?)->Bitmap?){
 // The load restarts only when key, enabled or the set's identity changes; adding to the set does
 // not restart it. The image stays null until the load returns.
 val image by produceState<Bitmap?>(null,key,enabled,failures){
  // If the thumbnail is disabled or the key already failed, the state keeps null and the
  // placeholder icon shows.
  if(!enabled || failures?.contains(key)==true) return@produceState
  value=MediaImages.load(key,source=source)
  // A null result records the key, so later loads that share this set skip it.
  if(value==null) failures?.add(key)
 }
 Surface(modifier,RoundedCornerShape(10.dp),Ink.copy(alpha=.06f)){
  Box(contentAlignment=Alignment.Center){
   // The photo placeholder icon appears for PHOTO, and the other icon for any other kind; Crop
   // fills the tile.
   image?.let{Image(it.asImageBitmap(),null,Modifier.fillMaxSize(),contentScale=ContentScale.Crop)} ?: Icon(painterResource(if(kind==MediaKind.PHOTO)R.drawable.ic_images else R.drawable.ic_gallery_vertical_end),null,Modifier.size(26.dp),tint=SecondaryInk)
  }
 }
}

/** Share, edit and save actions; stacked in a column when the available width is narrow. */
@Composable
internal fun MediaActions(onShare:()->Unit,onEdit:()->Unit,onSave:()->Unit,enabled:Boolean=true){
 BoxWithConstraints(Modifier.fillMaxWidth()){
  // With 200dp available the actions stack, each full width with its icon beside the label; at
  // 300dp they share a row with the icon above the label.
  val stacked=maxWidth.value < 230f
  // The list order fixes the indices: 0 share, 1 edit, 2 save.
  val actions=listOf(Triple(R.string.share,R.drawable.ic_share,onShare),Triple(R.string.nav_edit,R.drawable.ic_sliders_horizontal,onEdit),Triple(R.string.nav_save,R.drawable.ic_download,onSave))
  // The local function reads stacked, actions and enabled from the enclosing scope.
  @Composable
  fun action(index:Int,modifier:Modifier){
   val(label,icon,click)=actions[index]
   // Edit is tagged libraryEdit; share and save get mediaAction_0 and mediaAction_2.
   TextButton(click,modifier.defaultMinSize(minHeight=60.dp).testTag(if(index==1)"libraryEdit" else "mediaAction_$index"),enabled=enabled,shape=RoundedCornerShape(10.dp),colors=ButtonDefaults.textButtonColors(contentColor=Ink,disabledContentColor=SecondaryInk.copy(alpha=.55f))){ if(stacked){ Icon(painterResource(icon),null,Modifier.size(19.dp)); Spacer(Modifier.width(10.dp)); Text(stringResource(label),style=MaterialTheme.typography.labelMedium) }else{ Column(horizontalAlignment=Alignment.CenterHorizontally){ Icon(painterResource(icon),null,Modifier.size(19.dp));Spacer(Modifier.height(4.dp));Text(stringResource(label),style=MaterialTheme.typography.labelMedium) } } }
  }
  // repeat(3) matches the three entries in actions.
  if(stacked)Column{ repeat(3){action(it,Modifier.fillMaxWidth())} }else Row(horizontalArrangement=Arrangement.spacedBy(6.dp)){ repeat(3){action(it,Modifier.weight(1f))} }
 }
}
