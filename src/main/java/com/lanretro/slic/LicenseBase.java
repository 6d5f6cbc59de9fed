package com.lanretro.slic;

/**
 * Base of the license data read from a license element.
 */
abstract class LicenseBase {
}
