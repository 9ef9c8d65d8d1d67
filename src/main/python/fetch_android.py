"""Bridge between the fetch engine and yt-dlp: extract() answers with the JSON that
com.alnonix.fetchengine.ytdlp.YtdlpProvider reads, versions() with the runtime versions."""

import json
import sys

IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "webp", "gif", "heic", "heif", "avif"}
# Headers the engine sets itself or refuses.
RESERVED_HEADERS = {"host", "content-length", "transfer-encoding", "range", "connection", "accept-encoding"}
MAXIMUM_VARIANTS = 4


class _Cancelled(Exception):
    pass


def versions():
    import yt_dlp.version
    return json.dumps({"python": sys.version.split()[0], "ytDlp": yt_dlp.version.__version__})


def extract(request_json, cancellation):
    request = json.loads(request_json)
    url = request["url"]
    maximum_items = int(request["maximumItems"])
    try:
        import yt_dlp
    except ImportError:
        return json.dumps({"error": "runtimeResourcesMissing"})

    def check_cancelled(*_):
        if cancellation is not None and cancellation.isCancelled():
            raise _Cancelled()

    options = {
        "quiet": True,
        "no_warnings": True,
        "skip_download": True,
        "noplaylist": False,
        "playlistend": maximum_items,
        "socket_timeout": 30,
        "progress_hooks": [check_cancelled],
    }
    try:
        check_cancelled()
        with yt_dlp.YoutubeDL(options) as ydl:
            info = ydl.extract_info(url, download=False)
        check_cancelled()
    except _Cancelled:
        return json.dumps({"error": "extractionFailed"})
    except Exception as error:  # yt-dlp reports every failure as an exception with a message
        return json.dumps({"error": _error_code(str(error))})
    if not info:
        return json.dumps({"error": "unavailable"})

    entries = info.get("entries")
    entries = [entry for entry in entries if entry] if entries is not None else [info]
    if len(entries) > maximum_items:
        return json.dumps({"error": "tooManyItems"})
    items = []
    for index, entry in enumerate(entries):
        check_cancelled()
        item = _item(entry, index)
        if item is None:
            return json.dumps({"error": "unsupportedMedia"})
        items.append(item)
    if not items:
        return json.dumps({"error": "unsupportedMedia"})
    return json.dumps({"title": info.get("title"), "items": items})


def _error_code(message):
    text = message.lower()
    if "login" in text or "private" in text or "sign in" in text or "403" in text:
        return "accessRestricted"
    if "429" in text or "rate" in text:
        return "rateLimited"
    if "unsupported url" in text:
        return "unsupportedInput"
    if "404" in text or "not available" in text or "unavailable" in text or "removed" in text:
        return "unavailable"
    return "extractionFailed"


def _resource(fmt):
    headers = {
        name: value
        for name, value in (fmt.get("http_headers") or {}).items()
        if name.lower() not in RESERVED_HEADERS and isinstance(value, str)
    }
    return {"url": fmt["url"], "headers": headers}


def _quality(fmt):
    if fmt.get("height"):
        return "%dp" % fmt["height"]
    if fmt.get("width") and fmt.get("height"):
        return "%d \u00d7 %d" % (fmt["width"], fmt["height"])
    return "Original"


def _item(entry, index):
    item_id = str(entry.get("id") or index + 1)
    formats = [fmt for fmt in (entry.get("formats") or [entry]) if fmt.get("url") and fmt.get("protocol", "https") in ("http", "https")]
    extension = (entry.get("ext") or "").lower()
    if extension in IMAGE_EXTENSIONS:
        best = formats[-1] if formats else None
        if best is None:
            return None
        return {
            "id": item_id,
            "kind": "photo",
            "title": entry.get("title"),
            "variants": [dict(_resource(best), id="original", quality="Original")],
        }

    def has_video(fmt):
        return fmt.get("vcodec") not in (None, "none") or fmt.get("vcodec") is None and fmt.get("acodec") is None

    muxed = [fmt for fmt in formats if has_video(fmt) and fmt.get("acodec") not in ("none",)]
    # Separate streams are offered only as MP4 video with M4A audio, which the engine's assembler joins.
    video_only = [fmt for fmt in formats if fmt.get("vcodec") not in (None, "none") and fmt.get("acodec") == "none" and fmt.get("ext") == "mp4"]
    audio_only = [fmt for fmt in formats if fmt.get("vcodec") == "none" and fmt.get("acodec") not in (None, "none") and fmt.get("ext") == "m4a"]
    variants = []
    seen = set()
    for fmt in sorted(muxed, key=lambda f: f.get("height") or 0, reverse=True):
        quality = _quality(fmt)
        if quality in seen:
            continue
        seen.add(quality)
        variants.append(dict(_resource(fmt), id=str(fmt.get("format_id") or len(variants)), quality=quality))
    if audio_only:
        audio = _resource(max(audio_only, key=lambda f: f.get("abr") or f.get("tbr") or 0))
        for fmt in sorted(video_only, key=lambda f: f.get("height") or 0, reverse=True):
            quality = _quality(fmt)
            if quality in seen:
                continue
            seen.add(quality)
            variants.append(dict(_resource(fmt), id=str(fmt.get("format_id") or len(variants)), quality=quality, audio=audio))
    if not variants:
        return None
    thumbnail = entry.get("thumbnail")
    return {
        "id": item_id,
        "kind": "video",
        "title": entry.get("title"),
        "thumbnail": {"url": thumbnail, "headers": {}} if thumbnail else None,
        "variants": variants[:MAXIMUM_VARIANTS],
    }
