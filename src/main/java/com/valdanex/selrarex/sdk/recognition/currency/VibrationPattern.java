package com.valdanex.selrarex.sdk.recognition.currency;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Vibration patterns that tell the notes of one currency apart, FIRST for the smallest note and
 * rising with the amount.
 */
@PublicApi
public enum VibrationPattern {
    FIRST,
    SECOND,
    THIRD,
    FOURTH,
    FIFTH,
    SIXTH,
    SEVENTH,
    EIGHT,
    NINTH,
    TENTH,
    ELEVENTH
}
