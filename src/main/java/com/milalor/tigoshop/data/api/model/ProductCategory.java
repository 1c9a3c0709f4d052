/*
 * A closed set of four product categories; declaration order fixes ordinal().
 */
package com.milalor.tigoshop.data.api.model;

/** The categories the shop files its products under. */
public enum ProductCategory {
    DATA, VOICE, SMS, COMBO
}
