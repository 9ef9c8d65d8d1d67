/*
 * Builds a native ad card from Android views and shows it inside Compose, but only when the host
 * activity exposes advertising and the width allows it. SaveNativeAd sets the advertising's
 * nativePlacement flag while it is composed, reads the current nativeAd and passes it to
 * nativeCard. nativeCard lays out attribution, icon, headline, advertiser, media and
 * call-to-action views, then registers them with the NativeAdView. The card is rebuilt when the ad
 * instance changes and destroyed when Compose releases it.
 */
package com.selbelio.OVFEditor.ui.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.selbelio.OVFEditor.R
import com.selbelio.OVFEditor.LocalHostActivity
import com.selbelio.OVFEditor.services.Advertising
import kotlin.math.roundToInt
import kotlin.text.isNullOrBlank

/**
 * Together with the two side insets this sets the minimum width: 12 * 2 + 120 = 144dp.
 */
private const val MinimumMediaSideDp = 120
private const val CardHorizontalInsetDp = 12

@Composable
fun SaveNativeAd() {
    val activity = LocalHostActivity.current
    // With no host activity or no advertising, nothing is composed.
    val advertising = activity?.advertising ?: return

    BoxWithConstraints(Modifier.fillMaxWidth(), Alignment.Center) {
        // Not enough room for the media view plus the card's side insets.
        if (maxWidth < (CardHorizontalInsetDp * 2 + MinimumMediaSideDp).dp) return@BoxWithConstraints

        // The flag is true only while this composable is on screen. If the advertising instance
        // changes, the old one is reset to false before the new one is set.
        DisposableEffect(advertising) {
            advertising.nativePlacement = true
            onDispose { advertising.nativePlacement = false }
        }

        // A null ad draws nothing. key(ad) makes a new ad create a fresh AndroidView, since the
        // factory runs only once per view.
        advertising.nativeAd?.let { ad ->
            key(ad) {
                // Width is capped at 420dp, and the card is centred by the surrounding box.
                // Releasing the view destroys the NativeAdView.
                AndroidView(
                    factory = { context -> context.nativeCard(ad) },
                    modifier = Modifier
                        .widthIn(max = 420.dp)
                        .fillMaxWidth()
                        .testTag("saveNativeAd"),
                    onRelease = { it.destroy() },
                )
            }
        }
    }
}

/**
 * Rounds to the nearest pixel, e.g. 12dp at density 2.625 gives 31.5, which becomes 32px.
 */
private fun Context.dpToPx(value: Int): Int =
    (value * resources.displayMetrics.density).roundToInt()

private fun Context.roundedDrawable(color: Int, radiusDp: Int): GradientDrawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = dpToPx(radiusDp).toFloat()
    }

private fun Context.label(text: String?, sizeSp: Float, color: Int): TextView =
    TextView(this).apply {
        this.text = text
        textSize = sizeSp
        setTextColor(color)
        // A null or blank asset hides the label, so it takes no space in the layout.
        if (text.isNullOrBlank()) visibility = View.GONE
    }

private fun Context.nativeCard(ad: NativeAd): NativeAdView {
    val card = NativeAdView(this).apply {
        background = roundedDrawable(Color.WHITE, 16).apply {
            setStroke(dpToPx(1), 0xFFE0E3E6.toInt())
        }
        // Clips children to the background's rounded outline, so content cannot overflow the 16dp
        // corners.
        clipToOutline = true
    }
    val column = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(
            dpToPx(CardHorizontalInsetDp),
            dpToPx(8),
            dpToPx(CardHorizontalInsetDp),
            dpToPx(CardHorizontalInsetDp),
        )
    }
    card.addView(column)
    val attribution = label(getString(R.string.ad_attribution), 12f, 0xFF616973.toInt()).apply {
        // The attribution text is forced left-to-right, even in right-to-left locales.
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
        minimumHeight = dpToPx(24)
    }
    column.addView(attribution)

    val summary = LinearLayout(this).apply { gravity = android.view.Gravity.CENTER_VERTICAL }
    column.addView(summary)
    val iconView = ImageView(this).apply {
        setImageDrawable(ad.icon?.drawable)
        scaleType = ImageView.ScaleType.FIT_CENTER
        // When the ad has no icon, the image view is hidden and the heading takes the row's width.
        if (drawable == null) visibility = View.GONE
    }
    summary.addView(iconView, LinearLayout.LayoutParams(dpToPx(44), dpToPx(44)).apply {
        marginEnd = dpToPx(10)
    })
    val heading = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
    // Zero width with weight 1 gives the heading whatever space the icon leaves.
    summary.addView(heading, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    val headlineView = label(ad.headline, 16f, 0xFF111315.toInt()).apply {
        setTypeface(typeface, Typeface.BOLD)
    }
    val advertiserView = label(ad.advertiser, 12f, 0xFF616973.toInt())
    heading.addView(headlineView)
    heading.addView(advertiserView)

    // The media area fills the column width and is a fixed 140dp tall.
    val mediaView = MediaView(this)
    column.addView(
        mediaView,
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(140)).apply {
            topMargin = dpToPx(10)
        },
    )
    val cta = label(ad.callToAction, 15f, Color.WHITE).apply {
        gravity = android.view.Gravity.CENTER
        minimumHeight = dpToPx(44)
        setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10))
        background = roundedDrawable(0xFF111315.toInt(), 10)
    }
    column.addView(
        cta,
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dpToPx(10)
        },
    )
    // All asset views are assigned to the card before registerNativeAd binds the ad and its media
    // view.
    card.headlineView = headlineView
    card.advertiserView = advertiserView
    card.iconView = iconView
    card.callToActionView = cta
    card.registerNativeAd(ad, mediaView)
    return card
}
