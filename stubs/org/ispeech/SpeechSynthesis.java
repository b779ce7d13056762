// Stand-in for the iSpeech SDK, which can't be had here: it hands the text on to the platform
// TextToSpeech and reports the play's start and success.
package org.ispeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechSynthesis {
	private final TextToSpeech tts;
	private SpeechSynthesisEvent event;

	private SpeechSynthesis(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), null);
	}

	public static SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
		return new SpeechSynthesis(context);
	}

	public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
		this.event = event;
	}

	// The platform engine speaks with its own voice, whatever voice is asked for.
	public void setVoiceType(String voiceType) {
	}

	public void speak(String text) throws BusyException, NoNetworkException {
		if (event != null) {
			event.onPlayStart();
		}
		// TextToSpeech.speak only queues the text, so the success reported next comes before any
		// speech is heard.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "ispeech");
		if (event != null) {
			event.onPlaySuccessful();
		}
	}
}
