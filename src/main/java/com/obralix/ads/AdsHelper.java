/*
 * A final class with an empty body that declares no helper methods.
 */
package com.obralix.ads;

public final class AdsHelper {

}
