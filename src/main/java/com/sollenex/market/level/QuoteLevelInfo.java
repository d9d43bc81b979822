package com.sollenex.market.level;

/**
 * The user's advanced quote levels by market; a level's status is 1 when held, 0 when free to
 * claim, -1 when a mainland phone must be bound first and -4 when this device isn't the main one.
 */
public class QuoteLevelInfo {

    public Level hkLv2 = new Level();

    public static class Level {
        public int status;
    }
}
