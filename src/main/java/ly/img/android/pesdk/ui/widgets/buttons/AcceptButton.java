package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * A Button with an implemented Click listener to immediately confirm the current tool on click.
 */
public class AcceptButton extends ImageSourceView implements OnClickListener {

  private UiStateMenu settings;

  private final ImageSource confirmIcon = ImageSource
      .create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_confirm);
  private final ImageSource saveIcon = ImageSource
      .create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_save_compat);

  /**
   * Constructor of {@link AcceptButton}.
   *
   * @param context the used Context while creating the AcceptButton
   */
  public AcceptButton(Context context) {
    super(context);
    init();
  }

  /**
   * Constructor of {@link AcceptButton}.
   *
   * @param context the used Context while creating the AcceptButton
   * @param attrs   the Attributes from the xml
   */
  public AcceptButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * Constructor of {@link AcceptButton}.
   *
   * @param context  the used Context while creating the AcceptButton
   * @param attrs    the Attributes from the xml
   * @param defStyle the default Style identifier
   */
  public AcceptButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * The shared initialization of all constructors.
   */
  private void init() {
    setImageSource(saveIcon);
    setOnClickListener(this);
  }

  protected void onImageBroken(LoadState loadState) {
    setVisibility(loadState.isSourceBroken() ? View.INVISIBLE : VISIBLE);
  }

  protected void onToolChanged() {
    AbstractToolPanel currentTool = settings != null ? settings.getCurrentTool() : null;
    if (currentTool != null && currentTool.isAttached()) {
      setVisibility(currentTool.isAcceptable() ? VISIBLE : GONE);
      if (settings.getGroundToolId().equals(settings.getCurrentPanelData().getId())) {
        setImageSource(saveIcon);
      } else {
        setImageSource(confirmIcon);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      StateHandler stateHandler = StateHandler.findInViewContext(getContext());
      stateHandler.registerSettingsEventListener(this);
      settings = stateHandler.getStateModel(UiStateMenu.class);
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
    settings = null;
  }

  @Override
  public void onClick(View view) {
    if (settings != null) {
      if (settings.getGroundToolId().equals(settings.getCurrentPanelData().getId())) {
        settings.notifySaveClicked();
      } else {
        settings.notifyAcceptClicked();
      }
    }
  }
}
