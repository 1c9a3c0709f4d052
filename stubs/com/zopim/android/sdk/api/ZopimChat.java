package com.zopim.android.sdk.api;

import android.text.TextUtils;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;

/**
 * Stand-in for the Zopim chat SDK's set-up, which no registry here serves: it keeps the account's
 * chat settings and the visitor's details for the chat screen, which shows them.
 */
public final class ZopimChat {

    private static DefaultConfig config;
    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    /** Starts the chat settings of the account anew. */
    public static DefaultConfig init(String accountKey) {
        config = new DefaultConfig(accountKey);
        return config;
    }

    public static DefaultConfig getConfig() {
        return config;
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static class DefaultConfig {
        private final String accountKey;
        private PreChatForm preChatForm;
        private EmailTranscript emailTranscript;
        private String department;
        private String[] tags = {};

        DefaultConfig(String accountKey) {
            this.accountKey = accountKey;
        }

        public DefaultConfig preChatForm(PreChatForm form) {
            preChatForm = form;
            return this;
        }

        public DefaultConfig emailTranscript(EmailTranscript transcript) {
            emailTranscript = transcript;
            return this;
        }

        public DefaultConfig department(String name) {
            department = name;
            return this;
        }

        public DefaultConfig tags(String... tags) {
            this.tags = tags;
            return this;
        }

        @Override
        public String toString() {
            return "Account: " + accountKey + "\nPre-chat form: " + preChatForm + "\nEmail transcript: " + emailTranscript
                    + "\nDepartment: " + department + "\nTags: " + TextUtils.join(", ", tags);
        }
    }
}
