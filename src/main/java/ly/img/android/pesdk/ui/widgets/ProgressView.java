/*
 * Shows a text overlay while the editor exports or loads data. The constructor inflates the
 * spinner layout into itself, keeps its progress text view and registers with the state handler.
 * onExportStateChanged then shows the view with a matching message or hides it.
 * onExportProgressChanged replaces the text with a percentage while an export runs.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;

public class ProgressView extends ImgLyUIRelativeContainer {
  private final TextView textView;
  private final Resources resources;

  public ProgressView(Context context) {
    this(context, null, 0);
  }

  public ProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    resources = getResources();

    textView = ImgLyActivity.getInflater(getContext())
      .inflate(R.layout.imgly_popup_activity_spinner, this)
      .findViewById(R.id.progress);

    // Outside the layout editor, a missing StateHandler is rethrown as a RuntimeException, so the
    // view cannot be built without one.
    initSateHandler();
  }


  protected void initSateHandler() {
    try {
      if (!isInEditMode()) {
        StateHandler.findInViewContext(getContext()).registerSettingsEventListener(this);
      }
    } catch (StateHandler.StateHandlerNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  protected void onExportStateChanged(ProgressState stateModel) {
    boolean exportRunning = stateModel.isExportRunning();
    boolean isLoadingDataRunning = stateModel.isLoadingDataRunning();

    // Export takes priority: when both export and loading run, the export message is shown.
    if (exportRunning) {
      textView.setText(R.string.pesdk_editor_text_exportProgressUnknown);
      setVisibility(VISIBLE);
    } else if (isLoadingDataRunning) {
      textView.setText(R.string.pesdk_editor_text_loadProgressUnknown);
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

  protected void onExportProgressChanged(ProgressState stateModel) {
    if (stateModel.isExportRunning()) {
      // Truncates to one decimal: progress 0.4567 gives 456 / 10.0 = 45.6, shown as 45.6%.
      float progressAsPercent = ((int) (stateModel.getExportProgress() * 1000)) / 10.0F;
      String format = resources
        .getString(R.string.pesdk_editor_text_exportProgress, progressAsPercent + "%");
      textView.setText(format);
    }
  }
}
