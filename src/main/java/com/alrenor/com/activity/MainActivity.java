/*
 * Runs the signed-in screen: a bottom navigation bar switches between four fragments in one
 * container, and the activity also keeps the session and push token up to date in the background.
 * onCreate sends users with no stored USER_TOKEN to LoginActivity. Otherwise it wires the
 * navigation listener, fades out the overlay and selects the messages tab, which adds the first
 * fragment. Each fragment is added once through showFragment and afterwards hidden or shown
 * through switchFragment, with currentFragment tracking the visible one. refreshSession and
 * registerDeviceToken call AccountService asynchronously and share the "pref" preferences. A 401
 * from either one clears "pref" and "Messages" and returns to login.
 */
package com.alrenor.com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alrenor.com.API.AccountService;
import com.alrenor.com.API.ApiClient;
import com.alrenor.com.Helper.BottomNavigationViewBehavior;
import com.alrenor.com.R;
import com.alrenor.com.base.MessageInputFragment;
import com.alrenor.com.base.SearchFragment;
import com.alrenor.com.base.SentMessagesFragment;
import com.alrenor.com.base.TimelineFragment;
import com.alrenor.com.model.ApiResponse;
import com.alrenor.com.model.TokenResponse;
import com.alrenor.com.network.FacebookIntegrator;
import com.alrenor.com.responses.CallBackSendNewRflection;

