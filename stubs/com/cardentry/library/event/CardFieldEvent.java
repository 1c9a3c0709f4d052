/* Stand-in for the card-entry library, which no registry here serves: an event of a card field; no caller reads one. */
package com.cardentry.library.event;

public class CardFieldEvent {
}
