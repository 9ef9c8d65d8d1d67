/*
 * Registers the smart-sticker fonts: fetches the FontAsset map from the holder's AssetConfig model
 * and adds two ids.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

final class InitAssetsFontSmartSticker {

    // region Static
    static void init(SettingsHolderInterface settingsHolder) {
        ConfigMap<FontAsset> fontList = settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class);

        fontList.add(new FontAsset("imgly_font_nunito_bold", fontAssetsFolder + "imgly_font_nunito_bold.ttf"));
        // A second id for the same path, "fonts/imgly_font_nunito_bold.ttf", so either id loads
        // that one file.
        fontList.add(new FontAsset("imgly_font_static_bold", fontAssetsFolder + "imgly_font_nunito_bold.ttf"));
    }
    // endregion

    // region Variables
    private static final String fontAssetsFolder = "fonts/";
    // endregion
}
