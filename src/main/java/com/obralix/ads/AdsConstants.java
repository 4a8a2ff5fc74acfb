/*
 * A final class with no members, so it defines no constants.
 */
package com.obralix.ads;

public final class AdsConstants {
}
