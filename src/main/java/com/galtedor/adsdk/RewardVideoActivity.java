/*
 * Plays a rewarded video ad full screen on a SurfaceView, then swaps it for an end card. onCreate
 * reads the orientation extra, plus the duration and skip time from the shared RewardVideoPlayer
 * singleton, and initViews wires up the layout. surfaceCreated starts playback and a handler tick
 * that runs once a second. Each tick reports quartile progress, updates the countdown or skip
 * label and, when the count reaches zero, calls showEndCard, which stops ticking, releases the
 * player and shows an image or HTML end card. Taps on the bar or the end card go through
 * handleClick to a deep link, a web page or an APK download, depending on the ad data.
 */
package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtedor.adsdk.comm.ApkDownloader;
import com.galtedor.adsdk.comm.PackageUtils;
import com.galtedor.adsdk.download.DownloadRequest;
import com.galtedor.adsdk.video.RewardVideoPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

/**
 * Implements SurfaceHolder.Callback so that playback and the countdown follow the surface
 * lifecycle rather than the activity lifecycle.
 */
public class RewardVideoActivity extends Activity implements SurfaceHolder.Callback {

    private static String logTag = "RewardVideoActivity";
    private SurfaceHolder surfaceHolder;


    private RelativeLayout barLayout;
    private TextView barTitle;
    private LinearLayout bar2Layout;
    private TextView bar2Title;
    private TextView bar2Desc;
    private TextView barAction;
    private ImageView barIcon;

    private ImageView endcardImage;
    private WebView endcardWebView;
    private RelativeLayout endcardLayout;
    private ImageView endcardIcon;
    private TextView endcardTitle;
    private TextView endcardDesc;
    private TextView endcardAction;

    private LinearLayout endcardStarLayout;
    private TextView endcardComment;

    private RelativeLayout closeLayout;

    private TextView countdownText;
    private ImageView muteButton;
    /**
     * Tracks the mute toggle; it starts false, so the first tap mutes.
     */
    private boolean muted = false;


    private SurfaceView surfaceView;

    /**
     * totalDuration is in milliseconds as returned by the player. remainingSeconds counts down
     * once per tick. skipSeconds also counts down and keeps going below zero, and once it is
     * negative the label becomes the skip text.
     */
    private int totalDuration = 0;
    private int remainingSeconds = 0;
    private int skipSeconds = 0;

    /**
     * Copied from the ad data in initViews. 0 sends a click to WebViewActivity. Any other value
     * takes the APK download path, and 1 also switches the labels to download wording.
     */
    private int interactType = 0;
    // 1 = portrait, 2 = landscape
    private int orientation = 1;

    /**
     * Bound to the main looper so handleMessage can touch views. The only message used is what 0,
     * posted once per second while the countdown runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                // progress tracking at start and at each quarter of the video
                if (remainingSeconds == totalDuration / 1000) {
                    RewardVideoPlayer.getInstance().reportStart();
                }else if (remainingSeconds ==  totalDuration*3/4000) {
                    RewardVideoPlayer.getInstance().reportFirstQuartile();
                }else if (remainingSeconds ==  totalDuration*2/4000) {
                    RewardVideoPlayer.getInstance().reportMidpoint();
                }else if (remainingSeconds ==  totalDuration*1/4000) {
                    RewardVideoPlayer.getInstance().reportThirdQuartile();
                }

                // At zero the end card replaces the video. showEndCard also clears any pending
                // tick.
                if (remainingSeconds <= 0) {
                    showEndCard();
                } else {
                    countdownText.setVisibility(View.VISIBLE);

                    // With skip_time 5000, ticks one to six show 5 down to 0 seconds, and the
                    // seventh tick shows the skip text, which the countdown click listener then
                    // accepts.
                    if (skipSeconds >= 0) {
                        countdownText.setText(Html.fromHtml("<font color='#9be40f'>"+skipSeconds+"</font>s后可关闭"));
                    }else{
                        countdownText.setText("跳过");
                    }
                    skipSeconds--;

                    remainingSeconds--;
                    // Re-posting keeps the one-second loop alive. It stops only through
                    // showEndCard or removeMessages in surfaceDestroyed and onDestroy.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate");

        setContentView(R.layout.sdk_activity_reward_video);


        // Defaults to portrait. A value other than 1 or 2 leaves the requested orientation
        // unchanged.
        orientation = getIntent().getIntExtra("orientation", 1);

        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        totalDuration = RewardVideoPlayer.getInstance().getDuration();
        // Integer division drops the fraction, so a 15500 ms video gives 15 ticks.
        remainingSeconds = totalDuration / 1000;
        skipSeconds = RewardVideoPlayer.getInstance().getAdData().skip_time / 1000;

        // A skip_time under 1000 ms makes skipSeconds equal remainingSeconds. Both then fall
        // together and the end card appears at zero before skipSeconds can go negative, so the
        // skip label never shows and the whole video must play.
        if (skipSeconds == 0) {
            skipSeconds = remainingSeconds;
        }

        // Runs last because initViews reads the ad data and sizes the surface using the
        // orientation set above.
        initViews();
    }

    /**
     * Reports the click first. It then follows the deep link only if some activity resolves it;
     * otherwise, or on any exception, it falls through to startDownload with ad_url.
     */
    private void handleClick() {

        RewardVideoPlayer.getInstance().reportClick();

         String deep_link = RewardVideoPlayer.getInstance().getAdData().deep_link;

        if (deep_link != null && deep_link.length() > 0) {
            try {
                Intent jump_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deep_link));
                jump_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager pm = getPackageManager();
                boolean isInstall = false;
                // Resolving first with MATCH_DEFAULT_ONLY avoids calling startActivity on a link
                // that no installed app handles.
                List<ResolveInfo> list = pm.queryIntentActivities(jump_intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(list.size() > 0) {
                    isInstall = true;
                }
                Log.i(logTag, "isInstall: " + isInstall);
                if (isInstall) {
                    startActivity(jump_intent);
                    return;
                }
            } catch (Throwable e) {
                Log.e(logTag, "e: " + e.toString());
            }
        }


