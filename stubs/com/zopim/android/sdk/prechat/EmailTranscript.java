package com.zopim.android.sdk.prechat;

/** Stand-in for the Zopim chat SDK's e-mailed transcript setting, which no registry here serves. */
public enum EmailTranscript {DISABLED}
