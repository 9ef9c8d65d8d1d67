package com.arthenica.ffmpegkit;

import java.io.IOException;

/**
 * 翻译提供者接口
 */
public interface TranslationProvider {
    /**
     * 翻译文本
     * @param text 要翻译的文本
     * @param targetLang 目标语言代码
     * @return 翻译后的文本
     */
    String translate(String text, String targetLang) throws IOException;
}
