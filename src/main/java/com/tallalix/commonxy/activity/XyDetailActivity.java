/*
 * Shows an agreement page in a WebView, loaded from the intent's "xy_url" extra, and records the
 * user's choice in AgreementStore under the key from the "sp_name" extra. setupContent runs on
 * creation and again in onNewIntent, so spName and tipText follow the latest intent. The "more"
 * view appears only when that key is already agreed. agree stores true at once, while disagree
 * stores false only after the PrivacyDialog is confirmed. The overridden finish removes the key's
 * entry from the store's callbacks.
 */
package com.tallalix.commonxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.qujie.video.R;

import agreement.AgreementStore;

import privacy.DialogCallback;
import privacy.PrivacyDialog;

/**
 * 协议详情
 */
public class XyDetailActivity extends AppCompatActivity {
  public static final int defaultCode = 0;

  public String tipText;
  public String spName;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_xy_detail);
    WebView webview = findViewById(R.id.webview);
    webview.setWebViewClient(new WebViewClient() {
      // Returning false lets this WebView load links itself instead of handing them to another
      // app.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
      }
    });

    setupContent();
  }

  /**
   * A reused instance rebuilds its content here from the new intent.
   */
  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    setupContent();
  }

  /**
   * 设置内容显示
   */
  public final void setupContent() {
    Intent intent = getIntent();
    View more = findViewById(R.id.more);
    // spName is the store key that agree, disagree and finish use, so it must be set before any of
    // them runs.
    spName = intent.getStringExtra("sp_name");
    boolean privacyAgree = AgreementStore.getInstance(this).isAgreed(spName);
    if (privacyAgree) {
      more.setVisibility(View.VISIBLE);
    } else {
      more.setVisibility(View.GONE);
    }
    String url = intent.getStringExtra("xy_url");
    WebView webview = findViewById(R.id.webview);
    webview.loadUrl(url);
    // Kept so that disagree can show the current intent's tip text in the dialog.
    tipText = intent.getStringExtra("tip_text");
  }

  /**
   * root点击
   */
  public void rootClick(View view) {
    findViewById(R.id.smview).setVisibility(View.GONE);
  }

  /**
   * 同意
   */
  public void agree(View view) {
    AgreementStore.getInstance(this).setAgreed(true, spName);
    finish();
  }

  /**
   * 不同意
   */
  public void disagree(View view) {
    PrivacyDialog privacyDialog = new PrivacyDialog(this, new DialogCallback(this, tipText) {
      @Override public void onConfirm() {
        // Only confirming records the refusal; onCancel leaves both the stored state and this page
        // unchanged.
        AgreementStore.getInstance(XyDetailActivity.this).setAgreed(false, spName);
        getBottomDialog().dismiss();

        if (!XyDetailActivity.this.isFinishing()) {
          XyDetailActivity.this.finish();
        }
      }

      @Override public void onCancel() {
      }
    }, true, false);
    privacyDialog.show();
  }

  /**
   * 返回
   */
  public void finish(View view) {
    finish();
  }

  /**
   * 显示更多下发选项
   */
  public void clickMore(View view) {
    findViewById(R.id.smview).setVisibility(View.VISIBLE);
  }

  @Override public void finish() {
    // An empty key means no "sp_name" was given, so there is no callback entry to remove.
    if (!TextUtils.isEmpty(spName)) {
      AgreementStore.getInstance(this).callbacks.remove(spName);
    }
    super.finish();
  }
}
