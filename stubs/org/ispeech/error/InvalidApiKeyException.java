// Stand-in for the iSpeech SDK, which can't be had here.
package org.ispeech.error;

public class InvalidApiKeyException extends Exception {
}
