/*
 * Activity Result API contract that builds a video editor launch Intent carrying the given
 * SettingsList and parses its result into an EditorSDKResult. When no activity class is given,
 * VideoEditorBuilder's activity class is the default target. A null result intent yields a
 * CANCELED_BY_SYSTEM result with the VESDK product and an empty video settings list.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class VideoEditorActivityResultContract(
  val activityClass: Class<out EditorActivity>? = null
) : ActivityResultContract<SettingsList, EditorSDKResult>() {
  override fun createIntent(context: Context, input: SettingsList): Intent {
    val intent = Intent(context, activityClass ?: VideoEditorBuilder.activityClass)
    VideoEditorBuilder(intent).setSettingsList(input)
    return intent
  }

  override fun parseResult(resultCode: Int, intent: Intent?): EditorSDKResult {
    // The resultCode is ignored; with an intent present, EditorSDKResult reads its status from
    // that intent.
    return if (intent == null) {
      EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED_BY_SYSTEM).apply {
        setProduct(IMGLYProduct.VESDK)
        setSettingsList(VideoEditorSettingsList(loadAssetsFromJSON = false))
      }.result
    } else {
      EditorSDKResult(intent)
    }
  }
}
