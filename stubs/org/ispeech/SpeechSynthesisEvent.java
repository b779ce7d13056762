// Stand-in for the iSpeech SDK, which can't be had here: what a play reports.
package org.ispeech;

public interface SpeechSynthesisEvent {
	void onPlayStart();

	void onPlaySuccessful();

	void onPlayStopped();

	void onPlayFailed(Exception e);

	void onPlayCanceled();
}
