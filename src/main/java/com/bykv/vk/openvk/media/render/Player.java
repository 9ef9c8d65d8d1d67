package com.bykv.vk.openvk.media.render;

import android.graphics.SurfaceTexture;

import com.bykv.vk.openvk.media.MediaPlayer2;
import com.bykv.vk.openvk.media.options.MediaOptions;

public interface Player {

    /**
     * 播放器事件监听
     */
    interface PlaybackListener {

        /**
         * 准备播放
         */
        void onPrepare();

        /**
         * 缓冲更新
         */
        void onBuffer(long percent, int status);

        /**
         * 播放时间更新
         */
        void onTime(long current, long total);

        /**
         * 错误
         */
        void onError();

        /**
         * seek 完成
         */
        void onSeekDone(long position, int status);
    }

    /**
     * 尺寸事件监听
     */
    interface SizeListener {

        /**
         * 视频尺寸变化
         */
        void onSizeChanged(int w, int h);
    }

    /**
     * 静音
     */
    interface MuteListener {
        void onMuteChanged(boolean isMute);
    }

    /**
     * 进度事件监听
     */
    interface ProgressListener {

        /**
         * 播放进度变化
         */
        void onProgress(long progress, long total);

        /**
         * 开始播放
         */
        void onStart();

        /**
         * 暂停播放
         */
        void onPause();

        /**
         * 恢复播放
         */
        void onResume();

        /**
         * 播放完成
         */
        void onComplete();
    }

    void prepareAsync();

    void start();

    /**
     * 跳转指定位置
     */
    void seekTo(long position);

    /**
     * 获取当前播放位置
     */
    long getCurrentPosition();

    /**
     * 设置要绘制视频的 Surface
     */
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    /**
     * 设置Options
     */
    void setOption(boolean flag, int value);

    /**
     * 设置Options
     */
    void setOption(boolean flag, String value);

    /**
     * 设置监听器
     *
     * @param listener 播放监听器
     */
    void setListener(PlaybackListener listener);

    /**
     * 设置播放速度
     *
     * @param speed 播放速度
     * @return 是否设置成功
     */
    boolean setSpeed(float speed);

    /**
     * 应用媒体参数
     *
     * @param options 媒体参数
     * @return 是否应用成功
     */
    boolean applyOptions(MediaOptions options);

    /**
     * 是否已经准备好
     */
    boolean isPrepared();

    /**
     * 暂停播放
     */
    void pause();


    /**
     * 判断是否正在播放
     *
     * @return true 正在播放，false 未播放
     */
    boolean isPlaying();

    RenderView getRenderView();

    /**
     * 获取视频时长
     */
    long getDuration();

    /**
     * 获取当前缓冲位置
     */
    long getBufferedPosition();

    MediaPlayer2 getStatus();

    /**
     * 获取播放状态
     */
    boolean isCompleted();


    /**
     * 获取当前缓冲百分比
     */

    int getBufferedPercent();

    /**
     * 重置
     */
    void reset();

    /**
     * 释放
     */
    void release();

    /**
     * 视频高度
     */
    int getVideoHeight();
}
