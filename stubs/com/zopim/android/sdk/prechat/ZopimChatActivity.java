package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

/**
 * Stand-in for the Zopim chat SDK's chat screen, which no registry here serves: it connects to no
 * chat and shows the chat settings and the visitor's phone it was given.
 */
public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(ZopimChat.getConfig() + "\nVisitor phone: "
                + (ZopimChat.getVisitorInfo() == null ? null : ZopimChat.getVisitorInfo().getPhoneNumber()));
        setContentView(text);
    }
}
