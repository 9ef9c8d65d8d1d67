package io.github.renrovik.tiffrenderer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** Opens a TIFF from an Android [Uri] (ContentProvider or file). */
public suspend fun TiffRenderer.Companion.open(
    context: Context,
    uri: Uri,
    options: TiffOptions = TiffOptions(),
): TiffRenderer = open(TiffSource.fromUri(context, uri), options)

/** Opens a local TIFF [File]. */
public suspend fun TiffRenderer.Companion.open(
    file: File,
    options: TiffOptions = TiffOptions(),
): TiffRenderer = open(TiffSource.fromFile(file), options)

/** Opens a TIFF from [pfd]; the descriptor is duplicated when read and stays owned by the caller. */
public suspend fun TiffRenderer.Companion.open(
    pfd: ParcelFileDescriptor,
    options: TiffOptions = TiffOptions(),
): TiffRenderer = open(TiffSource.borrowed(pfd), options)

/** One-shot convenience renderer for quick previews. */
public suspend fun TiffRenderer.Companion.renderBitmap(
    context: Context,
    uri: Uri,
    pageIndex: Int,
    maxWidth: Int,
    maxHeight: Int = Int.MAX_VALUE,
): Bitmap =
    render(TiffSource.fromUri(context, uri), pageIndex, RenderSize.fit(maxWidth, maxHeight)).image.asAndroidBitmap()
