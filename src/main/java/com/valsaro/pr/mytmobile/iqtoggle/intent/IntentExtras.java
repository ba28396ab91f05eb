/*
 * Declares an empty final class that has no fields or methods and cannot be extended.
 */
package com.valsaro.pr.mytmobile.iqtoggle.intent;

public final class IntentExtras {
}