import java.util.Calendar;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements CallBackSendNewRflection {

  /**
   * Static, so it holds the toolbar of whichever MainActivity last ran bindViews; heartFilter
   * below works the same way.
   */
  public static Toolbar toolbar;
  FrameLayout contentFrame;
  TextView     titleView;
  public static ImageView       heartFilter;
  CallbackManager callbackManager;
  /**
   * The four tab fragments are created once in onCreate and reused. currentFragment is the visible
   * one, and the fragment helpers always hide it before showing another.
   */
  private Fragment                    sentFragment, messagesFragment, searchFragment, settingsFragment, currentFragment;
  private BottomNavigationView        bottomNavigation;
  /**
   * Set to true when request 1000 returns RESULT_OK. It is handed to the sent fragment as the
   * "sendRequest" argument each time that tab is chosen.
   */
  private Boolean                     sendRequest = false;
  /**
   * Boxed and static, and set to true in onCreate; MyFirebaseMessagingService reads it to choose
   * between its in-app and background notifications.
   */
  public static  Boolean              isForeground = false;
  /**
   * Stays true until showFragment adds its first fragment, because that first add has nothing to
   * hide.
   */
  Boolean isFirstFragment = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    bindViews();
    isForeground = true;
    messagesFragment = new MessageInputFragment();
    sentFragment = new SentMessagesFragment();
    searchFragment = new SearchFragment();
    settingsFragment = new TimelineFragment();
    // Pointing currentFragment at messagesFragment before anything is added keeps it non-null for
    // the hide() calls in the fragment helpers.
    currentFragment = messagesFragment;
    // Facebook SDK callback manager; onActivityResult forwards every result to it.
    callbackManager = CallbackManager.Factory.create();
    // An empty or missing USER_TOKEN opens LoginActivity and finishes this activity, so none of
    // the token checks below run with an empty token.
    if (Objects.equals(getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", ""), "")) {
      startActivity(new Intent(this, LoginActivity.class));
      finish();
      return;
    }

    bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
    bottomNavigation.setItemIconTintList(null);

    // The cast requires bottomNavigation's parent to be a CoordinatorLayout; the behavior is
    // attached through the bar's layout params.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
    layoutParams.setBehavior(new BottomNavigationViewBehavior());
    ViewGroup transitionsContainer = findViewById(R.id.main_content);
    RelativeLayout overlay = findViewById(R.id.overlay);
    final androidx.transition.AutoTransition autoTransition = new androidx.transition.AutoTransition();
    autoTransition.setDuration(1500);
    // The two visibility changes that follow, hiding the overlay and showing the bar, are animated
    // inside main_content over 1500 ms.
    TransitionManager.beginDelayedTransition(transitionsContainer, autoTransition);
    overlay.setVisibility(View.GONE);
    bottomNavigation.setVisibility(View.VISIBLE);
    // Selecting the messages item runs navigationListener, which adds the first fragment through
    // showFragment.
    bottomNavigation.setSelectedItemId(R.id.navigation_messsages);
    Long exp = getSharedPreferences("pref", 0).getLong("EXPIRES_IN", 0);
    // Current time in whole seconds, matching EXPIRES_IN. Example: exp 1,000,000 and d 900,000
    // give 1,000,000 − 172,800 = 827,200 < 900,000, so a refresh runs. A missing EXPIRES_IN reads
    // as 0, which always refreshes.
    Long d = Calendar.getInstance().getTimeInMillis() / 1000;
    // Refresh the session when the token expires within two days
    if (exp - 172800 < d) {
      refreshSession();
      registerDeviceToken();
    }

    // fcm_token stays empty until a registration gets a 200 response. After the near-expiry
    // branch above, this can register twice in one launch.
    if (getSharedPreferences("pref", MODE_PRIVATE).getString("fcm_token", "").isEmpty()) {
      registerDeviceToken();
    }

    integrateFacebook();
  }

  /**
   * Acts only when the launching intent has isIntegrateWithFacebook false or absent and carries a
   * non-empty faceBookId. The stored USER_TOKEN is passed to FacebookIntegrator as its first
   * argument.
   */
  void integrateFacebook(){
    if(!getIntent().getBooleanExtra("isIntegrateWithFacebook",false)) {
      String userId = getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", "");
      String fbId = getIntent().getStringExtra("faceBookId");
      if (fbId != null && !fbId.isEmpty()) {
        new FacebookIntegrator(userId, fbId, "Facebook").integrate();
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result goes to the Facebook callback manager first, whatever its request code.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);

    // Request 1000 with RESULT_OK sets sendRequest and switches to the sent tab, whose branch puts
    // the flag into the fragment's arguments.
    if (requestCode == 1000 && resultCode == RESULT_OK) {
      sendRequest = true;
      bottomNavigation.setSelectedItemId(R.id.navigation_sent);
    }
  }

  /**
   * Each branch resets all icons before setting the active one, so that order must stay. Tags "1"
   * to "4" mark the messages, sent, search and settings fragments. Leaving for any tab other than
   * messages calls MessageInputFragment.resetComposer() first.
   */
  private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
      switch (item.getItemId()) {
        case R.id.navigation_sent:
          Crashlytics.log(0, "on change ", "on change the fragment is  navigation_sent");
          MessageInputFragment.resetComposer();
          heartFilter.setVisibility(View.GONE);
          titleView.setText(getString(R.string.SentMessages));
          toolbar.setVisibility(View.VISIBLE);

          if (!sentFragment.isAdded()) {
            Bundle sendBundle = new Bundle();
            sendBundle.putBoolean("sendRequest", sendRequest);
            sentFragment.setArguments(sendBundle);
            showFragment(sentFragment, "2");
            resetNavigationIcons();
            item.setIcon(R.drawable.sent_active);
          } else {
            Bundle sendBundle = new Bundle();
            sendBundle.putBoolean("sendRequest", sendRequest);
            sentFragment.setArguments(sendBundle);
            resetNavigationIcons();
            item.setIcon(R.drawable.sent_active);
            switchFragment(sentFragment, "2");
          }

          if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
          }
          return true;

        case R.id.navigation_search:
          MessageInputFragment.resetComposer();


          Crashlytics.log(0, "on change ", "on change the fragment is  navigation_search");
          heartFilter.setVisibility(View.GONE);
          titleView.setText(getString(R.string.Search));
          toolbar.setVisibility(View.VISIBLE);

          if (!searchFragment.isAdded()) {
            showFragment(searchFragment, "3");
            resetNavigationIcons();
            item.setIcon(R.drawable.search_active);
          } else {
            switchFragment(searchFragment, "3");
            resetNavigationIcons();
            item.setIcon(R.drawable.search_active);
          }

          if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
          }
          return true;

        case R.id.navigation_settings:
          Crashlytics.log(0, "on change ", "on change the fragment is  navigation_settings");
          MessageInputFragment.resetComposer();

          toolbar.setVisibility(View.GONE);

          if (!settingsFragment.isAdded()) {
            showFragment(settingsFragment, "4");
            resetNavigationIcons();
            item.setIcon(R.drawable.ic_profile_active);
          } else {
            switchFragment(settingsFragment, "4");
            resetNavigationIcons();
            item.setIcon(R.drawable.ic_profile_active);
          }

          if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
          }

          return true;

        case R.id.navigation_messsages:
          Crashlytics.log(0, "on change ", "on change the fragment is  navigation_messsages");
          // The views are static fields filled by bindViews; if any of the three is null, they are
          // looked up again before use.
          if(heartFilter != null && titleView != null && toolbar != null) {
            heartFilter.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.Alrenor));
            toolbar.setVisibility(View.VISIBLE);
          }
          else {
            bindViews();
            heartFilter.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.Alrenor));
            toolbar.setVisibility(View.VISIBLE);
          }

          if (!messagesFragment.isAdded()) {
            // Registers this activity as MessageInputFragment's static reflectionCallback, only
            // when the fragment is added for the first time.
            MessageInputFragment.reflectionCallback = MainActivity.this;
            showFragment(messagesFragment, "1");
            resetNavigationIcons();
            item.setIcon(R.drawable.msg_active);
          } else {
            switchFragment(messagesFragment, "1");
            resetNavigationIcons();
            item.setIcon(R.drawable.msg_active);
          }

          return true;
      }
      // Unknown item ids also return true, so the bar still marks them as selected.
      return true;
    }
  };

  /**
   * Adds the fragment to R.id.content under the given tag. The first call only adds. Later calls
   * hide currentFragment in the same transaction, and asking for the fragment that is already
   * current does nothing. Callers use it only for fragments not yet added.
   */
  void showFragment(Fragment showFragment, String tag) {
    if (isFirstFragment) {
      getSupportFragmentManager().beginTransaction().add(R.id.content, showFragment, tag).commit();
      currentFragment = showFragment;
      isFirstFragment = false;
    } else if (currentFragment != showFragment) {
      getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.content, showFragment, tag).commit();
      currentFragment = showFragment;
    }
  }

  /**
   * For fragments that are already added, it hides currentFragment and shows the target in one
   * transaction, with no add.
   */
  void switchFragment(Fragment showFragment, String tag) {
    getSupportFragmentManager().beginTransaction().hide(currentFragment).show(showFragment).commit();
    currentFragment = showFragment;
  }

  /**
   * Puts every tab back to its inactive icon; the listener then sets the active icon on the chosen
   * item, so this must run before that step.
   */
  private void resetNavigationIcons() {
    Menu menu = bottomNavigation.getMenu();
    menu.findItem(R.id.navigation_messsages).setIcon(R.drawable.msg_closed);
    menu.findItem(R.id.navigation_sent).setIcon(R.drawable.sent_close);
    menu.findItem(R.id.navigation_search).setIcon(R.drawable.search_closed);
    menu.findItem(R.id.navigation_settings).setIcon(R.drawable.ic_profile);
  }

  /**
   * Sends the current Firebase instance token to AccountService.deviceToken, authenticated with
   * the stored USER_TOKEN.
   */
  private void registerDeviceToken() {
    ApiClient.createAuthenticatedService(AccountService.class, getSharedPreferences("pref", MODE_PRIVATE)
            .getString("USER_TOKEN", ""))
            .deviceToken(FirebaseInstanceId.getInstance().getToken())
            .enqueue(new Callback<ApiResponse>() {
              @Override
              public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // A rejected session wipes "Messages" and "pref". USER_TOKEN is then empty, so the
                // next onCreate also lands on LoginActivity.
                if (response.code() == 401) {
                  SharedPreferences.Editor editor = getSharedPreferences("Messages", MODE_PRIVATE).edit();
                  editor.clear();
                  editor.apply();
                  getSharedPreferences("pref", MODE_PRIVATE).edit().clear().apply();
                  startActivity(new Intent(MainActivity.this, LoginActivity.class));
                  MainActivity.this.finish();
                  return;
                } else if (response.code() == 200) {
                  Log.d("MainActivity", "onResponse: " + response.body().isStatus() + ", Code:" + response.code());
                } else {
                  return;
                }
                // Only a 200 stores the current token as fcm_token. Any other result or a network
                // failure stores nothing, so the next onCreate tries again.
                android.content.SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString("fcm_token", FirebaseInstanceId.getInstance().getToken());
                editor.apply();
              }

              @Override
              public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {

              }
            });
  }

  /**
   * Sends the stored REFRESH_TOKEN with the literals "refresh_token" and "offline_access" through
   * a service built without authentication. A 200 replaces USER_TOKEN, REFRESH_TOKEN and
   * EXPIRES_IN; a 401 logs out the same way registerDeviceToken does. Other codes and failures
   * leave the stored values unchanged.
   */
  private void refreshSession() {
    String refreshToken = getSharedPreferences("pref", MODE_PRIVATE).getString("REFRESH_TOKEN", "");
    AccountService service = ApiClient.createService(AccountService.class);
    service.refreshToken(refreshToken, "refresh_token", "offline_access")
            .enqueue(new Callback<TokenResponse>() {
              @Override
              public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
              if (response.code() == 401) {
                  SharedPreferences.Editor editor = getSharedPreferences("Messages", MODE_PRIVATE).edit();
                  editor.clear();
                  editor.apply();
                  getSharedPreferences("pref", MODE_PRIVATE).edit().clear().apply();
                  startActivity(new Intent(MainActivity.this, LoginActivity.class));
                  MainActivity.this.finish();
                } else if (response.code() == 200) {
                  android.content.SharedPreferences.Editor editor = getPrefs().edit();
                  editor.putString("USER_TOKEN", response.body().getAccessToken());
                  editor.putString("REFRESH_TOKEN", response.body().getRefreshToken());
                  // expiresIn arrives as a string. parseLong throws NumberFormatException on a
                  // non-numeric value, before apply() runs, so none of the three values is saved.
                  editor.putLong("EXPIRES_IN", Long.parseLong(response.body().getExpiresIn()));
                  editor.apply();
                  // Re-sends the device token authenticated with the new access token. The service
                  // is created with new only to call refreshToken.
                  new MyFirebaseInstanceIDService().refreshToken(response.body().getAccessToken());
                }
              }

              @Override
              public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {

              }
            });
  }

  @Override
  public void onBackPressed() {
    // From any other tab, Back returns to messages instead of leaving. Only when messages is
    // visible does the default back handling run.
    if (messagesFragment != null) {
        if (messagesFragment.isHidden()) {
          bottomNavigation.setSelectedItemId(R.id.navigation_messsages);
        } else {
          super.onBackPressed();
        }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Looks views up in activity_main, so it must run after setContentView. It also reassigns the
   * static toolbar and heartFilter.
   */
  void bindViews() {
    contentFrame = findViewById(R.id.content);
    toolbar = findViewById(R.id.toolbar);
    titleView = findViewById(R.id.titleBar);
    heartFilter = findViewById(R.id.heartFilter);
    bottomNavigation = findViewById(R.id.navigation);
  }

  @Override
  public void goToMyProfile(String friend, String myMessage, Long messageID) {
    bottomNavigation.setSelectedItemId(R.id.navigation_settings);

    if (TimelineFragment.instance != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      View view = this.getCurrentFocus();
      if (view == null) {
        // With nothing focused, a new detached View stands in; its window token is null, so no
        // window is targeted.
        view = new View(this);
      }
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

      TimelineFragment.instance.refresh(friend, myMessage, messageID);
    }
  }
}
