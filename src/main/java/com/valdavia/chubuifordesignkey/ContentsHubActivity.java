/*
 * Shows a content list for the app key passed in the launching intent, and opens any "content_url"
 * extra in a viewer activity, both at launch and when a new intent arrives. initViews resolves the
 * layout and view ids by name through ResourceHelper. It then calls loadContents, but only when
 * the key is non-empty. loadContents may first refresh config through RemoteLoader. Whether that
 * load succeeds or fails, or no remote load runs, it tints the status bar with the first config
 * color and hands the list and progress views to ContentsLoader.
 */
package com.valdavia.chubuifordesignkey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.valdavia.app.AppConfig;
import com.valdavia.app.ContentsLoader;
import com.valdavia.app.util.ResourceHelper;
import com.valdavia.app.loader.RemoteLoader;

public class ContentsHubActivity extends AppCompatActivity {
  private Context context;
  private ResourceHelper resHelper;
  private AppConfig config;
  private RecyclerView recyclerView;
  private ProgressBar progressBar;

  /**
   * Set only from a non-empty "contentshub_appkey" extra; while it stays null, nothing is loaded.
   */
  private String appKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  /**
   * Only opens the "content_url" extra. appKey and the list stay as they were, so a new intent
   * does not reload contents.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle extras = intent.getExtras();
    if (extras != null) {

      if (!TextUtils.isEmpty(extras.getString("content_url"))) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("content_url")));
        startActivity(i);
      }
    }
  }

  private void initViews() {
    context = this;
    resHelper = ResourceHelper.getInstance(context);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (!TextUtils.isEmpty(extras.getString("contentshub_appkey"))) {
        appKey = extras.getString("contentshub_appkey");
      }
      // The viewer starts before setContentView, so this screen is still built and loaded behind
      // it.
      if (!TextUtils.isEmpty(extras.getString("content_url"))) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("content_url")));
        startActivity(i);
      }
    }

    config = AppConfig.getInstance(context);

    setContentView(resHelper.getLayoutId("chubui_activity_contentshub"));

    recyclerView = (RecyclerView) findViewById(resHelper.getViewId("chubui_activity_contentshub_listview"));
    progressBar = (ProgressBar) findViewById(resHelper.getViewId("chubui_activity_contentshub_progress"));

    // config and both views must be set first, because every loadContents branch reads config and
    // hands recyclerView and progressBar to ContentsLoader.
    if(!TextUtils.isEmpty(appKey)) { loadContents(); }
  }

  /*
   *  Loads Content Data
   **/
  public void loadContents() {
    // Both RemoteLoader outcomes run the same steps as the local branch, so a failed remote load
    // still shows what the config already holds.
    if(config.shouldLoadRemote()) {
      RemoteLoader rl = new RemoteLoader(context, config);
      //Callback 설정
      rl.setCallback(new RemoteLoader.LoadCallback() {
        @Override
        public void onSuccess() {
          String[] colors = config.getColors();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity)context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // colors[0] must be a color string such as "#B96FAE".
            window.setStatusBarColor(Color.parseColor(colors[0]));
          }

          ContentsLoader cLoader = new ContentsLoader(context);
          cLoader.setViews(recyclerView, progressBar, colors);
          cLoader.load(true);
        }
        @Override
        public void onFailure() {
          String[] colors = config.getColors();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity)context).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(colors[0]));
          }

          ContentsLoader cLoader = new ContentsLoader(context);
          //UI설정
          cLoader.setViews(recyclerView, progressBar, colors);
          cLoader.load(true);
        }
      });
      //데이터 로드
      rl.load(appKey, "#B96FAE", "#9D5E94");
    } else {
      String[] colors = config.getColors();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = ((Activity)context).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(colors[0]));
      }

      ContentsLoader cLoader = new ContentsLoader(context);
      //UI설정
      cLoader.setViews(recyclerView, progressBar, colors);
      cLoader.load(true);
    }
  }




}
