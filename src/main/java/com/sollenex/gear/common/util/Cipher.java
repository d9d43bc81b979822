package com.sollenex.gear.common.util;

/**
 * The cipher that CipherHelper holds.
 */
class Cipher {
}
