/*
 * Sends the user from an incoming push notification or link to the splash screen, carrying the
 * parsed link if one was found. A push payload in the "PUSH_RECEIVE_EVENT" extra takes priority
 * over the intent's data URI, and each source is reported to analytics. The splash screen is
 * started even when neither source yields a link, and this activity then finishes at once.
 */
package com.milalor.tigoshop.ui.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigoshop.data.source.model.PushEvent;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Stays null when there is no extra and no URI, or when the push JSON fails to parse, so
    // splash then starts without "APP_LINK_KEY".
    AppLink appLink = null;
    if(getIntent().hasExtra("PUSH_RECEIVE_EVENT")) {
      PushEvent pushEvent = parsePushEvent();
      if(pushEvent != null) {
        appLink = AppLink.fromPushEvent(pushEvent);
        AnalyticsTracker.trackPushEvent(pushEvent.getId(), pushEvent.getLabel());
      }

    } else if(getIntent().getData() != null){
        Uri uri = getIntent().getData();
        appLink = AppLink.fromUri(uri);
        AnalyticsTracker.trackDeepLink(uri.toString());
    }

    Intent splashIntent = createSplashIntent(appLink);
    startActivity(splashIntent);
    finish();
  }

  @Nullable
  private PushEvent parsePushEvent() {
    String pushEventJson = getIntent().getStringExtra("PUSH_RECEIVE_EVENT");
    try {
      // The extra is a JSON object whose "u" field is itself a string, which is handed to
      // PushEvent.fromJson; a missing "u" or malformed JSON returns null.
      return PushEvent.fromJson(new JSONObject(pushEventJson).getString("u"));
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  private Intent createSplashIntent(AppLink appLink) {
    Intent splashIntent = new Intent(this, SplashActivity.class);
    // TIGO_ID_AUTH links use CLEAR_TOP to return to a SplashActivity already in the task; every
    // other case starts it in a fresh task that replaces the existing one.
    if(appLink != null && appLink.getType() == AppLinkType.TIGO_ID_AUTH) {
      splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else {
      splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    if(appLink != null) {
      splashIntent.putExtra("APP_LINK_KEY", appLink);
    }
    return splashIntent;
  }
}
