/*
 * Shows one cloud audio track, taken at the intent's "index" from a list held by the application
 * object, and plays it once the file is in the local audio folder. If the file is not there, it
 * queues the download, or pauses, continues or cancels it. It also steps to the previous or next
 * track and deletes the track on the server. Every track change goes through resetAudioInfo, which
 * releases the player, refills the labels, and either prepares a player from the local file or
 * reflects the download manager's state. playState is read and changed by the play button, the
 * seek bar, the once-a-second timer thread with its handler, the phone listener and the completion
 * path. downloadStatusUpdater is registered in initData, removed in onDestroy, and only acts on
 * callbacks whose URL equals curAudioUrl.
 */
package com.ralretor.dongji.ui.activity.cloud.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arialyy.aria.core.task.DownloadTask;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.audio.DelAudioRespon;
import com.ralretor.dongji.model.bean.vo.cloud.audio.CloudAudioVo;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.common.Common;
import com.ralretor.dongji.model.module.local.audio.CloudAudioCacheDataTool;
import com.ralretor.dongji.model.service.download.DownloadMgr;
import com.ralretor.dongji.model.service.download.DownloadTaskBean;
import com.ralretor.dongji.net.FileSvrRequestParamBuilder;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.view.MenuPop;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.dialog.CommonDialog;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.AudioFileUtils;
import com.ralretor.dongji.utils.FileSizeUtil;
import com.ralretor.dongji.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The base gesture activity routes its back gesture to onBackPreviousGesture, which leaves through
 * back() just like the back button and the back key.
 */
public class CloudAudioSummaryActivity extends BaseGestureActivity {

    private Activity activity;
    private MediaPlayer mediaPlayer;
    /**
     * Read from the application object in initData; back() sets the application's reference to
     * null when leaving.
     */
    private ArrayList<CloudAudioVo> audioFileVos;  // 音频file集合
    /**
     * A track counts as downloaded when a file named with its original name exists in this folder;
     * play, menu and reset logic all use that test.
     */
    private String audioFileDir;                   // 音频文件目录

    /**
     * Kept within 0..size-1 by the previous/next handlers, which return early at the ends.
     */
    private int curAudioIndex;    // 当前播放音频file索引
    /**
     * Copied from the list entry by resetAudioInfo; download callbacks are matched against this
     * URL to decide whether they concern the shown track.
     */
    private String curAudioUrl;   // 当前播放音频file下载路径
    private long curAudioFileLen;
    private String curAudioOriginalName;

    private ImageButton ibBack, ibMore;
    private ImageView ivCover;              // 封面，播放时转动
    private ImageView ivRecord;             // 唱片，播放时转动
    private TextView tvName;                // 文件名
    private TextView tvFileSize;            // 文件大小
    private TextView tvFileUploadTime;      // 文件上传时间
    private LinearLayout llDownloading;     // "下载中"面板，点击后取消下载
    private TextView tvPercent;             // 下载进度
    private SeekBar sbarAudio;              // 播放进度
    private TextView tvSecondCount;         // 播放时长
    private TextView tvDuration;            // 播放总时长
    private ImageView ivPrevious;           // 播放上一音频文件
    private ImageView ivPlay;               // 播放、暂停按钮
    private ImageView ivNext;               // 播放下一音频文件

    /**
     * The three states drive the switch in dealPlayBtn; only STATE_PLAYING keeps the timer loop
     * alive.
     */
    private final int STATE_PLAYING = 0x0001;        // 播放音频
    private final int STATE_PAUSE = 0x0002;          // 暂停状态
    private final int STATE_STOP = 0x0003;           // 停止状态
    private int playState;                           // 当前音频播放状态

    private Bitmap coverBmp;                         // 音频文件封面
    /**
     * Each play or resume creates a new timer thread; an old loop is not interrupted but ends
     * itself once playState leaves STATE_PLAYING, the player becomes null or the seek bar is
     * touched.
     */
    private Thread playTimerThread;                  // 音频播放计时线程
    /**
     * True while the user drags the seek bar, so the timer loop exits instead of moving the thumb
     * under the finger.
     */
    private boolean isSeekBarTouching = false;

