/*
 * Collects one caption row of at most 32 characters, plus finished earlier lines and style runs
 * keyed by character position, and turns them into a positioned Cue. Callers append or backspace
 * characters in text. Backspace also pulls trailing style runs back so they stay at or before the
 * end of the text. build joins the stored lines with newlines, appends the styled row from
 * buildStyledText, and works out the horizontal anchor and line from indent, tabOffset,
 * captionMode, columnIndex and rowStart. A builder with no lines and no text gives null.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class CaptionBuilder {
	public final ArrayList<StyleRun> styleRuns;
	public final ArrayList<CharSequence> lines;
	public final StringBuilder text;
	public byte captionMode;
	public int columnIndex;
	public int indent;
	public int tabOffset;
	public byte rowStart;

	public CaptionBuilder(int mode, int row) {
		styleRuns = new ArrayList<StyleRun>();
		lines = new ArrayList<CharSequence>();
		text = new StringBuilder();
		captionMode = (byte) mode;
		styleRuns.clear();
		lines.clear();
		text.setLength(0);
		// With the default 15, build takes the above-7 branch and uses a line anchor of 15 - 17 =
		// -2.
		columnIndex = 15;
		indent = 0;
		tabOffset = 0;
		rowStart = (byte) row;
	}

	public final boolean isEmpty() {
		return styleRuns.isEmpty() && lines.isEmpty() && text.length() == 0;
	}

	public final void append(char ch) {
		// Characters beyond 32 are dropped, so one row never exceeds the 32-column width that
		// build's margin arithmetic assumes.
		if (text.length() < 32) {
			text.append(ch);
		}
	}

	public final void backspace() {
		int m = text.length();
		if (m > 0) {
			text.delete(m - 1, m);
			// Walks from the last run backwards and moves each run that started at the old end m
			// down by one. It stops at the first run that starts elsewhere. Example: length 5 with
			// runs at 2, 5, 5 becomes length 4 with runs at 2, 4, 4.
			for (int p = styleRuns.size() - 1; p >= 0; p--) {
				StyleRun r = styleRuns.get(p);
				if (r.position == m) {
					r.position--;
				} else {
					break;
				}
			}
		}
	}

	public final Cue build(int pos) {
		SpannableStringBuilder b = new SpannableStringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			b.append(lines.get(i));
			b.append('\n');
		}
		b.append(buildStyledText());
		// With no stored lines and no current text there is nothing to show, so no cue is made.
		if (b.length() == 0) {
			return null;
		}
		// start is the left margin in columns. end is the number of columns left free on the
		// right; it counts the whole of b, newlines included. Example: indent 4, tabOffset 0 and
		// 10 characters give start 4, end 18, diff -14.
		int start = indent + tabOffset;
		int end = 32 - start - b.length();
		int diff = start - end;
		// 0 anchors at the start, 1 at the center, 2 at the end
		if (pos == Integer.MIN_VALUE) {
			// With no anchor given, any mode other than 2 anchors at the start. Mode 2 centers
			// when the margins differ by fewer than 3 columns or the text overflows (end below 0).
			// Otherwise it uses the start when the left margin is not larger, else the end.
			// Example: start 4, end 18 in mode 2 gives 0; start 20, end 2 gives 2.
			if (captionMode != 2 || (Math.abs(diff) >= 3 && end >= 0)) {
				pos = captionMode != 2 || diff <= 0 ? 0 : 2;
			} else {
				pos = 1;
			}
		}

		float line;
		switch (pos) {
			case 1:
				line = 0.5f;
				break;
			case 2:
				// An end anchor measures from the right, so start becomes 32 minus the free right
				// columns and then uses the start formula.
				start = 32 - end;
			//$FALL-THROUGH$
			case 0:
			default:
				// Maps columns 0 to 32 onto 0.1 to 0.9; start 4 gives 0.1 + 0.125 * 0.8 = 0.2.
				line = 0.1f + ((float) start / 32.0f) * 0.8f;
				break;
		}

		int lineAnchor = this.columnIndex;
		// Rows above 7 become negative offsets (15 gives -2). In mode 1 lower rows shift by
		// rowStart - 1, so columnIndex 5 with rowStart 3 gives 3.
		if (lineAnchor > 7) {
			lineAnchor -= 17;
		} else if (captionMode == 1) {
			lineAnchor -= rowStart - 1;
		}

		return new Cue(b, Layout.Alignment.ALIGN_NORMAL, null, null, lineAnchor, 1, Integer.MIN_VALUE, line, pos,
				Integer.MIN_VALUE, -3.4028235E38F, -3.4028235E38F, -3.4028235E38F, false, -16777216, Integer.MIN_VALUE,
				0.0F, 0);
	}

	/**
	 * Turns style runs into spans over the current text. Each run's state holds from its position
	 * up to the next run's position. Underline and italic spans open when their state turns on and
	 * close at the first run where it turns off. A color span closes whenever a later run changes
	 * the color. Spans still open at the end close at the text length.
	 */
	public final SpannableString buildStyledText() {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int textLength = ssb.length();
		int underlineStartPosition = -1;
		int italicStartPosition = -1;
		int colorStartPosition = 0;
		int intColor = -1;
		// -1 means no color span is open, so the first color change only records where one starts.
		int currentColor = -1;
		boolean italic = false;
		for (int i = 0; i < styleRuns.size(); i++) {
			StyleRun styleRun = styleRuns.get(i);
			boolean addStyle = styleRun.underline;

			// style 8 keeps the previous style, 7 turns italic on, any other selects a color
			if (styleRun.style != 8) {
				if (styleRun.style == 7) {
					italic = true;
				} else {
					intColor = CaptionDecoder.COLORS[styleRun.style];
					italic = false;
				}
			}

			int nextRunIndex = i + 1;
			int nextRunStartPosition = nextRunIndex < styleRuns.size() ? styleRuns.get(nextRunIndex).position : textLength;
			// A run followed by another at the same position adds no span edges, but its italic
			// and color choices carry into the next run, so the last run in such a stack wins.
			if (styleRun.position == nextRunStartPosition) {
				continue;
			}

			if (underlineStartPosition != -1) {
				if (!addStyle) {
					addUnderlineSpan(ssb, underlineStartPosition, styleRun.position);
					underlineStartPosition = -1;
				}
			} else if (addStyle) {
				underlineStartPosition = styleRun.position;
			}

			if (italicStartPosition != -1) {
				if (!italic) {
					addItalicSpan(ssb, italicStartPosition, styleRun.position);
					italicStartPosition = -1;
				}
			} else if (italic) {
				italicStartPosition = styleRun.position;
			}

			if (intColor != currentColor) {
				if (currentColor != -1) {
					addColorSpan(ssb, currentColor, colorStartPosition, styleRun.position);
				}
				currentColor = intColor;
				colorStartPosition = styleRun.position;
			}
		}
		// Each closing span is skipped when it would start at the text end and be empty.
		if (underlineStartPosition != -1 && underlineStartPosition != textLength) {
			addUnderlineSpan(ssb, underlineStartPosition, textLength);
		}
		if (italicStartPosition != -1 && italicStartPosition != textLength) {
			addItalicSpan(ssb, italicStartPosition, textLength);
		}
		if (colorStartPosition != textLength && currentColor != -1) {
			addColorSpan(ssb, currentColor, colorStartPosition, textLength);
		}
		return new SpannableString(ssb);
	}

	private static void addUnderlineSpan(SpannableStringBuilder ssb, int start, int end) {
		ssb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static void addItalicSpan(SpannableStringBuilder ssb, int start, int end) {
		ssb.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static void addColorSpan(SpannableStringBuilder ssb, int color, int start, int end) {
		ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
