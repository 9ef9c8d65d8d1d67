package com.alnonix.fetchengine.android

import com.alnonix.fetchengine.FetchErrorCode
import com.alnonix.fetchengine.FetchException
import com.alnonix.fetchengine.MediaKind
import com.alnonix.fetchengine.MediaNormalizer
import java.io.File
import java.io.RandomAccessFile
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive

/**
 * Normaliza a temporização de vídeos MP4 zerando, no próprio arquivo, a versão e as flags das caixas `ctts` de versão 1.
 *
 * Só as caixas moov/trak/mdia/minf/stbl são percorridas; as demais são ignoradas. Tamanhos de caixa inválidos, entradas com contagem zero ou deslocamento negativo e somas de amostras acima do limite de 32 bits com sinal são rejeitados.
 */
public class Mp4TimingNormalizer : MediaNormalizer {
    public override suspend fun normalize(file: File, kind: MediaKind) {
        // Non-video files and files too short for a header plus ftyp tag are skipped without
        // error.
        if (kind != MediaKind.VIDEO || file.length() < 16) return
        RandomAccessFile(file, "rw").use { raf ->
            raf.seek(4)
            if (raf.readInt() != fourcc("ftyp")) return
            val patches = mutableListOf<Long>()
            val scanCount = Ref.IntRef()
            suspend fun scan(start: Long, end: Long, parents: Int) { var offset = start
                while (offset < end) {
                    coroutineContext.ensureActive()
                    val remaining = end - offset
                    if (remaining < 8) invalid()
                    // Caps the boxes visited across all depths, not per level.
                    if (++scanCount.element > 100_000) invalid()
                    raf.seek(offset)
                    // Unsigned 32-bit size; 1 means a 64-bit size follows (16-byte header), 0
                    // means the box runs to the parent's end.
                    var size = raf.readInt().toLong() and 0xffff_ffff
                    val type = raf.readInt()
                    val header = if (size == 1L) {
                        if (remaining < 16) invalid()
                        size = raf.readLong(); 16L
                    } else { if (size == 0L) size = remaining; 8L }
                    if (size < header || size > remaining) invalid()
                    val payload = offset + header
                    // parents is the depth and selects the only container accepted there, so ctts
                    // counts only inside stbl.
                    if (parents < 5 && type == fourcc(listOf("moov", "trak", "mdia", "minf", "stbl")[parents])) scan(payload,
                    offset + size, parents + 1)
                    else if (parents == 5 && type == fourcc("ctts")) {
                        val payloadSize = size - header
                        if (payloadSize < 8) invalid()
                        // Version byte plus 24-bit flags; 0x01000000 means version 1 with no flags,
                        // and writing 0 here makes it version 0.
                        raf.seek(payload); if (raf.readInt() == 0x01000000) {
                        val count = raf.readInt().toLong() and 0xffff_ffff
                        // Version/flags, count, then 8 bytes per entry: count 3 needs exactly 32
                        // bytes.
                        if (count !in 1..1_000_000 || payloadSize != 8 + count * 8) invalid()
                        var totalSamples = 0L
                        repeat(count.toInt()) {
                            coroutineContext.ensureActive(); val samples = raf.readInt().toLong() and 0xffff_ffff; val delta = raf.readInt()
                            if (samples == 0L || delta < 0) invalid(); totalSamples += samples; if (totalSamples > Int.MAX_VALUE) invalid()
                        }
                        if (patches.size >= 1_024) invalid(); patches += payload }
                    }
                    offset += size
                } }
            // Writes happen only after the full scan succeeds, so a rejected file stays unchanged.
            scan(0, raf.length(), 0); patches.forEach { coroutineContext.ensureActive(); raf.seek(it); raf.writeInt(0) }; if (patches.isNotEmpty()) raf.fd.sync()
        }
    }

    private fun invalid(): Nothing = throw FetchException(FetchErrorCode.INVALID_MEDIA)
    private fun fourcc(text: String): Int = text.fold(0) { acc, c -> (acc shl 8) or c.code }
}
