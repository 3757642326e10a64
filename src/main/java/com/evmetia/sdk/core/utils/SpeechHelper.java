/*
 * Wraps an Android TextToSpeech engine so text is spoken only after the engine's asynchronous
 * start-up succeeded and the caller enabled speech. The constructor starts the engine with this
 * object as listener; onInit marks it available and applies the default locale; speak, stop and
 * isSpeaking then act on it until shutdown releases it.
 */
package com.evmetia.sdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeechHelper implements TextToSpeech.OnInitListener {
    /**
     * Set only by onInit on success and cleared by shutdown; until the engine reports back, speak
     * does nothing.
     */
    private boolean isTextToSpeechAvailable = false;
    /**
     * Fixed at construction; when false, speak stays silent even with a ready engine.
     */
    private boolean isTextToSpeechEnabled = false;

    private TextToSpeech mTextToSpeech = null;


    public SpeechHelper(Context context, boolean isTextToSpeechEnabled) {
        this.isTextToSpeechEnabled = isTextToSpeechEnabled;
        mTextToSpeech = new TextToSpeech(context, this);
    }

    public void stop() {
        if (isSpeaking()) {
            mTextToSpeech.stop();
        }
    }

    public void shutdown() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            // Nulling the engine turns every later call into a no-op, so a shut-down helper cannot
            // be restarted; a new instance is needed.
            mTextToSpeech = null;
        }
        isTextToSpeechAvailable = false;
    }


    public boolean isSpeaking() {
        boolean isSpeaking = false;
        if (mTextToSpeech != null) {
            isSpeaking = mTextToSpeech.isSpeaking();
        }
        return isSpeaking;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            isTextToSpeechAvailable = true;
            setLanguage(Locale.getDefault());
        }
    }


    public void speak(String text) {
        if (isAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any text still queued or playing, so only the newest text is
                // heard; API 21 and later take an extra utterance id, here null.
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }


    public void setLanguage(Locale locale) {
        if (mTextToSpeech != null) {
            mTextToSpeech.setLanguage(locale);
        }
    }

    public boolean isAvailable() {
        return mTextToSpeech != null && isTextToSpeechAvailable && isTextToSpeechEnabled;
    }

}
