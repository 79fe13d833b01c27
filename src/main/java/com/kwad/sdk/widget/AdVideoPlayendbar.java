/*
 * End bar for download ads that follows one app download. setTemplateData derives the
 * DownloadParams whose id ties this view to DownloadStateNotifier events, and the view is
 * registered only while it is attached to a window. Each lifecycle callback rewrites the text as
 * the app name, two spaces and a state label. A click first tells the outer ad-click listener. It
 * then installs the APK once finished is set, or otherwise asks the PermissionHelper for storage
 * permission before DownloadLauncher starts the download.
 */
package com.kwad.sdk.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.download.DownloadLauncher;
import com.kwad.sdk.download2.DownloadTracker;
import com.kwad.sdk.export.download.DownloadParams;
import com.kwad.sdk.export.download.DownloadStateNotifier;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReporter;

import java.io.File;

/**
 * End bar of a download ad: shows the app's name and its download state. A click downloads the
 * app, once the storage permission is granted, and installs it when the download has finished.
 */
public class AdVideoPlayendbar extends TextView implements DownloadTracker, View.OnClickListener {

  private AdTemplateSsp template;
  private AdInfo adInfo;
  private DownloadParams downloadParams;
  private PermissionHelper permissionHelper;
  private OnClickListener adClickListener;
  private boolean finished;

  public AdVideoPlayendbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  /**
   * Must run before the first click or callback: showState, getPkgName and install all read adInfo
   * or downloadParams, and getDownloadId returns null until then, so no event matches.
   */
  public void setTemplateData(AdTemplateSsp template) {
    this.template = template;
    adInfo = template.getDefaultAdInfo();
    downloadParams = DownloadParams.transfrom(adInfo);
    showState("立即下载");
  }

  public void setPermissionHelper(PermissionHelper permissionHelper) {
    this.permissionHelper = permissionHelper;
  }

  public void setOnAdClickListener(OnClickListener listener) {
    adClickListener = listener;
  }

  @Override
  public void onClick(View view) {
    if (adClickListener != null) {
      adClickListener.onClick(view);
    }
    if (finished) {
      install();
      return;
    }
    // permissionHelper must be set first, and the download starts only when the helper runs the
    // action.
    permissionHelper.requestPermissions(() -> DownloadLauncher.startDownload(getContext(), adInfo),
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private void install() {
    // The APK path comes from the download proxy resolving downloadParams.mFileUrl.
    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a view context that may not be an
    // activity.
    String path = KsAdSDK.getProxyForDownload().resolveUrl(downloadParams.mFileUrl);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getContext().startActivity(intent);
  }

  private void showState(String state) {
    setText(adInfo.adBaseInfo.appName + "  " + state);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    DownloadStateNotifier.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    DownloadStateNotifier.unregister(this);
    super.onDetachedFromWindow();
  }

  @Override
  public void onStart(String downloadId) {
    showState("下载中");
  }

  @Override
  public void onFailed(String downloadId, String failReason) {
    showState("下载失败");
  }

  @Override
  public void onProgress(String downloadId, int progress) {
    showState("下载中 " + progress + "%");
  }

  @Override
  public void onPause(String downloadId) {
    showState("已暂停");
  }

  @Override
  public void onRetry(String downloadId, int retryCount) {
  }

  @Override
  public void onFinish(String downloadId) {
    // finished is never reset, not even by onCancel, so once it is set every later click installs.
    finished = true;
    showState("立即安装");
    AdReporter.reportDownloadFinish(template);
  }

  @Override
  public void onInstallProgress(String downloadId, int progress) {
  }

  @Override
  public void onInstallStart(String downloadId) {
  }

  @Override
  public void onInstallFinish(String downloadId) {
  }

  @Override
  public void onOpen(String downloadId) {
  }

  @Override
  public void onCancel(String downloadId) {
    showState("立即下载");
  }

  @Override
  public String getDownloadId() {
    // Null before setTemplateData, which makes post in DownloadStateNotifier skip this tracker.
    return downloadParams == null ? null : downloadParams.mDownloadid;
  }

  @Override
  public String getPkgName() {
    return adInfo.adBaseInfo.appPackageName;
  }

  public interface PermissionHelper {
    void requestPermissions(Runnable action, String... permissions);
  }
}
