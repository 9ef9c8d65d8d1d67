/*
 * A tool panel where the user types the text of a text-design layer. On attach, a multiline edit
 * field is filled from the selected text-design layer, or else from text kept at the last detach,
 * and a global layout listener keeps the field and the action bar above the soft keyboard. The
 * show animation slides the root view in and opens the keyboard only if the animation is not
 * canceled. Before detach, the listener and keyboard are dropped, and on a non-animated detach the
 * trimmed text creates a layer, updates the edited layer, or removes it when blank.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.text_design.R;
import ly.img.android.pesdk.ui.utils.ViewUtils;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;
import ly.img.android.pesdk.utils.VectorUtils;

public class TextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
    TextView.OnEditorActionListener {
  public static final String TOOL_ID = "imgly_tool_text_design";
  private static final int LAYOUT = R.layout.imgly_panel_tool_text_design;

  private View panelView;
  /**
   * Its paint copies the edit field's typeface and size, so its line height decides how many lines
   * fit above the keyboard.
   */
  private TextInBoundsDrawer textMeasure;
  private EditText editText;
  private UiConfigTextDesign uiConfig;
  private UiStateTextDesign uiStateConfig;

  private View actionBar = null;
  private View blurView;
  private View contentView = null;
  /**
   * Text kept from the last detach; it is reused on the next attach only when no text-design layer
   * is selected.
   */
  private String currentText = "";
  private LayerListSettings layerSettings;
  /**
   * The layer being edited, or null when committing the text will create a new layer.
   */
  private TextDesignLayerSettings currentDesignSettings;

  /**
   * Requires StateHandler to init
   *
   * @param stateHandler the {@link StateHandler} instance
   */
  public TextDesignToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    uiConfig = stateHandler.get(UiConfigTextDesign.class);
    uiStateConfig = stateHandler.get(UiStateTextDesign.class);
    layerSettings = stateHandler.get(LayerListSettings.class);
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  @Override
  protected Class[] getHistorySettings() {
    return new Class[]{
        LayerListSettings.class
    };
  }

  @Override
  protected void onAttached(Context context, View panelView) {
    super.onAttached(context, panelView);

    this.panelView = panelView;
    // Looked up from the root view because the action bar lies outside the panel's layout; it may
    // be null, which later code checks.
    actionBar = this.panelView.getRootView().findViewById(ly.img.android.pesdk.ui.R.id.imglyActionBar);
    editText = (EditText) this.panelView.findViewById(R.id.textInputField);
    blurView = this.panelView.findViewById(R.id.rootView);
    contentView = this.panelView.findViewById(R.id.contentView);

    editText.setSingleLine(false);
    // Five lines is only the starting size; onGlobalLayout later sets min and max lines from the
    // visible height.
    editText.setLines(5);
    InputFilter[] fArray = new InputFilter[1];
    fArray[0] = TextInBoundsDrawer.getEditTextFilterEmoji();
    // This single-element array replaces any input filters that were set on the field before.
    editText.setFilters(fArray);

    AbsLayerSettings selected = layerSettings.getSelected();
    String text = "";
    currentDesignSettings = null;
    if (selected instanceof TextDesignLayerSettings) {
      currentDesignSettings = (TextDesignLayerSettings) selected;
      text = currentDesignSettings.getText();
    }

    // Reused text only fills an empty start for a new layer; an edited layer always shows its own
    // text.
    if (currentDesignSettings == null && !currentText.isEmpty()) {
      text = currentText;
    }

    editText.setText(text);
    // Puts the cursor after the last character.
    editText.setSelection(editText.getText().toString().length());

    // Registers the layout listener, so a keyboard resize reaches onGlobalLayout.
    checkKeyboardHeight(true);

    textMeasure = new TextInBoundsDrawer();
    TextPaint paint = textMeasure.getPaint();
    paint.setTypeface(editText.getTypeface());
    paint.setTextSize(editText.getTextSize());
  }

  @Override
  protected Animator createShowAnimator(View panelView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(blurView, "alpha", 0, 1),
        ObjectAnimator.ofFloat(blurView, View.TRANSLATION_Y, blurView.getHeight(), 0)
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(blurView));
    animatorSet.setDuration(300);
    animatorSet.addListener(new Animator.AnimatorListener() {
      // Android calls onAnimationEnd after onAnimationCancel, so this flag lets the end callback
      // tell the two apart.
      boolean isCanceled = false;

      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // The keyboard is shown only when the slide-in finished normally.
        switchKeyboardVisibility(isCanceled ? false : true);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        isCanceled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View panelView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
        ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, 0, panelView.getHeight())
    );
    animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    UiStateMenu configStateModel = getStateHandler().getStateModel(UiStateMenu.class);
    // Any editor action, such as Done or Enter, leaves the panel, and returning true consumes it.
    configStateModel.goBackwards(false);
    return true;
  }

  public void checkKeyboardHeight(boolean active) {
    if (panelView != null) {
      ViewTreeObserver vto = panelView.getViewTreeObserver();
      // The listener is always removed first, so repeated calls with true never register it twice.
      vto.removeOnGlobalLayoutListener(this);
      if (active) {
        vto = panelView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
      } else {
        // Deactivating clears the shifts that onGlobalLayout applied to the field and the action
        // bar.
        editText.setTranslationY(0);
        if (actionBar != null) {
          actionBar.setTranslationY(0);
        }
      }
    }
  }

  @Override
  public void onGlobalLayout() {
    if (panelView != null) {
      // The rect comes from a recycler and goes back at the end of this method, so it must not be
      // kept.
      Rect visibleThisFrame = ViewUtils.obtainScreenVisibleDisplayFrame(panelView.getRootView());

      int[] p = new int[2];
      panelView.getLocationOnScreen(p);

      // Simulate screen size by adding the global y offset
      if (p[1] < visibleThisFrame.top) {
        p[1] += visibleThisFrame.top;
      }
      if (editText != null && actionBar != null && contentView != null) {

        // Fit content height to the visible area above the keyboard
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The content fills the visible area minus the action bar; for example, a 1200 px visible
        // frame and a 150 px bar give 1050 px.
        layoutParams.height = visibleThisFrame.height() - actionBar.getHeight();
        contentView.invalidate();

        // Move Actionbar To Keyboard
        float y0 = ViewUtils.getOriginScreenViewY(actionBar);
        float y1 = y0 + actionBar.getHeight();

        // A positive value means the keyboard covers the bar's bottom; for example, y1 = 1900 and
        // bottom = 1200 give 700, so the bar moves up by 700 px, and a negative overlap leaves it
        // in place.
        float overlapB = y1 - visibleThisFrame.bottom;

        actionBar.setTranslationY(-Math.max(0, overlapB));

        // The frame is cut against the bar's shifted top and bottom before its centre and height
        // are read below.
        VectorUtils.cutVerticalIntersection(visibleThisFrame, y0 + actionBar.getTranslationY(), y1 + actionBar.getTranslationY());

        // Move content to keyboard if edit field is too far above
        float y0content = ViewUtils.getOriginScreenViewY(contentView);
        // The content is shifted only when the bar sits in the upper half of the frame, and only
        // downward to clear the bar's bottom, never upward.
        if (y0 < visibleThisFrame.centerY()) {
          contentView.setTranslationY(Math.max(0, y1 - y0content));
        }

        // For example, 1050 px of height and a 60 px line height give 17 lines, with at least 1.
        // Line counts are set only when they change, since setting them lays the view out again
        // and would call this method again.
        int minLineCount = Math.max(1, (int)((visibleThisFrame.height() - actionBar.getHeight()) / textMeasure.getUnsafeLineHeight()));
        if (minLineCount != editText.getMaxLines()) {
          editText.setMinLines(minLineCount);
          editText.setMaxLines(minLineCount);
        }
      }
      // Returns the obtained rect to the recycler.
      RectRecycler.recycle(visibleThisFrame);
    }
  }

  /**
   * Color given to new and edited layers, taken from the last used text color.
   */
  protected int getColor() {
    return uiStateConfig.getLatestUsedTextColor();
  }

  @Override
  protected int onBeforeDetach(View panelView, boolean isDetachAnimated) {
    super.onBeforeDetach(panelView, isDetachAnimated);

    if (blurView != null) {
      AnimatorSet animatorSet = new AnimatorSet();
      // Slides the root view from its current offset down by its measured height; this runs alone
      // and is not waited on.
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(blurView, View.TRANSLATION_Y, blurView.getTranslationY(), blurView.getMeasuredHeight())
      );
      animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
      animatorSet.setDuration(300);
      animatorSet.start();
    }
    // The listener is removed and the translations reset before the keyboard hides, so the hiding
    // does not shift the views again.
    checkKeyboardHeight(false);
    switchKeyboardVisibility(false);

    // The text is committed only when the detach is not animated.
    if (!isDetachAnimated && editText != null) {
      onTextChanged(editText.getText().toString().trim());
    }
    // Returns 300, the same duration as the slide-out animation.
    return 300;
  }

  @Override
  protected void onDetached() {
    // Kept untrimmed, so the next attach shows exactly what was typed.
    currentText = editText != null ? editText.getText().toString() : "";
    View panelView = null;
    if (this.panelView != null) {
      // The action bar is found again from the root so the shift applied while typing is cleared
      // even if the field is gone.
      panelView = this.panelView.getRootView();
    }
    View actionBar = null;
    if (panelView != null) {
      actionBar = panelView.findViewById(ly.img.android.pesdk.ui.R.id.imglyActionBar);
    }
    if (actionBar != null) {
      actionBar.setTranslationY(0);
    }
  }

  private void switchKeyboardVisibility(boolean activate) {
    if (editText != null) {
      InputMethodManager imm = (InputMethodManager) PESDK.getAppSystemService(Context.INPUT_METHOD_SERVICE);
      if (activate) {
        // Focus is requested first because the soft input is shown for the focused view.
        editText.requestFocusFromTouch();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  private void onTextChanged(String s) {
    // Blank or whitespace-only text never creates or updates a layer.
    if (!s.trim().isEmpty()) {
      if (currentDesignSettings == null) {
        StateHandler stateHandler = getStateHandler();

        UiStateTextDesign stateModel = stateHandler.getStateModel(UiStateTextDesign.class);

        AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);
        // New layers use the layout that was used most recently, and the call fails if that asset
        // is missing.
        TextDesign text = assetConfig.requireAssetById(TextDesign.class, stateModel.getLatestUsedLayoutId());

        TextDesignLayerSettings textDesignLayerSettings = stateHandler.createLayerSettingsModel(TextDesignLayerSettings.class, text);
        textDesignLayerSettings.setText(s);
        textDesignLayerSettings.setColor(getColor());

        CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
        // With auto-select on, the new layer is added and selected; otherwise it is only added and
        // the end state is saved right away.
        if (canvasSettings.getAutoSelectSprites()) {
          layerSettings.addAndSelectLayer(textDesignLayerSettings);
        } else {
          layerSettings.addLayer(textDesignLayerSettings);
          saveEndState();
        }
      } else {
        // An existing layer takes the new text and the latest color and becomes the selection
        // again.
        currentDesignSettings.setText(s);
        currentDesignSettings.setColor(getColor());
        layerSettings.setSelected(currentDesignSettings);
      }
    } else if (currentDesignSettings != null) {
      // Clearing the text of an edited layer deletes that layer; blank text with no layer does
      // nothing.
      layerSettings.removeLayer(currentDesignSettings);
    }
  }
}
