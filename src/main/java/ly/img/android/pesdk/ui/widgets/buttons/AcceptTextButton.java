package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A text button with an implemented Click listener to immediately confirm the current tool on click.
 */
public class AcceptTextButton extends AppCompatTextView implements OnClickListener {

  private UiStateMenu uiStateMenu;
  private int confirmText = R.string.pesdk_editor_accept;
  private int saveText = R.string.pesdk_editor_save;

  /**
   * Constructor of {@link AcceptTextButton}.
   *
   * @param context the used Context while creating the AcceptTextButton
   */
  public AcceptTextButton(Context context) {
    super(context);
    init();
  }

  /**
   * Constructor of {@link AcceptTextButton}.
   *
   * @param context the used Context while creating the AcceptTextButton
   * @param attrs   the Attributes from the xml
   */
  public AcceptTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Constructor of {@link AcceptTextButton}.
   *
   * @param context  the used Context while creating the AcceptTextButton
   * @param attrs    the Attributes from the xml
   * @param defStyle the default Style identifier
   */
  public AcceptTextButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The shared initialization of all constructors.
   */
  private void init() {
    setText(saveText);
    setOnClickListener(this);
  }

  protected void onImageBroken(LoadState loadState) {
    setVisibility(loadState.isSourceBroken() ? View.INVISIBLE : VISIBLE);
  }

  protected void onToolChanged() {
    AbstractToolPanel currentTool = uiStateMenu != null ? uiStateMenu.getCurrentTool() : null;
    if (currentTool != null && currentTool.isAttached()) {
      setVisibility(currentTool.isAcceptable() ? VISIBLE : GONE);
      if (uiStateMenu.getGroundToolId().equals(uiStateMenu.getCurrentPanelData().getId())) {
        setText(saveText);
      } else {
        setText(confirmText);
      }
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
        uiStateMenu.notifySaveClicked();
      } else {
        uiStateMenu.notifyAcceptClicked();
      }
    }
  }
}