        startDownload(RewardVideoPlayer.getInstance().getAdData().ad_url);
    }

    private void startDownload(String url) {
        if (interactType == 0) {
            Intent activityIntent = new Intent(RewardVideoActivity.this, WebViewActivity.class);
            activityIntent.putExtra("click_url", RewardVideoPlayer.getInstance().getAdData().ad_url);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
            return;
        }

        // The file name is resolved in this order: the fsname query parameter, then package name
        // plus ".apk", then the last path segment of the URL, then "dl.apk", with ".apk" appended
        // if missing. For a URL with fsname=com.example.game_12.apk and no package_name, pkgname
        // becomes com.example.game and fsname stays as is.
        String fsname = Uri.parse(url).getQueryParameter("fsname");
        String fileName = extractFileName(url);
        String pkgname = RewardVideoPlayer.getInstance().getAdData().package_name;
        String adIcon = RewardVideoPlayer.getInstance().getAdData().icon_url;
        String adTitle = RewardVideoPlayer.getInstance().getAdData().title;

        if (TextUtils.isEmpty(pkgname)) {
            if (!TextUtils.isEmpty(fsname)) {
                String[] strings = fsname.split("_");
                // Takes the text before the first underscore. If fsname has no underscore, the
                // whole fsname becomes the package name.
                pkgname = strings[0];
            } else {
                pkgname = null;
            }
        }

        if (TextUtils.isEmpty(fsname)) {
            if (!TextUtils.isEmpty(pkgname)) {
                fsname = pkgname + ".apk";
            } else {
                if (!TextUtils.isEmpty(fileName)) {
                    fsname = fileName;
                }
            }
        }

        if (TextUtils.isEmpty(fsname)) {
            fsname = "dl.apk";
        }

        if (!fsname.endsWith(".apk")) {
            fsname = fsname + ".apk";
        }

        Log.i(logTag, "fsname:"+pkgname+",fileName = "+fsname);

        DownloadRequest request = new DownloadRequest.Builder()
                .setFileName(fsname)
                .setIconUrl(adIcon)
                .setUrl(url)
                .setTitle(adTitle)
                .build();
        // When a package name is known and that app is installed, the app is launched instead of
        // downloading. If it has no launch intent, nothing starts, but the download is still
        // skipped.
        if (!TextUtils.isEmpty(pkgname)) {
            if (PackageUtils.isAppInstalled(RewardVideoActivity.this, pkgname)) {
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(pkgname);
                if (intent != null) {
                    startActivity(intent);
                }
                return;
            }else{
                ApkDownloader.getInstance().download(this, request);
            }
        } else {
            ApkDownloader.getInstance().download(this, request);
        }
    }

    private String extractFileName(String url) {
        String fileName = Uri.decode(url);

        if (fileName == null) {
            return null;
        }

        int queryIndex = fileName.indexOf('?');

        if (queryIndex > 0) {
            fileName = fileName.substring(0, queryIndex);
        }

        if (fileName.endsWith("/")) {
            return null;
        }

        int startIndex = fileName.lastIndexOf('/') + 1;

        if (startIndex > 0) {
            fileName = fileName.substring(startIndex);
        } else {
            fileName = null;
        }

        return fileName;
    }


    private void initViews() {

        interactType = RewardVideoPlayer.getInstance().getAdData().interact_type;

        endcardLayout = findViewById(R.id.sdk_reward_endcard_rl);
        endcardIcon = findViewById(R.id.sdk_reward_endcard_icon);
        endcardTitle = findViewById(R.id.sdk_reward_endcard_title);
        endcardDesc = findViewById(R.id.sdk_reward_endcard_desc);
        endcardAction = findViewById(R.id.sdk_reward_endcard_action);

        endcardStarLayout = findViewById(R.id.sdk_reward_endcard_star_ll);
        endcardComment = findViewById(R.id.sdk_reward_endcard_comment);
        // Shows a random count from 5000 to 9999 beside the star rating.
        int comment = 5000 + new Random().nextInt(5000);
        endcardComment.setText("( " + comment + " )");


        barTitle = findViewById(R.id.sdk_reward_bar_1_title);

        bar2Layout = findViewById(R.id.sdk_reward_bar_2_ll);
        bar2Title = findViewById(R.id.sdk_reward_bar_2_title);
        bar2Desc = findViewById(R.id.sdk_reward_bar_2_desc);

        String title = RewardVideoPlayer.getInstance().getAdData().title;
        String desc = RewardVideoPlayer.getInstance().getAdData().description;

        // Chooses the bar layout. An empty title shows the description on the one-line bar, an
        // empty description shows the title there, and when both are present the two-line bar
        // shows both.
        if (title.length() <= 0) {
            barTitle.setVisibility(View.VISIBLE);
            barTitle.setText(desc);
        }else{
            if (desc.length() <= 0) {
                barTitle.setVisibility(View.VISIBLE);
                barTitle.setText(title);
            }else{
                bar2Layout.setVisibility(View.VISIBLE);
                bar2Title.setText(title);
                bar2Desc.setText(desc);
            }
        }

        endcardTitle.setText(title);
        endcardDesc.setText(desc);


        barIcon = findViewById(R.id.sdk_reward_bar_icon);
        String icon_url = RewardVideoPlayer.getInstance().getAdData().icon_url;
        // Starts a separate download for each ImageView, so the icon is fetched twice.
        if (icon_url.length() > 0) {
            barIcon.setVisibility(View.VISIBLE);
            new ImageLoadTask(barIcon).execute(icon_url);
            new ImageLoadTask(endcardIcon).execute(icon_url);
        }


        barLayout = findViewById(R.id.sdk_reward_bar);

        barAction = findViewById(R.id.sdk_reward_bar_action);

        // Interact types other than 0 and 1 keep whatever labels the layout defines.
        if (interactType == 0) {
            barAction.setText("查看详情");
            endcardAction.setText("查看详情");
        } else if (interactType == 1) {
            barAction.setText("立即下载");
            endcardAction.setText("立即下载");
            endcardStarLayout.setVisibility(View.VISIBLE);

        }


        barLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });

        endcardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });

        endcardImage = findViewById(R.id.sdk_reward_endcard_iv);
        endcardWebView = findViewById(R.id.sdk_reward_endcard_wb);
        countdownText = findViewById(R.id.sdk_reward_countdown);
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Compares the displayed text with the skip label set by the handler, so taps
                // during the countdown do nothing.
                if (countdownText.getText().toString().equals("跳过")){
                    showEndCard();
                }
            }
        });

        surfaceView = findViewById(R.id.sdk_surface_view);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);


        int videoW = RewardVideoPlayer.getInstance().getVideoWidth();
        int videoH = RewardVideoPlayer.getInstance().getVideoHeight();


        // Landscape screen with portrait video: the width is scaled from the screen height to keep
        // the aspect ratio. With screenH 1080 and a 720x1280 video, the width is 1080*720/1280 =
        // 607. Multiplying before dividing keeps integer precision.
        if (orientation == 2 && videoW < videoH) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int screenH = outMetrics.heightPixels;
            ViewGroup.LayoutParams params  = surfaceView.getLayoutParams();
            params.width = screenH * videoW/videoH;
            params.height  = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParams  = endcardImage.getLayoutParams();
            layoutParams.width = screenH * videoW/videoH;
            layoutParams.height  = ViewGroup.LayoutParams.MATCH_PARENT;
            endcardImage.setLayoutParams(layoutParams);

        }

        // Portrait screen with landscape video: the height is scaled from the screen width. With
        // screenW 1080 and a 1920x1080 video, the height is 1080*1080/1920 = 607.
        if (orientation == 1 && videoW > videoH) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int screenW = outMetrics.widthPixels;
            ViewGroup.LayoutParams params  = surfaceView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height  = screenW * videoH/videoW;
            surfaceView.setLayoutParams(params);

        }


        closeLayout = findViewById(R.id.sdk_reward_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is only possible from here, because the back key is consumed and
                // closeLayout is made visible by showEndCard.
                RewardVideoActivity.this.finish();
                RewardVideoPlayer.getInstance().reportClose();
            }
        });

        // Registering the callback leads to surfaceCreated, which is where playback actually
        // starts.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);


        muteButton = findViewById(R.id.sdk_reward_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (muted) {
                    RewardVideoPlayer.getInstance().unmute();
                    muteButton.setImageResource(R.drawable.sdk_video_unmute);
                } else {
                    RewardVideoPlayer.getInstance().mute();
                    muteButton.setImageResource(R.drawable.sdk_video_mute);
                }

                // The flag flips after the icon change, so the icon always shows the state just
                // entered.
                muted = !muted;
            }
        });


    }

    /**
     * Reached either from the tick at zero or from a tap on the skip label, and reportComplete
     * fires in both cases. Setting remainingSeconds to 0 keeps surfaceCreated from restarting the
     * countdown if the surface is recreated.
     */
    private void showEndCard() {


        handler.removeMessages(0);
        RewardVideoPlayer.getInstance().reportComplete();

        remainingSeconds = 0;
        countdownText.setVisibility(View.INVISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        closeLayout.setVisibility(View.VISIBLE);

        barLayout.setVisibility(View.GONE);

        RewardVideoPlayer.getInstance().release();

        // end card: image first, then html, then the fallback image
        String material = RewardVideoPlayer.getInstance().getAdData().cover_url;
        String endcardUrl = RewardVideoPlayer.getInstance().getAdData().endcard_url;
        String endcardHtml = RewardVideoPlayer.getInstance().getAdData().endcard_html;
        // The WebView branch does not show endcardLayout, so in that case there is no end-card tap
        // target for handleClick.
        if (endcardUrl.length() > 0) {
            endcardImage.setVisibility(View.VISIBLE);
            endcardLayout.setVisibility(View.VISIBLE);
            new ImageLoadTask(endcardImage).execute(endcardUrl);
        } else if (endcardHtml.length() > 0) {
            endcardWebView.setVisibility(View.VISIBLE);
            endcardWebView.loadData(endcardHtml, "text/html", "utf-8");
        } else if (material.length() > 0) {
            endcardImage.setVisibility(View.VISIBLE);
            endcardLayout.setVisibility(View.VISIBLE);
            new ImageLoadTask(endcardImage).execute(material);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the ad from being dismissed before the close button is
        // available.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so that handleMessage does not touch views of a destroyed
        // activity.
        handler.removeMessages(0);
        RewardVideoPlayer.getInstance().release();
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(logTag, "surfaceCreated");
        RewardVideoPlayer.getInstance().setDisplay(holder);
        RewardVideoPlayer.getInstance().start();

        // The guard means a recreated surface, for example after returning from the background,
        // resumes ticking from the saved count, say 12, rather than restarting, and it does not
        // tick at all once the end card is up.
        if (remainingSeconds > 0) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(logTag, "surfaceDestroyed");
        // Stops ticks along with the video, so the countdown freezes while the surface is gone.
        handler.removeMessages(0);
        RewardVideoPlayer.getInstance().pause();
    }

    /**
     * Fetches and decodes an image on a background thread, then sets it on the target view on the
     * UI thread. On any failure the bitmap is null, which leaves the view without an image.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageLoadTask(ImageView iv) {
            this.imageView = iv;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL url = null;
            String imageUrl = strings[0];
            Bitmap bitmap = null;
            try {
                url = new URL(imageUrl);
                InputStream in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(logTag, "e: " + e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }


}
