/*
 * Shows a modal dialog that lists every picture in a CodecPictures collection as a row with a
 * lazily loaded thumbnail and a one-based label, and reports the user's choice through select.
 * Tapping a row passes its zero-based index, while dismissing the dialog or pressing cancel passes
 * null. Each row loads its own thumbnail in a coroutine tied to that row.
 */
package com.selbelio.OVFEditor.ui

import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alnonix.opticengine.codecs.CodecPictures
import com.selbelio.OVFEditor.R
import kotlinx.coroutines.CancellationException

@Composable
fun PictureSelection(
	pictures: CodecPictures,
	select: (index: Int?) -> Unit,
	@StringRes title: Int = R.string.choose_picture_to_edit,
) = AlertDialog(
	onDismissRequest = {
		select(null)
	},
	title = {
		Text(
			text = stringResource(title),
		)
	},
	text = {
		LazyColumn(
			modifier = Modifier.heightIn(
				max = 400.0.dp,
			),
		) {
			items(
				count = pictures.count,
				key = { index -> index },
			) { index ->
				val image: Bitmap? by produceState<Bitmap?>(
					initialValue = null,
					pictures,
					index,
				) {
					// produceState restarts this block whenever pictures or index changes, and
					// cancels it when the row leaves composition.
					try {
						value = pictures.thumbnail(index)
					}
					catch (e: CancellationException) {
						// Rethrowing cancellation stops the coroutine when the row scrolls away,
						// instead of the general catch below swallowing it.
						throw e
					}
					catch (_: Exception) {
						// A failed thumbnail leaves the placeholder empty
					}
				}

				Row(
					modifier = Modifier
						.fillMaxWidth()
						.clickable {
							select(index)
						}
						.padding(8.0.dp),
					horizontalArrangement = Arrangement.spacedBy(12.0.dp),
					verticalAlignment = Alignment.CenterVertically,
				) {
					// The fixed 72 by 56 dp box keeps each row the same height while its thumbnail
					// is still null.
					Box(
						modifier = Modifier.size(
							width = 72.0.dp,
							height = 56.0.dp,
						),
						contentAlignment = Alignment.Center,
					) {
						val thumbnail: Bitmap? = image

						if (thumbnail != null) {
							Image(
								bitmap = thumbnail.asImageBitmap(),
								contentDescription = null,
							)
						}
					}
					// Labels are one-based, so index 0 shows as photo 1.
					Text(
						text = stringResource(
							R.string.photo_number,
							index + 1,
						),
					)
				}
			}
		}
	},
	confirmButton = {
		TextButton(
			onClick = {
				select(null)
			},
		) {
			Text(
				text = stringResource(android.R.string.cancel),
			)
		}
	},
)
