/*
 * Runs a photo-editing panel where the user picks one color adjustment from a horizontal list and
 * edits it with a single shared slider. A click on an option sets currentSeekMode, and
 * updateSeekBar then reads that adjustment from ColorAdjustmentSettings, converts it to slider
 * units, sets the slider range and animates the slider in or out. Moving the slider goes through
 * onOnSeekBarValueChange, which applies the inverse conversion and writes the setting. Releasing
 * the thumb or closing the slider saves a local history step. An optional quick list offers undo
 * and redo, and their enabled state follows the history state.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.adjustment.R;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.utils.SetVisibilityAfterAnimation;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * ToolPanel for color manipulation like brightness, contrast, etc.
 */
public class AdjustmentToolPanel extends AbstractToolPanel implements SeekSlider.OnSeekBarChangeListener,
        DataSourceListAdapter.OnItemClickListener<AdjustOption> {


    /**
     * Compared with the menu state's single-tool id in createShowAnimator to decide whether the
     * show animation runs instantly.
     */
    public static final String TOOL_ID = "imgly_tool_adjustment";
    private static final int LAYOUT = R.layout.imgly_panel_tool_adjust;

    /**
     * Ids compared with getId() of list items; currentSeekMode holds one of them. updateSeekBar
     * accepts only NONE, RESET and the adjustment ids, and throws for UNDO, REDO or any other
     * value.
     */
    public static final int OPTION_UNDO = 0;
    public static final int OPTION_REDO = 1;
    public static final int OPTION_NONE = 2;
    public static final int OPTION_GAMMA = 3;
    public static final int OPTION_CLARITY = 4;
    public static final int OPTION_CONTRAST = 5;
    public static final int OPTION_SATURATION = 6;
    public static final int OPTION_BRIGHTNESS = 7;
    public static final int OPTION_TEMPERATURE = 8;
    public static final int OPTION_HIGHLIGHT = 9;
    public static final int OPTION_EXPOSURE = 10;
    public static final int OPTION_SHADOW = 11;
    public static final int OPTION_BLACKS = 12;
    public static final int OPTION_WHITES = 13;
    public static final int OPTION_RESET = 14;
    public static final int OPTION_SHARPNESS = 15;
    private final UiConfigAdjustment uiConfig;
    private final ColorAdjustmentSettings colorAdjustmentSettings;
    private HorizontalListView listView;
    private RecyclerView quickOptionListView;
    private DataSourceListAdapter adjustmentListAdapter;
    private SeekSlider seekBar;
    /**
     * Adjustment currently bound to the slider, where NONE means the slider is hidden. It is not
     * cleared in onDetached, so onAttached can restore the selection.
     */
    private int currentSeekMode = OPTION_NONE;
    private DataSourceListAdapter quickListAdapter;
    /**
     * Kept so that history changes can update the toggle items in place; it stays null when the
     * layout has no quick option list.
     */
    private ArrayList<OptionItem> quickOptionList;

    public AdjustmentToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        colorAdjustmentSettings = stateHandler.getSettingsModel(ColorAdjustmentSettings.class);
        uiConfig = stateHandler.getStateModel(UiConfigAdjustment.class);
    }

    /**
     * A ToggleOption is enabled only if it is the redo item with a redo step available, or the
     * undo item with an undo step available, so any other toggle is disabled. Each toggle is
     * invalidated so the adapter redraws it. Nothing happens until onAttached has built the quick
     * list.
     */
    protected void onHistoryButtonStateChanged(HistoryState historyState) {
        if (quickOptionList != null) {
            for (OptionItem item : quickOptionList) {
                if (item instanceof ToggleOption) {
                    ToggleOption optionItem = (ToggleOption) item;
                    boolean enabled = (optionItem.getId() == OPTION_REDO && historyState.hasRedoState(1)
                            || optionItem.getId() == OPTION_UNDO && historyState.hasUndoState(1));
                    optionItem.setEnabled(enabled);
                    quickListAdapter.invalidateItem(optionItem);
                }
            }
        }
    }


    @Override
    protected Class<? extends Settings>[] getHistorySettings() {
        // Declares ColorAdjustmentSettings as the settings tracked for this panel's local history.
        return new Class[]{
                ColorAdjustmentSettings.class
        };
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);
        listView = (HorizontalListView) view.findViewById(ly.img.android.pesdk.ui.R.id.optionList);

        // The quick option list is optional in the layout; when it is absent, quickOptionListView,
        // quickListAdapter and quickOptionList stay null.
        View quickOptionList1 = view.findViewById(R.id.quickOptionList);

        adjustmentListAdapter = new DataSourceListAdapter();

        List<AdjustOption> optionList = createOptionList();
        adjustmentListAdapter.setData(optionList);
        adjustmentListAdapter.setOnItemClickListener(this);

        listView.setAdapter(adjustmentListAdapter);

        if (quickOptionList1 != null) {
            quickOptionListView = (HorizontalListView) quickOptionList1;
            quickListAdapter = new DataSourceListAdapter();
            quickOptionList = createQuickOptionList();
            quickListAdapter.setData(quickOptionList);
            quickListAdapter.setOnItemClickListener(new QuickListClickListener());
            quickOptionListView.setAdapter(quickListAdapter);
        }
        seekBar = (SeekSlider) view.findViewById(R.id.seekBar);

        // Hidden immediately. Its height is unknown before layout, so the downward offset is
        // applied in the posted runnable below.
        seekBar.setAlpha(0);
        seekBar.setOnSeekBarChangeListener(this);

        // Runs after layout, when getHeight returns the real height. It pushes the slider and
        // quick list down by the slider's height so updateSeekBar can later slide them up into
        // place.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setAlpha(0);
                seekBar.setTranslationY(seekBar.getHeight());
                if (quickOptionListView != null) {
                    quickOptionListView.setTranslationY(seekBar.getHeight());
                }
            }
        });

        // When the panel is attached again with an adjustment still active, the list selection and
        // scroll position are restored and the slider reopens. NONE and RESET leave the slider
        // closed.
        boolean skipSeekbarOpening = currentSeekMode == OPTION_NONE || currentSeekMode == OPTION_RESET;
        if (skipSeekbarOpening) {
            return;
        }
        for (int i = 0; i < optionList.size(); i++) {
            AdjustOption adjustOption = optionList.get(i);
            if (adjustOption.getId() == currentSeekMode) {
                adjustmentListAdapter.setSelection(adjustOption);
                listView.scrollToPosition(i);
                updateSeekBar();
                break;
            }
        }
    }

    /**
     * Overridable hook; the default returns the quick options from the adjustment UI config.
     */
    protected ArrayList<OptionItem> createQuickOptionList() {
        return uiConfig.getQuickOptionList();
    }

    /**
     * Overridable hook; the default returns the adjustment options from the UI config.
     */
    protected ArrayList<AdjustOption> createOptionList() {

        return uiConfig.getOptionList();
    }

    @Override
    protected Animator createShowAnimator(View toolLayout) {
        AnimatorSet resultSet = new AnimatorSet();

        // Fades in while sliding up by a distance equal to the option list's height;
        // createExitAnimator plays the reverse.
        resultSet.playTogether(
                ObjectAnimator.ofFloat(toolLayout, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(toolLayout, "translationY", listView.getHeight(), 0f));
        resultSet.addListener(new SetHardwareAnimatedViews(toolLayout));
        // Duration is zero when this panel is the only tool, so the panel appears without
        // animation; otherwise it is 300 ms.
        resultSet.setDuration(TOOL_ID.equals(getStateHandler().getStateModel(UiStateMenu.class).getSingleToolId()) ? 0L : 300L);

        return resultSet;
    }

    @Override
    protected Animator createExitAnimator(View toolLayout) {
        AnimatorSet resultSet = new AnimatorSet();

        resultSet.playTogether(
                ObjectAnimator.ofFloat(toolLayout, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(toolLayout, "translationY", 0f, listView.getHeight()));
        resultSet.addListener(new SetHardwareAnimatedViews(toolLayout));
        resultSet.setDuration(300L);

        return resultSet;
    }

    @Override
    protected void onDetached() {
        // Unhooks the slider so that value changes after detach no longer write settings.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
    }

    @Override
    public void onItemClick(AdjustOption item) {
        // Reset restores the default values. Unless the mode was already RESET, currentSeekMode
        // then becomes RESET, so updateSeekBar hides the slider and saves a history step. A second
        // Reset click switches the mode to NONE.
        if (item.getId() == OPTION_RESET) {
            colorAdjustmentSettings.setDefaultValues();
            adjustmentListAdapter.setSelection(null);
        }
        // Clicking the active option again turns it off. For example, with the mode on CONTRAST, a
        // CONTRAST click sets NONE, clears the selection and hides the slider.
        boolean deselect = currentSeekMode == item.getId();
        currentSeekMode = deselect ? OPTION_NONE
                : item.getId();

        if (deselect) {
            adjustmentListAdapter.setSelection(null);
        }

        updateSeekBar();
    }

    /**
     * Each case sets show and newValue, the stored setting converted to slider units. The range is
     * then set, and one 300 ms animation moves the slider value, alpha and offset together.
     */
    protected void updateSeekBar() {
        boolean show = false;
        float newValue = 0;
        switch (currentSeekMode) {
            case OPTION_CLARITY: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getClarity();
                break;
            }
            case OPTION_CONTRAST: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getContrast();
                // Positive contrast is stored at twice the slider value, so a stored 1.0 shows as
                // 0.5. Negative values pass through unchanged. onOnSeekBarValueChange doubles
                // positive values back.
                if (newValue > 0) {
                    newValue /= 2;
                }

                break;
            }
            case OPTION_GAMMA: {
                show = true;
                seekBar.setSnapValue(0f);
                // Slider zero corresponds to gamma 1. Example: gamma 0.75 gives -0.25, and
                // dividing by 0.5 gives -0.5 on the slider; gamma 1.4 gives 0.4, which is not
                // changed.
                newValue = colorAdjustmentSettings.getGamma() - 1;
                // Negative slider values map to half the gamma range
                if (!(newValue > 0)) {
                    newValue /= 0.5f;
                }
                break;
            }

            case OPTION_NONE:
            case OPTION_RESET: {
                show = false;
                newValue = 0;
                // Closing the slider commits the current values as a local history step.
                saveLocalState();
                break;
            }

            case OPTION_SATURATION: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getSaturation();
                break;
            }

            case OPTION_BRIGHTNESS: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getBrightness();
                break;
            }

            case OPTION_TEMPERATURE: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getTemperature();
                break;
            }

            case OPTION_HIGHLIGHT: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getHighlight();
                break;
            }
            case OPTION_EXPOSURE: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getExposure();
                break;
            }
            case OPTION_SHADOW: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getShadow();
                // Unlike contrast, shadow is halved across its whole range, so a stored 0.6 shows
                // as 0.3 and a stored -0.6 shows as -0.3.
                newValue /= 2f;
                break;
            }
            case OPTION_BLACKS: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getBlacks();
                break;
            }
            case OPTION_WHITES: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getWhites();
                break;
            }
            case OPTION_SHARPNESS: {
                show = true;
                seekBar.setSnapValue(0f);
                newValue = colorAdjustmentSettings.getSharpness();
                break;
            }
            default:
                // Reached for UNDO, REDO or any unknown id, none of which has a slider mapping.
                throw new RuntimeException("Unsupported SeekMode " + currentSeekMode);
        }


        // Records the thumb's relative position before the range changes and restores it
        // afterwards, so the thumb does not jump when another option has different limits. The
        // value animator then moves it to newValue.
        float percentageProgress = seekBar.getPercentageProgress();
        final AdjustOption option = uiConfig.getAdjustOption(currentSeekMode);
        seekBar.setSteps(1024);
        // Options without a configured limit, or whose min is not below max, fall back to -1 to 1.
        // For example, min 0.5 with max 0.5 is logged and ignored.
        if (option == null) {
            seekBar.setMin(-1.0f);
            seekBar.setMax(1.0f);
        } else {
            float optionMin = option.getMin();
            float optionMax = option.getMax();

            if (optionMin < optionMax) {
                seekBar.setMin(optionMin);
                seekBar.setMax(optionMax);
            } else {
                Log.i("IMGLY", "Adjustment limit of " + option.getName() + "ignored because `min` is bigger or equal `max`");
                seekBar.setMin(-1.0f);
                seekBar.setMax(1.0f);
            }
        }
        seekBar.setPercentageProgress(percentageProgress);

        AnimatorSet resultSet = new AnimatorSet();

        // Each animator starts from the current property value, so a second click during a running
        // animation continues from wherever the views are. When hiding, alpha goes to 0 and the
        // translation goes to the slider's height.
        resultSet.playTogether(
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), newValue),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), (show == false) ? 0f : 1f),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.getTranslationY(), (show == false) ? seekBar.getHeight() : 0f),

                ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.getTranslationY(), (show == false) ? seekBar.getHeight() : 0f)
        );

        // The stage receives the slider's resting top edge on screen, which is its current y minus
        // its translation. This reflects the final position even while the slider is still offset.
        // The value -1 is passed when the slider is hidden.
        if (show) {
            int[] location = new int[2];
            seekBar.getLocationOnScreen(location);
            updateStageOverlapping((int) (location[1] - seekBar.getTranslationY()));
        } else {
            updateStageOverlapping(-1);
        }

        resultSet.addListener(new SetVisibilityAfterAnimation(seekBar));
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.setDuration(300l);

        resultSet.start();

    }

    @Override
    public void onOnSeekBarValueChange(SeekSlider seekSlider, float value) {
        // Inverse of the mapping in updateSeekBar. NONE and RESET have no case, so value changes
        // in those modes are ignored.
        switch (currentSeekMode) {
            case OPTION_CLARITY: {
                colorAdjustmentSettings.setClarity(value);
                break;
            }
            case OPTION_CONTRAST: {
                // Slider 0.5 becomes contrast 1.0; negative slider values are stored unchanged.
                if (value > 0) {
                    value *= 2;
                }
                colorAdjustmentSettings.setContrast(value);
                break;
            }
            case OPTION_GAMMA: {
                // Slider -0.5 is halved to -0.25 and stored as gamma 0.75, while slider 0.4 is
                // stored as gamma 1.4.
                if (!(value > 0)) {
                    value *= 0.5f;
                }
                colorAdjustmentSettings.setGamma(value + 1f);
                break;
            }
            case OPTION_SATURATION: {
                colorAdjustmentSettings.setSaturation(value);
                break;
            }

            case OPTION_BRIGHTNESS: {
                colorAdjustmentSettings.setBrightness(value);
                break;
            }
            case OPTION_TEMPERATURE: {
                colorAdjustmentSettings.setTemperature(value);
                break;
            }
            case OPTION_HIGHLIGHT: {
                colorAdjustmentSettings.setHighlight(value);
                break;

            }
            case OPTION_EXPOSURE: {
                colorAdjustmentSettings.setExposure(value);
                break;
            }
            case OPTION_SHADOW: {
                // Slider 0.3 is stored as shadow 0.6, matching the halving in updateSeekBar.
                colorAdjustmentSettings.setShadow(value * 2f);
                break;
            }
            case OPTION_BLACKS: {
                colorAdjustmentSettings.setBlacks(value);
                break;
            }
            case OPTION_WHITES: {
                colorAdjustmentSettings.setWhites(value);
                break;
            }
            case OPTION_SHARPNESS: {
                colorAdjustmentSettings.setSharpness(value);
                break;
            }
        }
    }

    @Override
    public void onOnSeekBarThumbLeaved(SeekSlider seekSlider, float value) {
        // Saves one history step per drag, when the thumb is released, rather than one for each
        // value change.
        saveLocalState();
    }


    /**
     * Handles quick list clicks. Redo and undo step through this panel's local history, and any
     * other id is ignored.
     */
    protected class QuickListClickListener implements DataSourceListAdapter.OnItemClickListener<OptionItem> {
        @Override
        public void onItemClick(OptionItem item) {
            switch (item.getId()) {
                case OPTION_REDO:
                    redoLocalState();
                    break;
                case OPTION_UNDO:
                    undoLocalState();
                    break;
            }
        }
    }
}
