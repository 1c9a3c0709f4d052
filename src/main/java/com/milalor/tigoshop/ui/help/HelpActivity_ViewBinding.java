/*
 * Connects the four tappable views of the help layout to HelpActivity's handlers and disconnects
 * them again. The constructor looks up each view in source and sets a debouncing click listener
 * that calls the matching method on target. unbind removes those listeners and drops every
 * reference, and it may be called only once.
 */
package com.milalor.tigoshop.ui.help;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class HelpActivity_ViewBinding implements Unbinder {

  private HelpActivity target;

  private View backIcon;
  private View faqLayout;
  private View chatLayout;
  private View contactUsLayout;

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted description when the layout lacks the id, so a
    // missing view shows up at bind time rather than on the first click.
    backIcon = Utils.findRequiredView(source, R.id.tbar_back_icon, "method 'backPressed'");
    backIcon.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
    faqLayout = Utils.findRequiredView(source, R.id.help_faq_layout, "method 'startFAQ'");
    faqLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startFAQ();
      }
    });
    chatLayout = Utils.findRequiredView(source, R.id.help_chat_layout, "method 'startChat'");
    chatLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startChat();
      }
    });
    contactUsLayout = Utils.findRequiredView(source, R.id.help_contact_us_layout, "method 'startContactUs'");
    contactUsLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startContactUs();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag: a second unbind throws instead of touching views that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous class, and with it the last reference these views
    // hold to the activity.
    backIcon.setOnClickListener(null);
    backIcon = null;
    faqLayout.setOnClickListener(null);
    faqLayout = null;
    chatLayout.setOnClickListener(null);
    chatLayout = null;
    contactUsLayout.setOnClickListener(null);
    contactUsLayout = null;
  }
}
