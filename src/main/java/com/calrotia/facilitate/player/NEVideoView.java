/*
 * A SurfaceView that stores playback settings from its setters and holds at most one NEMediaPlayer
 * reference. start does nothing while no path is set. Otherwise it creates a player only if none
 * is held, hides the buffer prompt when one was given, and makes the view visible. stopPlayback
 * drops the player reference and hides the prompt, so the next start builds a fresh player. Only
 * setVideoScalingMode asks for a new layout; the other setters just store values.
 */
package com.calrotia.facilitate.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.NEMediaPlayer;

/**
 * 视频播放视图：保存播放参数，start 时为当前地址新建一个 NEMediaPlayer，stopPlayback 时释放。
 */
public class NEVideoView extends SurfaceView {

    private NEMediaPlayer mMediaPlayer;
    private NEMediaController mMediaController;
    private View mBufferPrompt;
    private String mMediaType;
    private String mVideoPath;
    private boolean mHardwareDecoder;
    private boolean mPauseInBackground;
    private int mVideoScalingMode;
    private int mBufferStrategy;

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(NEMediaController controller) {
        mMediaController = controller;
    }

    public void setBufferPrompt(View bufferPrompt) {
        mBufferPrompt = bufferPrompt;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        mHardwareDecoder = hardwareDecoder;
    }

    public void setPauseInBackground(boolean pauseInBackground) {
        mPauseInBackground = pauseInBackground;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        mVideoScalingMode = videoScalingMode;
        requestLayout();
    }

    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public void start() {
        // A null path returns before any visibility change, so the prompt and the view stay as
        // they were.
        if (mVideoPath == null) {
            return;
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new NEMediaPlayer();
        }
        if (mBufferPrompt != null) {
            mBufferPrompt.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public void stopPlayback() {
        mMediaPlayer = null;
        if (mBufferPrompt != null) {
            mBufferPrompt.setVisibility(View.GONE);
        }
    }
}
