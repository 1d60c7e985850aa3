/*
 * Holds a single channel ID constant for comparison; no other channel values are defined here.
 */
package com.solvomex.shendu.ewan;

// 渠道 ID（SuperPlatform.getTpUid）
public class Channel {
    public static final int Vivo = 7;
}
