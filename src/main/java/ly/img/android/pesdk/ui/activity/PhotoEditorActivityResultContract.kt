/*
 * Activity Result API contract that turns a SettingsList into a launch Intent for the photo editor
 * and turns the returned Intent into an EditorSDKResult. When no activity class is given, the
 * target defaults to PhotoEditorBuilder's activity class. A missing result intent is reported as
 * CANCELED_BY_SYSTEM, with the PESDK product and a fresh settings list.
 */
package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

class PhotoEditorActivityResultContract(
  val activityClass: Class<out EditorActivity>? = null
) : ActivityResultContract<SettingsList, EditorSDKResult>() {
  override fun createIntent(context: Context, input: SettingsList): Intent {
    val intent = Intent(context, activityClass ?: PhotoEditorBuilder.activityClass)
    PhotoEditorBuilder(intent).setSettingsList(input)
    return intent
  }

  override fun parseResult(resultCode: Int, intent: Intent?): EditorSDKResult {
    // The result code is never checked; only whether an intent came back decides the outcome.
    return if (intent == null) {
      EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED_BY_SYSTEM).apply {
        setProduct(IMGLYProduct.PESDK)
        setSettingsList(PhotoEditorSettingsList(loadAssetsFromJSON = false))
      }.result
    } else {
      EditorSDKResult(intent)
    }
  }
}
