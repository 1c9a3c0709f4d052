/* Stand-in for the card-entry library, which no registry here serves: the input mode a card field reports; no caller names a mode. */
package com.cardentry.library.model;

public enum InputMode {
}
