/*
 * Full-screen activity that plays a video ad from a cached file, counts down before the close
 * button appears, then shows an end card and, for non-download ads, opens an award web page.
 * onCreate sets the orientation, reads the template from the intent and builds the player, and the
 * player listener drives the start, error and completion handling. A WeakHandler delivers message
 * 241 once per second to decrease countdownMillis, and onPause and onResume stop and restart that
 * chain. Callbacks go to the static sAdInteractionListener set by createIntent, and page dismissal
 * is sent at most once per instance, through finish or onDestroy.
 */
package com.kwad.sdk.page;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.R;
import com.kwad.sdk.cache.resource.ResourceCache;
import com.kwad.sdk.log.ErrorReporter;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.export.video.VideoPlayer;
import com.kwad.sdk.export.video.VideoPlayerFactory;
import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReporter;
import com.kwad.sdk.util.WeakHandler;
import com.kwad.sdk.widget.AdVideoPlayendbar;
import com.kwad.sdk.widget.AdVideoPlayendbarH5;
import com.kwad.sdk.widget.AwardWebviewPage;
import com.kwad.sdk.widget.SafeTextureView;

import java.io.File;
import java.io.Serializable;

public class KsVideoAdActivity extends BaseAdActivity implements View.OnClickListener,
    WeakHandler.MessageCallback {

  /**
   * Set by createIntent and cleared in onDestroy; because it is static, it is the one listener
   * every instance notifies.
   */
  public static IInteractionAd.AdInteractionListener sAdInteractionListener;

  private TextView timeCountView;

  private SafeTextureView textureView;

  private View playEndBar;
  private View closeView;
  private ImageView thumbView;
  private ImageView soundSwitchView;

  private AdTemplateSsp template;

  private VideoPlayer videoPlayer;

  /**
   * False until the countdown ends or playback completes; while false, back presses are ignored
   * and resumeCountdown may restart the tick chain.
   */
  private boolean closeEnabled;
  /**
   * Remaining countdown in milliseconds; it starts at adShowDuration seconds plus one second and
   * drops by 1000 on each tick.
   */
  private long countdownMillis;

  /**
   * The handler keeps only a weak reference to this activity, so queued messages do not keep it
   * alive; it delivers message 241 to onMessage.
   */
  private WeakHandler timerHandler = new WeakHandler(this);
  /**
   * Set on pause and cleared on resume; a nonzero value only marks that onPause stopped the tick
   * chain.
   */
  private long pauseTimestamp;

  /**
   * Orientation read from the intent; applyLayoutSize uses it to decide which aspect fills the
   * screen.
   */
  boolean portrait;

  /**
   * Set on completion so onPause and onResume stop touching the finished player; reset in
   * onPrepared.
   */
  private boolean playEnded;


  private boolean endPageShown;
  /**
   * Guards onPageDismiss so that finish and onDestroy together notify only once.
   */
  private boolean dismissNotified;
  // 0 表示播放错误 1 表示显示尾帧 2 表示点击 close 关闭
  private int closeReason = 2;


  /**
   * Builds the launch intent with the template and the orientation flag; NEW_TASK allows starting
   * it from a non-Activity Context. As a side effect it replaces the static listener at once,
   * before the activity starts.
   */
  public static Intent createIntent(Context context, @NonNull AdTemplateBase template,
      IInteractionAd.AdInteractionListener adInteractionListener, Boolean isPortrait) {
    Intent intent = new Intent();
    intent.setClass(context, KsVideoAdActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("key_template", template);
    intent.putExtra("screen_orientation", isPortrait);
    sAdInteractionListener = adInteractionListener;
    return intent;
  }

  private void initOrientation() {
    // Defaults to portrait when the extra is missing.
    portrait = getIntent().getBooleanExtra("screen_orientation", true);
    setRequestedOrientation(
        portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  /**
   * When the video aspect matches the orientation (taller than wide in portrait, wider than tall
   * in landscape) the view fills its parent, otherwise it takes the video's pixel size. Example:
   * portrait with 720x1280 fills; with 1280x720 the view becomes 1280 wide and 720 tall. The view
   * must have FrameLayout params, or the cast throws.
   */
  private void applyLayoutSize(View view, int viewWidth, int viewHeight) {
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
    if (portrait ? viewHeight > viewWidth : viewWidth > viewHeight) {
      layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
      layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
    } else {
      layoutParams.width = viewWidth;
      layoutParams.height = viewHeight;
    }
    view.setLayoutParams(layoutParams);
  }

  /**
   * Notifies the listener and reports action code 399; skipped when no template was loaded.
   */
  private void onPlayStart(VideoPlayer player) {
    if (template == null) {
      return;
    }
    if (sAdInteractionListener != null) {
      ErrorReporter.log("KsAdSDK", "notifyPlayStart");
      sAdInteractionListener.onVideoPlayStart();
    }
    AdReporter.reportAction(template, 399);
  }

  /**
   * Forwards the player's error codes to the listener; unlike start, nothing is sent through
   * AdReporter.
   */
  private void onPlayError(VideoPlayer player, int type, int extraCode) {
    if (template == null) {
      return;
    }
    if (sAdInteractionListener != null) {
      ErrorReporter.log("KsAdSDK", "notifyPlayError code：" + type + "--extra：" + extraCode);
      sAdInteractionListener.onVideoPlayError(type, extraCode);
    }
  }

  /**
   * Only an AdTemplateSsp extra is accepted; a missing or different Serializable leaves template
   * null and calls finish, which onCreate checks before building the player. Because template is
   * null, that finish sends no dismiss callback.
   */
  private void initData() {
    // 设置视频播放前禁止关闭
    closeEnabled = false;
    endPageShown = false;
    Serializable serializable = getIntent().getSerializableExtra("key_template");
    if (serializable instanceof AdTemplateSsp) {
      this.template = (AdTemplateSsp) serializable;
    }
    if (template == null) {
      finish();
    }
  }

  private void onPlayEnd(VideoPlayer player) {
    if (template == null) {
      return;
    }

    if (sAdInteractionListener != null) {
      ErrorReporter.log("KsAdSDK", "notifyPlayEnd");
      sAdInteractionListener.onVideoPlayEnd();
    }
  }

  /**
   * Binds the views, prepares the end bar, creates a muted non-looping player, then loads the
   * cached video and starts the countdown. The sound toggle starts selected to match the muted
   * state.
   */
  private void initPlayer() {
    textureView = findViewById(R.id.ksad_video_textureview);
    soundSwitchView = findViewById(R.id.ksad_video_soundswitch);
    soundSwitchView.setSelected(true);
    soundSwitchView.setOnClickListener(this);
    closeView = findViewById(R.id.ksad_video_close);
    closeView.setOnClickListener(this);
    timeCountView = findViewById(R.id.ksad_video_timecount);
    thumbView = findViewById(R.id.ksad_video_imgThumb);

    // Reads template directly; onCreate only gets here once template is non-null.
    initPlayEndBar();

    VideoPlayerFactory videoPlayerFactory = KsAdSDK.getProxyForAdVideo();
    // With no factory the video cannot be rendered, so the activity closes; template is already
    // set, so finish still sends the dismiss callback.
    if (videoPlayerFactory == null) {
      // no video player. internal error
      finish();
      return;
    }
    videoPlayer = videoPlayerFactory.createPlayer(textureView);
    videoPlayer.setLooping(false);
    videoPlayer.setMuted(true);
    videoPlayer.setListener(new VideoPlayer.PlayerListener() {

      @Override
      public void onPrepared(VideoPlayer player) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        // The video surface and the end-card image are sized alike so the image covers the same
        // area.
        applyLayoutSize(textureView, videoWidth, videoHeight);
        applyLayoutSize(thumbView, videoWidth, videoHeight);
        playEnded = false;

        onPlayStart(player);
      }

      @Override
      public void onProgress(VideoPlayer player, int percent) {

      }

      @Override
      public void onError(VideoPlayer player, int type, int extraCode) {
        onPlayError(player, type, extraCode);
        // An error closes the page with closeReason 0 instead of showing the end card.
        finishAfterPlay();
      }

      @Override
      public void onCompletion(VideoPlayer player) {
        // Set before the end card opens the award page, so the onPause that follows skips the
        // player.
        playEnded = true;

        onPlayEnd(player);
        showEndCard();

      }
    });

    try {
      // A null anywhere along this chain throws NullPointerException, which the catch below turns
      // into finish.
      String url = this.template.getDefaultAdInfo().adMaterialInfo.getVideoMaterial().materialUrl;

      // 设置广告缓存数据
      File path = ResourceCache.getInstance().getCachedFile(url);
      // Only a cached file is used; if it is missing, no data source is set and the countdown
      // still runs.
      if (path != null && path.exists()) {
        videoPlayer.setDataSource(path.getAbsolutePath());
      }

      AdReporter.reportAction(template, 1);

      // 启动倒计时
      startCountdown();

    } catch (Exception e) {
      e.printStackTrace();
      finish();
    }
  }

  /**
   * Chooses the bar by ad type: download ads get AdVideoPlayendbar with a permission bridge and
   * click forwarding, and other ads get the H5 bar, whose clicks go to onClick. Returns early if a
   * bar already exists, so repeated calls keep the first one.
   */
  private void initPlayEndBar() {
    if (playEndBar != null) {
      return;
    }
    if (template.getDefaultAdInfo().isDownloadType()) {
      AdVideoPlayendbar downloadBar = findViewById(R.id.ksad_playendbar);
      downloadBar.setTemplateData(template);
      downloadBar.setPermissionHelper(new AdVideoPlayendbar.PermissionHelper() {
        @Override
        public void requestPermissions(final Runnable action, String... permissions) {
          // Runs the bar's action only after the permissions are granted; a denial is only logged.
          KsVideoAdActivity.this.runWithPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
              action.run();
            }

            @Override
            public void onDenied() {
              ErrorReporter.log("KsAdSDK", "VideoAd Manifest.permission.WRITE_EXTERNAL_STORAGE it not allowed");
            }
          }, permissions);
        }
      });
      downloadBar.setOnAdClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (sAdInteractionListener != null) {
            sAdInteractionListener.onAdClicked();
          }
        }
      });
      playEndBar = downloadBar;
    } else {
      AdVideoPlayendbarH5 h5Bar = findViewById(R.id.ksad_playendbar_h5);
      h5Bar.setTemplateData(template);
      playEndBar = h5Bar;
      //H5的尾帧的点击独立处理
      playEndBar.setOnClickListener(this);
    }
    playEndBar.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the cached default image if present, enables closing, stops the countdown, reports 400,
   * records close reason 1, and for non-download ads reports 2 and opens the award page. A failure
   * while decoding or setting the image hides it, and the remaining steps still run.
   */
  private void showEndCard() {
    String endCard = template.getDefaultAdInfo().adMaterialInfo.getDefaultImg();
    if (!TextUtils.isEmpty(endCard)) {
      File endCardPath = ResourceCache.getInstance().getCachedFile(endCard);
      if (endCardPath != null) {
        try {
          if (endCardPath.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(endCardPath.getAbsolutePath());
            thumbView.setImageBitmap(bitmap);
            thumbView.setVisibility(View.VISIBLE);
          }
        } catch (Throwable e) {
          e.printStackTrace();
          thumbView.setVisibility(View.GONE);
        }
      }
    }
    showCloseButton();

    // 停止计时器
    timerHandler.removeMessages(241);
    AdReporter.reportAction(template, 400);
    closeReason = 1;
    markEndPageShown();
    if (!this.template.getDefaultAdInfo().isDownloadType()) {
      AdReporter.reportAction(template, 2);
      openAwardPage();
    }
  }

  private void finishAfterPlay() {
    closeReason = 0;
    finish();
  }

  private void openAwardPage() {
    AwardWebviewPage.launch(this, template);
  }

  /**
   * Example: adShowDuration 5 gives 6000 ms; the first tick runs at once and drops it to 5000,
   * which shows 5s, so the added second makes the first value shown equal the duration. Removing
   * pending messages first leaves a single tick chain.
   */
  private void startCountdown() {
    countdownMillis = template.getDefaultAdInfo().adBaseInfo.adShowDuration * 1000 + 1000;
    timerHandler.removeMessages(241);
    timerHandler.sendEmptyMessage(241);
  }

  /**
   * Stops the ticks and stores the time; the stored value only serves as a nonzero flag for
   * resumeCountdown.
   */
  private void pauseCountdown() {
    timerHandler.removeMessages(241);
    pauseTimestamp = System.currentTimeMillis();
  }

  private void resumeCountdown() {
    // Only resumes after a real pause, so the first onResume adds no second tick chain, and never
    // once the close button is shown.
    if (pauseTimestamp > 0 && !closeEnabled) {
      pauseTimestamp = 0;
      // The restarted chain waits a full second, so the count goes on from where it stopped.
      timerHandler.sendEmptyMessageDelayed(241, 1000);
    }
  }

  /**
   * Can run twice, once at the end of the countdown and again on completion, and each call
   * animates again. The animator runs from 1 to 0 with its default duration: the countdown text
   * shrinks to zero width and fades out while the close button fades in.
   */
  private void showCloseButton() {
    // 允许关闭
    closeEnabled = true;
    timerHandler.removeMessages(241);

    // Width is read once so that each frame scales from the original size, for example 200 px at
    // step 0.5 gives 100 px.
    final int startWidth = timeCountView.getWidth();
    closeView.setVisibility(View.VISIBLE);
    closeView.setAlpha(0f);
    final ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float step = (float) animation.getAnimatedValue();
        int width = (int) (startWidth * step);
        timeCountView.setWidth(width);
        timeCountView.setAlpha(step);
        closeView.setAlpha(1 - step);
      }
    });
    va.start();
  }

  private void markEndPageShown() {
    if (template != null && !endPageShown) {
      endPageShown = true;
    }
  }

  /**
   * Sends onPageDismiss at most once per activity; it is skipped when no template was loaded, so
   * the early finish from initData sends nothing.
   */
  private void notifyPageDismiss() {
    if (template == null) {
      return;
    }

    if (sAdInteractionListener != null && !dismissNotified) {
      dismissNotified = true;
      sAdInteractionListener.onPageDismiss();
    }
  }

  @Override
  public void onMessage(Message message) {
    if (message.what == 241) {
      countdownMillis -= 1000;
      int leftSeconds = (int) (countdownMillis / 1000);
      if (leftSeconds > 0) {
        SpannableString dismissTip = new SpannableString(leftSeconds + "s后可关闭");
        // Only the digits are colored, because the span runs from 0 to the length of the number,
        // for example 2 characters for 10.
        dismissTip
            .setSpan(new ForegroundColorSpan(Color.parseColor("#9BE20D")), 0,
                String.valueOf(leftSeconds).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeCountView.setText(dismissTip);
        timerHandler.sendEmptyMessageDelayed(241, 1000);
      } else {
        showCloseButton();
      }
    }
  }


  @Override
  public void finish() {
    ErrorReporter.log("KsAdSDK", "VideoAd Activityfinish");
    notifyPageDismiss();
    super.finish();
  }

  @Override
  public void onBackPressed() {
    // Back presses are ignored until closing is enabled.
    if (closeEnabled) {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(final View view) {
    int viewId = view.getId();
    if (viewId == R.id.ksad_video_close) {
      // Changes the reason only while closing is not yet enabled; after that the current value is
      // kept, which is 1 once the end card has shown.
      if (!closeEnabled) {
        closeReason = 2;
      }
      ErrorReporter.log("KsAdSDK", "click closeBtn ");
      finish();

    } else if (viewId == R.id.ksad_video_soundswitch) {
      // Selected means muted: a selected toggle unmutes and becomes unselected, and the reverse.
      videoPlayer.setMuted(!soundSwitchView.isSelected());
      soundSwitchView.setSelected(!soundSwitchView.isSelected());
    } else if (viewId == R.id.ksad_playendbar_h5) {
      // Each tap on the H5 end bar reports action 2 and opens the award page again.
      AdReporter.reportAction(template, 2);
      openAwardPage();
      if (sAdInteractionListener != null) {
        // H5点击尾帧
        sAdInteractionListener.onAdClicked();
      }
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initOrientation();
    setContentView(R.layout.ksad_activity_video);
    initData();
    // initData has already called finish; returning here avoids building a player without a
    // template.
    if (template == null) {
      return;
    }
    initPlayer();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      ErrorReporter.log("KsAdSDK", "VideoAd onDestroy");
      notifyPageDismiss();
      if (videoPlayer != null) {
        videoPlayer.release();
      }
      sAdInteractionListener = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Skips the player once playback has completed; the countdown stops in either case.
    if (videoPlayer != null && !playEnded) {
      videoPlayer.pause();
    }
    pauseCountdown();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (videoPlayer != null && !playEnded) {
      videoPlayer.resume();
    }
    resumeCountdown();
  }

  @Override
  protected void onStop() {
    super.onStop();
    ErrorReporter.log("KsAdSDK", "VideoAd onStop");

  }

}
