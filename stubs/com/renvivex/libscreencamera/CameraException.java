/*
 * Stand-in for the maker's camera library (com.renvivex.libscreencamera), which no registry
 * serves: the error raised when the live camera cannot be set up.
 */
package com.renvivex.libscreencamera;

public class CameraException extends Exception {
}