    private ObjectAnimator recordObjAnimator;
    private ObjectAnimator coverObjAnimator;

    /**
     * Download manager id used for pause, continue and cancel; 0 after a track reset until a
     * callback or lookup fills it.
     */
    private long curDownloadTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData, because resetAudioInfo (called from initData) writes
        // to the views and cancels the animators that initView creates.
        setContentView(R.layout.activity_cloud_audio_summary);

        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).statusBarDarkFont(true).init();

        findView();
        setListener();

        // The download panel starts hidden; resetAudioInfo shows it only when the track is queued
        // or downloading.
        tvPercent.setText("");
        llDownloading.setVisibility(View.GONE);

        // Also sets playState to STATE_STOP, so a first tap on play goes through the file-exists
        // check.
        initAnimator();
    }

    private void initData() {
        // Each failed check leaves through back(). The later code therefore runs only with an
        // index other than -1 and a non-empty list.
        if (!getIntent().hasExtra("index")) {
            back();
            return;
        }
        curAudioIndex = getIntent().getIntExtra("index", -1);
        if (curAudioIndex == -1) {
            back();
            return;
        }

        audioFileVos = CustomApp.getInstance().getAudioFileVos();
        if (audioFileVos == null) {
            back();
            return;
        }
        if (audioFileVos.size() == 0) {
            back();
            return;
        }

        // Example: a track whose original name is "a.mp3" is looked for as <external
        // storage>/东极云盘/音频/a.mp3.
        audioFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "东极云盘" + File.separator + "音频";

        // Fills the screen for the starting index.
        resetAudioInfo();

        // Registered once here; onDestroy removes it. The manager reports every task, so each
        // callback filters by URL.
        DownloadMgr.getImpl().addUpdater(downloadStatusUpdater);

        // A ringing phone pauses playback through CustomPhoneStateListener.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new CustomPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 重置音频文件相关信息，包括：
     * 文件名、文件大小、上传时间、时长、文件是否已下载判断、播放状态、已播放时长、“上一曲”、“下一曲”按钮置灰
     */
    private void resetAudioInfo() {
        // release media player when reset audio file info
        if (mediaPlayer != null) {
            // Releasing here stops the previous track before switching; otherwise it would keep
            // sounding under the new track's screen.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        curAudioUrl = audioFileVos.get(curAudioIndex).getAudioUrl();
        curAudioEncodeName = audioFileVos.get(curAudioIndex).getFileEncodeName();
        curAudioOriginalName = audioFileVos.get(curAudioIndex).getFileOriginalName();
        curAudioFileLen = audioFileVos.get(curAudioIndex).getFileLen();
        audioFileVos.get(curAudioIndex).getModifiedTime();
        // Duration from the list metadata in milliseconds; 0 is treated as unknown and hides the
        // time labels and seek bar.
        long duration = audioFileVos.get(curAudioIndex).getDuration(); // ms

        tvName.setText(curAudioOriginalName);
        tvFileSize.setText("文件大小：" + FileSizeUtil.formetFileSize(curAudioFileLen));
        String uploadTime = TimeUtil.formatDate(audioFileVos.get(curAudioIndex).getUploadTime());
        // The upload date label is only written when formatting produced non-empty text.
        if (uploadTime != null && uploadTime.length() > 0) {
            tvFileUploadTime.setText("上传日期：" + uploadTime);
        }
        // Example: duration 0 hides both time labels and the seek bar, while 185000 shows them
        // with the formatted total.
        if (duration == 0) {
            tvSecondCount.setVisibility(View.INVISIBLE);
            tvDuration.setVisibility(View.INVISIBLE);
            sbarAudio.setVisibility(View.INVISIBLE);
        } else {
            tvSecondCount.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);
            sbarAudio.setVisibility(View.VISIBLE);

            tvDuration.setText(TimeUtil.longTimeParse(duration));
        }

        // Same path rule as curAudioFileExisted and playAudioFile.
        File audioFile = new File(audioFileDir, curAudioOriginalName);
        // 文件已下载，初始化播放器
        if (audioFile.exists() && audioFile.isFile()) {
            coverBmp = AudioFileUtils.createAlbumArt(audioFile.getAbsolutePath());
            // createAlbumArt returns null when no cover can be extracted, and then the default
            // audio icon is shown.
            if (coverBmp == null) {
                ivCover.setImageResource(R.drawable.ic_flag_audio_small);
            } else {
                ivCover.setImageBitmap(coverBmp);
            }

            // Shown even when the metadata duration was 0, because initMediaPlayer reads the real
            // duration from the file.
            tvSecondCount.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);
            sbarAudio.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.VISIBLE);

            llDownloading.setVisibility(View.GONE);

            // The player is prepared here only to read the duration and set up the seek bar.
            // Because playState is set to STATE_STOP below, the first tap goes through
            // playAudioFile, which builds a fresh player.
            initMediaPlayer(audioFile.getPath(), 0);
        } else {  // 文件尚未下载
            // For a file that is not local, the seek bar range comes from the metadata duration in
            // milliseconds.
            sbarAudio.setMax((int)duration);
            sbarAudio.setProgress(0);
            // Shows the download panel if this URL is already queued or running, for example after
            // leaving and reopening the screen.
            isInDownloadList();
        }

        // “上一曲”按钮是否置灰
        if (!(curAudioIndex > 0)) {
            ivPrevious.setEnabled(false);
        } else {
            ivPrevious.setEnabled(true);
        }
        // “下一曲”按钮是否置灰
        if (!(curAudioIndex < audioFileVos.size() - 1)) {
            ivNext.setEnabled(false);
        } else {
            ivNext.setEnabled(true);
        }

        // Resets playback to stopped. Cancelling the animators runs the listeners from
        // initAnimator, which turn both images back to 0 degrees.
        playState = STATE_STOP;
        ivPlay.setImageResource(R.drawable.sel_audio_play);
        recordObjAnimator.cancel();
        coverObjAnimator.cancel();

        // Dropping the reference does not stop a running loop; that loop ends because playState is
        // now STATE_STOP.
        playTimerThread = null;
        tvSecondCount.setText("00:00");

        curDownloadTaskId = 0;

        // The seek bar stays disabled until the play button is tapped, since dealPlayBtn enables
        // it.
        sbarAudio.setEnabled(false);
        isSeekBarTouching = false;
    }

    private void isInDownloadList() {
        curDownloadTaskId = DownloadMgr.getImpl().findRunningTaskId(curAudioUrl);
        // The waiting state is checked before downloading. The panel shows "等待中..." or "..." and
        // the play button is hidden in both cases.
        if (DownloadMgr.getImpl().isTaskWaiting(curAudioUrl)) {
            llDownloading.setVisibility(View.VISIBLE);
            tvPercent.setText("等待中...");
            ivPlay.setVisibility(View.INVISIBLE);
        } else if (DownloadMgr.getImpl().isDownloading(curAudioUrl)) {
            llDownloading.setVisibility(View.VISIBLE);
            tvPercent.setText("...");
            ivPlay.setVisibility(View.INVISIBLE);
        } else {
            ivPlay.setVisibility(View.VISIBLE);
            llDownloading.setVisibility(View.GONE);
        }
    }

    private void findView() {
        ibBack = (ImageButton)findViewById(R.id.ib_back);
        ibMore = (ImageButton)findViewById(R.id.ib_more);

        ivCover = (ImageView)findViewById(R.id.iv_cover);
        ivRecord = (ImageView)findViewById(R.id.iv_record);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvFileSize = (TextView)findViewById(R.id.tv_file_size);
        tvFileUploadTime = (TextView)findViewById(R.id.tv_upload_time);
        tvDuration = (TextView)findViewById(R.id.tv_duration);

        llDownloading = (LinearLayout)findViewById(R.id.ll_download);
        tvPercent = (TextView)findViewById(R.id.tv_percent);

        sbarAudio = (SeekBar)findViewById(R.id.sbar_progress);
        tvSecondCount = (TextView)findViewById(R.id.tv_count);
        tvDuration = (TextView)findViewById(R.id.tv_duration);

        ivPrevious = (ImageView)findViewById(R.id.iv_previous);
        ivPlay = (ImageView)findViewById(R.id.iv_play);
        ivNext = (ImageView)findViewById(R.id.iv_next);
    }

    private void setListener() {
        // return previous page
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // show more
        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore();
            }
        });
        // click to stop download
        llDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taskFail writes "网络异常" into the panel, so this text picks the dialog variant:
                // retry after a failure, pause otherwise.
                if (tvPercent.getText().toString().equals("网络异常")) {
                    showCancelDownDlg(true);
                } else {
                    showCancelDownDlg(false);
                }
            }
        });
        // play previous audio file
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the disabled state of the button, so a tap at index 0 does nothing.
                if (!(curAudioIndex > 0)) {
                    return;
                }
                curAudioIndex --;

                resetAudioInfo();
            }
        });
        // play/pause current audio
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealPlayBtn();
            }
        });
        // play next audio file
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioFileVos == null) {
                    return;
                }
                if (audioFileVos.size() == 0) {
                    return;
                }
                // Example: with size 3 and index 2, the tap returns without changing anything.
                if (!(curAudioIndex < audioFileVos.size() - 1)) {
                    return;
                }
                curAudioIndex++;

                resetAudioInfo();
            }
        });

        sbarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the timer's setProgress calls arrive with
                // fromUser false, so they never seek back.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        // The seek bar max is the duration in milliseconds, so progress is passed
                        // to seekTo unchanged.
                        mediaPlayer.seekTo(progress);
                    }
                    tvSecondCount.setText(TimeUtil.longTimeParse(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This makes the running timer loop exit at its next check.
                isSeekBarTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekBarTouching = false;

                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    if (playState == STATE_PLAYING) {
                        // Restarts the timer because touching the seek bar made the old loop exit;
                        // the guard looks at playState, so a paused or stopped track gets no timer.
                        playTimerThread = new Thread(new MusicTimerRunnable());
                        playTimerThread.start();
                    }
                }
            }
        });
    }

    /**
     * 重置音频文件播放状态：播放结束态。在一段音频播放完毕时调用
     * @param isImmediatelyCancel true：立即取消动画；false：暂停动画
     */
    private void playComplete(boolean isImmediatelyCancel) {
        // In the shown code both callers, the completion listener and the handler's end check,
        // pass true.
        playState = STATE_STOP;

        if (isImmediatelyCancel) {
            recordObjAnimator.cancel();
            coverObjAnimator.cancel();
        } else {
            // Animator pause needs API 19 (KITKAT); on older systems the non-cancel branch leaves
            // the rotation running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                recordObjAnimator.pause();
                coverObjAnimator.pause();
            }
        }

        sbarAudio.setEnabled(false);
        sbarAudio.setProgress(0);

        // The player is fully torn down, so the next tap (state STOP) rebuilds it from the file
        // through playAudioFile.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The elapsed label and seek bar go back to zero and the button shows the play icon again.
        tvSecondCount.setText("00:00");
        ivPlay.setImageResource(R.drawable.sel_audio_play);
    }

    /**
     * Always builds a new player for path and prepares it synchronously on the calling thread,
     * then seeks to position in ms; on any exception it is logged and the player is released,
     * leaving mediaPlayer null, which the callers check before start.
     */
    private void initMediaPlayer(String path, int position) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The order matters: setDataSource, then prepare, then seekTo, since seeking needs a
            // prepared player.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(false);
            // prepare to play (synchronous)
            mediaPlayer.prepare();

            mediaPlayer.seekTo(position);

            // The handler only logs. Returning false makes MediaPlayer then call the completion
            // listener, which runs playComplete.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.d("--->", "OnError - Error code: " + what + " Extra code: " + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.d("--->", "MEDIA_ERROR_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.d("--->", "MEDIA_ERROR_SERVER_DIED");
                            break;
                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                            Log.d("--->", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                            break;
                        case -1004: // MediaPlayer.MEDIA_ERROR_IO
                            Log.d("--->", "MEDIA_ERROR_IO");
                            break;
                        case -1007: // MediaPlayer.MEDIA_ERROR_MALFORMED
                            Log.d("--->", "MEDIA_ERROR_MALFORMED");
                            break;
                        case -110: // MediaPlayer.MEDIA_ERROR_TIMED_OUT
                            Log.d("--->", "MEDIA_ERROR_TIMED_OUT");
                            break;
                        case -1010: // MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                            Log.d("--->", "MEDIA_ERROR_UNSUPPORTED");
                            break;
                        default:
                            break;
                    }

                    switch (extra) {
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Log.d("--->", "MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d("--->", "MEDIA_INFO_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d("--->", "MEDIA_INFO_BUFFERING_END");
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Log.d("--->", "MEDIA_INFO_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Log.d("--->", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Log.d("--->", "MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case MediaPlayer.MEDIA_INFO_UNKNOWN:
                            Log.d("--->", "MEDIA_INFO_UNKNOWN");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Log.d("--->", "MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                        default:
                            break;
                    }

                    return false;
                }
            });

            // A finished track is reset to the stopped state through playComplete.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playComplete(true);
                }
            });

            // The prepared player's duration replaces the metadata value for both the label and
            // the seek bar range.
            int duration = mediaPlayer.getDuration();
            tvDuration.setText(TimeUtil.longTimeParse(duration));

            sbarAudio.setMax(duration);
            // Example: position 0 on a 185000 ms track leaves the thumb at the start of a
            // 0..185000 range.
            sbarAudio.setProgress(position);
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlay() {
        // Animator pause needs API 19; below that, only the player and the icon change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            recordObjAnimator.pause();
            coverObjAnimator.pause();
        }

        playState = STATE_PAUSE;

        ivPlay.setImageResource(R.drawable.sel_audio_play);

        // The isPlaying check keeps pause from being called on a player that was never started or
        // was already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void dealPlayBtn() {
        // Any tap enables seeking. In the STOP state the player is created in the same call,
        // except when a download starts instead.
        sbarAudio.setEnabled(true);

        switch (playState) {
            case STATE_PLAYING: // 播放状态：暂停播放
                pausePlay();
                break;
            case STATE_PAUSE: // 暂停状态：继续播放
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    recordObjAnimator.resume();
                    coverObjAnimator.resume();
                }

                playState = STATE_PLAYING;
                ivPlay.setImageResource(R.drawable.sel_audio_pause);

                // The old timer loop exited when the state became PAUSE, so resuming starts a new
                // one together with the player.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playTimerThread = new Thread(new MusicTimerRunnable());
                    playTimerThread.start();
                }
                break;
            case STATE_STOP: // 停止状态：检查文件是否已下载
                // Example: a stopped track with no local file starts or continues its download
                // instead of playing.
                if (curAudioFileExisted()) {
                    this.playAudioFile();
                } else {
                    downloadAudioFile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudioFile() {
        File audioFile = new File(audioFileDir, curAudioOriginalName);
        String audioFilePath = audioFile.getPath();

        // A new player replaces the one prepared in resetAudioInfo, positioned at 0.
        initMediaPlayer(audioFilePath, 0);

        // start() restarts both rotations from their first frame, unlike resume() in dealPlayBtn.
        recordObjAnimator.start();
        coverObjAnimator.start();

        playState = STATE_PLAYING;
        ivPlay.setImageResource(R.drawable.sel_audio_pause);

        // If preparing failed, mediaPlayer is null here. The icon and animation still switch to
        // playing, but no timer starts.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            playTimerThread = new Thread(new MusicTimerRunnable());
            playTimerThread.start();
        }
    }

    /**
     * 音频播放计时任务：每秒发送一次当前播放位置
     */
    class MusicTimerRunnable implements Runnable {
        @Override
        public void run() {
            long currentSecond;

            // The loop stops as soon as the player is gone, the state is not PLAYING, or the user
            // is dragging the seek bar.
            while (mediaPlayer != null && playState == STATE_PLAYING
                    && !isSeekBarTouching) {
                try {
                    // Sleeping first means the first update arrives about one second after start.
                    Thread.sleep(1000);
                    if (mediaPlayer != null) {
                        // The position is in milliseconds despite the variable name. For example,
                        // 65000 is sent in arg1 and formatted by the handler.
                        currentSecond = mediaPlayer.getCurrentPosition();
                        // Views may only be touched on the main thread, so the position goes
                        // through the handler rather than updating the seek bar here.
                        Message msg = handler.obtainMessage();
                        msg.arg1 = (int)currentSecond;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runs handleMessage there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int second = msg.arg1;
            sbarAudio.setProgress(second);
            tvSecondCount.setText(TimeUtil.longTimeParse(second));

            // if one audio file finish
            if (mediaPlayer != null && second >= mediaPlayer.getDuration()) {
                playComplete(true);
            }
        }
    };

    /**
     * 检查当前音频是否存在。
     * @return true:存在 false:不存在
     */
    private boolean curAudioFileExisted() {
        File audioFile = new File(audioFileDir, curAudioOriginalName);
        return audioFile.exists() && audioFile.isFile();
    }

    private void initAnimator() {
        playState = STATE_STOP;

        // One full 360-degree turn takes 20000 ms, repeated forever. The linear interpolator keeps
        // the speed constant.
        recordObjAnimator = ObjectAnimator.ofFloat(ivRecord, "rotation", 0.0F, 360.0F);
        recordObjAnimator.setDuration(20000);
        recordObjAnimator.setRepeatCount(ValueAnimator.INFINITE);
        recordObjAnimator.setRepeatMode(ObjectAnimator.RESTART);
        recordObjAnimator.setInterpolator(new LinearInterpolator());
        recordObjAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // On cancel, the record image turns back to 0 degrees in 60 ms, so a stopped track
                // shows it upright.
                ivRecord.animate().rotation(0.0F).setDuration(60).start();
            }
        });

        coverObjAnimator = ObjectAnimator.ofFloat(ivCover, "rotation", 0.0F, 360.0F);
        coverObjAnimator.setDuration(20000);
        coverObjAnimator.setRepeatCount(ValueAnimator.INFINITE);
        coverObjAnimator.setRepeatMode(ObjectAnimator.RESTART);
        coverObjAnimator.setInterpolator(new LinearInterpolator());
        coverObjAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Same 60 ms return to 0 degrees for the cover image.
                ivCover.animate().rotation(0.0F).setDuration(60).start();
            }
        });
    }

    /**
     * curDownloadTaskId comes from the queued or running task found when the track is shown and
     * from download callbacks for this URL; if a task for it was paused it is continued,
     * otherwise a new download is queued.
     */
    private void downloadAudioFile() {
        if (curAudioUrl == null) return;

        // The panel appears at once; the manager's callbacks later replace "..." with status or
        // percent.
        tvPercent.setText("...");
        llDownloading.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.INVISIBLE);

        if (DownloadMgr.getImpl().isTaskPause(curDownloadTaskId)) {
            DownloadMgr.getImpl().continueTask(curDownloadTaskId);
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        ArrayList<DownloadTaskBean> beans = new ArrayList<>();
        DownloadTaskBean bean = new DownloadTaskBean();
        // The download file name is the original name, the same name curAudioFileExisted looks
        // for.
        bean.setFileType(5);
        bean.setOutputFileName(curAudioOriginalName);
        bean.setUrl(curAudioUrl);

        beans.add(bean);
        // The manager takes a list; here it always holds this one track.
        DownloadMgr.getImpl().downloadFiles(activity, beans);
    }

    private void showCancelDownDlg(final boolean isNetworkError) {
        // The two variants share the cancel action and differ only in the neutral button: "重试"
        // after a network failure, "暂停" otherwise.
        if (isNetworkError) {
            CommonDialog exitDlg = new CommonDialog(activity, R.style.dialog,
                    "取消下载音频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    // The manager's taskCancel callback then hides the panel and shows the play
                    // button again.
                    DownloadMgr.getImpl().cancelTask(curDownloadTaskId);
                }
            });
            exitDlg.setNegativeButton("返回").setPositiveButton("取消").setTitle("提示")
                    .setNeutralButton("重试")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            // Retry goes through downloadAudioFile, which continues a paused task
                            // or queues a new one.
                            downloadAudioFile();
                        }
                    })
                    .show();
        } else {
            CommonDialog exitDlg = new CommonDialog(activity, R.style.dialog,
                    "取消下载音频文件？", new CommonDialog.OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    DownloadMgr.getImpl().cancelTask(curDownloadTaskId);
                }
            });
            exitDlg.setNegativeButton("返回").setPositiveButton("取消").setTitle("提示")
                    .setNeutralButton("暂停")
                    .setOnNeutralListener(new CommonDialog.OnNeutralListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            // After a pause, taskStop hides the panel. A later tap on play reaches
                            // downloadAudioFile, which continues the task by this id.
                            DownloadMgr.getImpl().pauseTask(curDownloadTaskId);
                        }
                    })
                    .show();
        }
    }

    private void showMore() {
        ArrayList<String> menuData = new ArrayList<>();
        // Position 0 is always delete. Position 1 exists only when the file is not local, so it
        // always means download.
        menuData.add("删除");

        if (!curAudioFileExisted()) {
            menuData.add("下载");
        }

        final MenuPop menuPop = new MenuPop(activity, menuData);
        menuPop.showMenu(ibMore);
        menuPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuPop.dismiss();
                switch (position) {
                    case 0:
                        // A track whose download is running cannot be deleted; a toast explains
                        // why.
                        if (DownloadMgr.getImpl().isDownloading(curAudioUrl)) {
                            Toaster.show(activity, R.string.file_can_not_delete);
                        } else {
                            showDelAudioDlg();
                        }
                        break;
                    case 1:
                        downloadAudioFile();
                        break;
                }
            }
        });
    }

    /**
     * 显示删除表单：弹框
     */
    private void showDelAudioDlg() {
        CommonDialog dialog = new CommonDialog(this, R.style.dialog, "确认删除该音频？",
                new CommonDialog.OnPositiveListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        delAudio();
                    }
                });
        dialog.setTitle("提示").setPositiveButton("删除").show();
    }

    /**
     * Set by resetAudioInfo; it identifies the file in the delete request and in the result sent
     * back to the caller.
     */
    private String curAudioEncodeName;

    /**
     * 请求删除当前音频，成功后从本地缓存中移除此audio数据
     */
    private void delAudio() {
        ArrayList<String> delAudioEncodeNameList = new ArrayList<>();
        delAudioEncodeNameList.add(curAudioEncodeName);

        // The progress dialog is dismissed either on success just before finishing, or in
        // onFinish.
        ProgressDlg.getInstance().show(activity, "正在删除音频...", true);
        String requestParams = FileSvrRequestParamBuilder.buildDelAudioParams(delAudioEncodeNameList);
        String url = FileServerInterface.getDelAudioAddr();
        RequestHttpClient.post(activity, url, requestParams, new HttpResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                // Callbacks that arrive after the activity began finishing are ignored, so no
                // toast or dialog touches a closing screen.
                if (activity.isFinishing()) return;
                if (responseBody == null) return;

                DelAudioRespon respon = ResponseParser.parseDelAudioRespon(responseBody);
                // A return code of 0 means success; any other code shows the server's message and
                // keeps the screen open.
                if (respon.getRetCode() == 0) {
                    Toaster.show(activity, "音频已删除");

                    // The caller receives RESULT_OK with the encoded name of the deleted track.
                    Intent intent = new Intent();
                    intent.putExtra("file_encode_name", curAudioEncodeName);
                    setResult(RESULT_OK, intent);

                    // Example: a used capacity of 0 drops the whole cached audio list; any other
                    // value removes only this track's entry.
                    CustomApp.getInstance().setAudioUsedCapacity(respon.getUsedCapacity());
                    if (respon.getUsedCapacity() == 0) {
                        CacheInfoTool.removeCloudAudioListCacheData();
                    } else {
                        CloudAudioCacheDataTool.removeCloudAudioListCacheData(delAudioEncodeNameList);
                    }
                    // The shared deleted-names list is created on first use, then this track is
                    // appended.
                    if (Common.deletedAudioFileEncodeNameList == null) {
                        Common.deletedAudioFileEncodeNameList = new ArrayList<>();
                    }
                    Common.deletedAudioFileEncodeNameList.add(curAudioEncodeName);

                    ProgressDlg.getInstance().dismiss();
                    // This path calls finish() rather than back(), so the application's list
                    // reference is left in place.
                    finish();
                } else {
                    Toaster.show(activity, "" + respon.getRetMsg());
                }
            }

            @Override
            public void onFailure(String responseBody) {
                if (activity.isFinishing()) return;
                Toaster.show(activity, responseBody);
            }

            @Override
            public void onFinish() {
                if (activity.isFinishing()) return;
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys adjust the music stream and show the system volume UI. The back key goes
        // through back(), and every other key is also consumed by returning true.
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI
                );
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                );
                return true;
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            default:
                return true;
        }
    }

    private void back() {
        // The bitmap is detached from the view before it is recycled, so the view never draws a
        // recycled bitmap.
        if (coverBmp != null) {
            ivCover.setImageDrawable(null);
            coverBmp.recycle();
            coverBmp = null;
        }
        releaseMediaPlayer();
        // Clears the list shared through the application object, so a later open must supply a new
        // one.
        CustomApp.getInstance().setAudioFileVos(null);
        finish();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering keeps the manager from calling into this finished activity's views.
        DownloadMgr.getImpl().removeUpdater(downloadStatusUpdater);
        releaseMediaPlayer();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }

    private class CustomPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the ringing state acts. pausePlay stops the player and animations and shows the
            // play icon.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // 来电时暂停播放
                pausePlay();
            }
        }
    }

    /**
     * Each callback acts only when the task URL matches the shown track, and records the task id
     * so later pause, continue or cancel reach the right task.
     */
    private DownloadMgr.DownloadStatusUpdater downloadStatusUpdater = new DownloadMgr.DownloadStatusUpdater() {
        // 队列中创建时
        @Override
        public void onPre(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                tvPercent.setText("缓冲...");
                ivPlay.setVisibility(View.INVISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        // 队列中开始
        @Override
        public void taskStart(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                tvPercent.setText("缓冲...");
                ivPlay.setVisibility(View.INVISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskResume(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                tvPercent.setText("缓冲...");
                ivPlay.setVisibility(View.INVISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        // 下载中
        @Override
        public void running(DownloadTask task) {
            if (isFinishing()) return;

            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                llDownloading.setVisibility(View.VISIBLE);

                // The percent comes straight from the download entity, for example 42 shown as
                // "42%".
                int p = task.getDownloadEntity().getPercent();
                tvPercent.setText(p + "%");
                curDownloadTaskId = task.getDownloadEntity().getId();
                ivPlay.setVisibility(View.INVISIBLE);
            }
        }

        // 等待中
        @Override
        public void onWait(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                // Queued behind other tasks; the play button stays hidden until the task stops, is
                // cancelled or completes.
                tvPercent.setText("等待...");
                ivPlay.setVisibility(View.INVISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskStop(DownloadTask task) {
            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                // A stopped task clears the panel and shows play again. The id is kept so a later
                // tap can continue it.
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        @Override
        public void taskCancel(DownloadTask task) {
            if (isFinishing()) return;

            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                tvPercent.setText("");
                llDownloading.setVisibility(View.GONE);
                ivPlay.setVisibility(View.VISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        // 下载失败
        @Override
        public void taskFail(DownloadTask task) {
            if (task == null) return;
            if (isFinishing()) return;

            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                // This exact text selects the retry variant of the cancel dialog when the panel is
                // tapped.
                tvPercent.setText("网络异常");
                ivPlay.setVisibility(View.INVISIBLE);

                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }

        // 单个任务下载结束
        @Override
        public void taskComplete(DownloadTask task) {
            if (isFinishing()) return;

            if (task.getDownloadEntity().getUrl().equals(curAudioUrl)) {
                llDownloading.setVisibility(View.GONE);
                tvPercent.setText("");
                ivPlay.setVisibility(View.VISIBLE);

                File begFile = new File(task.getDownloadEntity().getFilePath());
                // The cover is read from the path the manager reports; if extraction fails, the
                // previous cover stays.
                coverBmp = AudioFileUtils.createAlbumArt(begFile.getAbsolutePath());
                if (coverBmp != null) {
                    ivCover.setImageBitmap(coverBmp);
                }

                tvSecondCount.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.VISIBLE);
                sbarAudio.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);

                llDownloading.setVisibility(View.GONE);

                // Playback starts automatically once the download finishes. playAudioFile opens
                // the file by its original name in the audio folder.
                playAudioFile();
                curDownloadTaskId = task.getDownloadEntity().getId();
            }
        }
    };

}
