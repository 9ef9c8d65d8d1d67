package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A text button with an implemented Click listener to directly cancel the current used tool on click.
 */
public class CancelTextButton extends AppCompatTextView implements OnClickListener {

  private UiStateMenu uiStateMenu;
  private int cancelText = R.string.pesdk_editor_cancel;

  /**
   * Constructor of {@link CancelTextButton}.
   *
   * @param context the used Context while creating the CancelTextButton
   */
  public CancelTextButton(Context context) {
    super(context);
    init();
  }

  /**
   * Constructor of {@link CancelTextButton}.
   *
   * @param context the used Context while creating the CancelTextButton
   * @param attrs   the Attributes from the xml
   */
  public CancelTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Constructor of {@link CancelTextButton}.
   *
   * @param context  the used Context while creating the CancelTextButton
   * @param attrs    the Attributes from the xml
   * @param defStyle the default Style identifier
   */
  public CancelTextButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The shared initialization of all constructors.
   */
  private void init() {
    setText(cancelText);
    setOnClickListener(this);
  }

  protected void onToolChanged() {
    AbstractToolPanel currentTool = uiStateMenu != null ? uiStateMenu.getCurrentTool() : null;
    if (currentTool != null && currentTool.isAttached()) {
      setVisibility(
          currentTool.isCancelable() || uiStateMenu.getCurrentPanelData().getId()
              .equals(uiStateMenu.getGroundToolId())
              ? VISIBLE : GONE
      );
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.registerSettingsEventListener(this);
      uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.unregisterSettingsEventListener(this);
    } catch (StateHandler.StateHandlerNotFoundException e) {
      e.printStackTrace();
    }
    uiStateMenu = null;
  }

  @Override
  public void onClick(View view) {
    if (uiStateMenu != null) {
      if (uiStateMenu.getGroundToolId().equals(uiStateMenu.getCurrentPanelData().getId())) {
        uiStateMenu.notifyCloseClicked();
      } else {
        uiStateMenu.notifyCancelClicked();
      }
    }
  }
}
