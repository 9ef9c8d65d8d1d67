/*
 * Registers the basic font set with the settings holder's asset configuration. init fetches the
 * FontAsset map from the AssetConfig model once, then adds one FontAsset per id. Each path is the
 * fonts/ folder constant followed by a file name. The method keeps no state of its own; it only
 * needs a holder that can supply an AssetConfig model.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Final and package-private with only a static entry point, so it is used through init and never
 * subclassed.
 */
final class InitAssetsFontBasic {

    // region Static
    static void init(SettingsHolderInterface settingsHolder) {
        // Every add below goes into this one map, taken once from the AssetConfig model.
        ConfigMap<FontAsset> fontList = settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class);

        // The id and file name are separate arguments, so the extension (.otf or .ttf) must match
        // the real file. Here the path becomes "fonts/" + "imgly_font_aleo_bold.otf" =
        // "fonts/imgly_font_aleo_bold.otf".
        fontList.add(new FontAsset("imgly_font_aleo_bold", fontAssetsFolder + "imgly_font_aleo_bold.otf"));
        fontList.add(new FontAsset("imgly_font_ostrich_sans_black", fontAssetsFolder + "imgly_font_ostrich_sans_black.otf"));
        fontList.add(new FontAsset("imgly_font_amaticsc", fontAssetsFolder + "imgly_font_amaticsc.ttf"));
        fontList.add(new FontAsset("imgly_font_sancreek", fontAssetsFolder + "imgly_font_sancreek.ttf"));
        fontList.add(new FontAsset("imgly_font_kumar_one_outline", fontAssetsFolder + "imgly_font_kumar_one_outline.ttf"));

        // Blank lines only group the calls visually; each add is independent and order within the
        // block carries no other rule shown here.
        fontList.add(new FontAsset("imgly_font_fira_sans_regular", fontAssetsFolder + "imgly_font_fira_sans_regular.ttf"));
        fontList.add(new FontAsset("imgly_font_nixie_one", fontAssetsFolder + "imgly_font_nixie_one.ttf"));
        fontList.add(new FontAsset("imgly_font_lobster", fontAssetsFolder + "imgly_font_lobster.otf"));
        fontList.add(new FontAsset("imgly_font_molle", fontAssetsFolder + "imgly_font_molle.ttf"));
        fontList.add(new FontAsset("imgly_font_ostrich_sans_bold", fontAssetsFolder + "imgly_font_ostrich_sans_bold.otf"));

        fontList.add(new FontAsset("imgly_font_oswald_semi_bold", fontAssetsFolder + "imgly_font_oswald_semi_bold.ttf"));
        fontList.add(new FontAsset("imgly_font_codystar", fontAssetsFolder + "imgly_font_codystar.ttf"));
        fontList.add(new FontAsset("imgly_font_poppins", fontAssetsFolder + "imgly_font_poppins.ttf"));
        fontList.add(new FontAsset("imgly_font_trash_hand", fontAssetsFolder + "imgly_font_trash_hand.ttf"));
        fontList.add(new FontAsset("imgly_font_archivo_black", fontAssetsFolder + "imgly_font_archivo_black.ttf"));

        fontList.add(new FontAsset("imgly_font_carter_one", fontAssetsFolder + "imgly_font_carter_one.ttf"));
        fontList.add(new FontAsset("imgly_font_krona_one", fontAssetsFolder + "imgly_font_krona_one.ttf"));
        fontList.add(new FontAsset("imgly_font_monoton", fontAssetsFolder + "imgly_font_monoton.ttf"));
        fontList.add(new FontAsset("imgly_font_notable", fontAssetsFolder + "imgly_font_notable.ttf"));
        // The id and file name need not be spelled alike; here both use palanquin_dark_semi_bold,
        // giving "fonts/imgly_font_palanquin_dark_semi_bold.ttf".
        fontList.add(new FontAsset("imgly_font_palanquin_dark_semi_bold", fontAssetsFolder + "imgly_font_palanquin_dark_semi_bold.ttf"));

        fontList.add(new FontAsset("imgly_font_stint_ultra_expanded", fontAssetsFolder + "imgly_font_stint_ultra_expanded.ttf"));
        fontList.add(new FontAsset("imgly_font_yeseva_one", fontAssetsFolder + "imgly_font_yeseva_one.ttf"));
        fontList.add(new FontAsset("imgly_font_vt323", fontAssetsFolder + "imgly_font_vt323.ttf"));

        /* Alias ids that reuse the font files above */
        fontList.add(new FontAsset("imgly_font_bernier_regular", fontAssetsFolder + "imgly_font_sancreek.ttf"));
        fontList.add(new FontAsset("imgly_font_cheque_regular", fontAssetsFolder + "imgly_font_kumar_one_outline.ttf"));
        fontList.add(new FontAsset("imgly_font_gagalin_regular", fontAssetsFolder + "imgly_font_permanent_marker.ttf"));
        fontList.add(new FontAsset("imgly_font_hagin_caps_thin", fontAssetsFolder + "imgly_font_nixie_one.ttf"));
        fontList.add(new FontAsset("imgly_font_nexa_script", fontAssetsFolder + "imgly_font_molle.ttf"));
        // The id imgly_font_perfograma resolves to "fonts/imgly_font_codystar.ttf", the same path
        // added for imgly_font_codystar, so two ids load one file.
        fontList.add(new FontAsset("imgly_font_perfograma", fontAssetsFolder + "imgly_font_codystar.ttf"));
    }
    // endregion

    // region Variables
    private static final String fontAssetsFolder = "fonts/";
    // endregion
}
