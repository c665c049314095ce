/*
 * Speaks race updates through Android text-to-speech. A cue trigger built from the service reports
 * which cues fire, the speech builder turns the cue flags plus race and distance data into text,
 * and speak queues that text on the engine. Ticks from the attached tracker drive the trigger,
 * while announce sets cue flags directly for on-demand summaries. Speech waits for attachRace, the
 * asynchronous engine start and an idle phone. Where audio focus is available it requests and
 * releases focus; otherwise it mutes music and sets the notification volume around each utterance.
 */
package com.aldano.everywhererun.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.aldano.everywhererun.LocaleHelper;
import com.aldano.everywhererun.racegraphics.ChronoGps;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.racegraphics.RemainingDistanceCalculator;
import com.aldano.everywhererun.settings.SettingsTTS;

import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Relies on text-to-speech to announce stuff during the race.
 */
public class VoiceAnnouncer {
    private static final String logTag = "h";
    private RaceCueTrigger announcer;
    /**
     * Runs when the cue trigger fires. An empty string from the builder means nothing to say, so
     * no focus or volume change is made.
     */
    private RaceCueTrigger.CueListener speechListener = new RaceCueTrigger.CueListener() {
        @Override
        public void onCues(boolean[] cues, SpeechMode mode) {
            if (!canSpeak()) {
                return;
            }
            String text = textBuilder.buildSpeech(locationSource, trackInfo, cues);
            if (!text.equals("")) {
                speak(text, mode);
            }
        }
    };
    /**
     * Registered on the tracker in attachRace; each tick reaches announcer.checkTriggers through
     * onLocationFix, but only when canSpeak passes.
     */
    private ChronoGps.LocationListener2 fixListener = new ChronoGps.LocationListener2() {
        @Override
        public void onLocation() {
            onLocationFix();
        }
    };
    private RaceTracker locationSource;
    private boolean ready = false;
    private TextToSpeech tts;
    private RaceSpeechBuilder textBuilder;
    private int savedVolume;
    private RemainingDistanceCalculator trackInfo;
    private Context context;
    private AudioFocusHelper audioFocus;
    private AudioManager audioManager;
    private HashMap<String, String> speakParams;
    /**
     * Used only on the fallback path: speak pushes one music volume per utterance and the
     * completion listener pops one, so each finished utterance restores one saved value.
     */
    private Stack<Integer> volumeStack;
    private boolean notInCall;

    /**
     * Any state other than idle, such as ringing or off-hook, blocks new speech through canSpeak
     * and cuts off the utterance in progress.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callState, String phoneNumber) {
            if (callState == TelephonyManager.CALL_STATE_IDLE) {
                notInCall = true;
            } else {
                notInCall = false;
            }
            if (!notInCall) { // Silence any ongoing speech during a call
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }
            }
        }
    };
    /**
     * Only utterances that carry the SPEAK_FINISHED id from speakParams are handled. On the
     * fallback path it unmutes music and restores the volume pushed by speak. It then queues a
     * blank utterance on the music stream; that utterance carries no SPEAK_FINISHED id, so it does
     * not set off another restore.
     */
    private final TextToSpeech.OnUtteranceCompletedListener utteranceListener = new TextToSpeech.OnUtteranceCompletedListener() {
        @Override
        public void onUtteranceCompleted(String utteranceId) {
            if (utteranceId.equalsIgnoreCase("SPEAK_FINISHED")) {
                if (audioFocus != null) {
                    if (!audioFocus.abandonFocus()) {
                        Log.w(logTag, "Failed to relinquish audio focus.");
                    }
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStack.pop(), 0);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                            String.valueOf(AudioManager.STREAM_MUSIC));
                    tts.speak(" ", TextToSpeech.QUEUE_ADD, params);
                }
            }
        }
    };

    public VoiceAnnouncer(RaceLocationService service) {
        context = service.getApplicationContext();
        announcer = new RaceCueTrigger(service);
        announcer.addCueListener(speechListener);
        textBuilder = new RaceSpeechBuilder(context);
        // Below Froyo audioFocus stays null, and that null selects the mute-and-volume fallback
        // everywhere in the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocus = new AudioFocusHelper(context);
        } else {
            audioFocus = null;
        }
        notInCall = true;

        listenPhone(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SPEAK_FINISHED");

        // On the fallback path speech goes to the notification stream, whose starting volume is
        // saved here so stop can put it back.
        if (audioFocus == null) {
            speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(AudioManager.STREAM_NOTIFICATION));
            volumeStack = new Stack<>();
            savedVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }

        // initListener is declared further down, but field initializers run before the constructor
        // body, so it is already set here. The engine reports back asynchronously, and ready stays
        // false until it does.
        tts = new TextToSpeech(context, initListener);
    }

    /**
     * Cue-driven speech needs an attached tracker, the synthesizer setting enabled, an initialized
     * engine and no active call; if any check fails, the cue is skipped silently.
     */
    private boolean canSpeak() {
        if (locationSource == null) {
            return false;
        }
        if (!SettingsTTS.isSynthesizerEnabled(context)) {
            return false;
        }
        if (!ready) {
            return false;
        }
        if (!notInCall) {
            Log.i(logTag, "Speech is not allowed at this time.");
            return false;
        }
        return true;
    }

    public static boolean isLanguageSupported() {
        Locale current = Locale.getDefault();
        String language = current.getLanguage();
        return LocaleHelper.isSupportedLanguage(language);
    }

    /**
     * Uses the default locale when LocaleHelper lists its language and the engine has data for it,
     * and English otherwise. If the engine fails to start, ready is never set, so nothing is ever
     * spoken.
     */
    private final TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                Locale current = Locale.getDefault();
                if (isLanguageSupported()) {
                    int result = tts.setLanguage(current);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e(logTag, "Language is not available.");
                        tts.setLanguage(Locale.ENGLISH);
                    }
                } else {
                    tts.setLanguage(Locale.ENGLISH);
                }
                ready = true;
                tts.setOnUtteranceCompletedListener(utteranceListener);
            } else {
                Log.e(logTag, "Could not initialize TextToSpeech.");
            }
        }
    };

    private void onLocationFix() {
        if (!canSpeak()) {
            return;
        }
        announcer.checkTriggers();
    }

    /**
     * Must be called before any speech, because both the cue path and announce return early while
     * locationSource is null.
     */
    public void attachRace(RaceTracker tracker, RemainingDistanceCalculator dist) {
        locationSource = tracker;
        trackInfo = dist;
        tracker.addTickObserver(fixListener);
        announcer.attachRace(tracker);
    }

    /**
     * Queued with speakParams so that completion reports SPEAK_FINISHED. The fallback writes the
     * synthesizer volume setting to the notification stream while music is muted.
     */
    private void speak(String text, SpeechMode mode) {
        if (audioFocus != null) {
            if (!audioFocus.requestFocus()) {
                Log.w(logTag, "Failed to request audio focus.");
            }
        } else {
            volumeStack.push(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    SettingsTTS.getSynthesizerVolume(context), 0);
        }
        tts.speak(text, mode.getValue(), speakParams);
    }

    /**
     * Undoes the constructor: the phone listener is dropped and the engine is stopped and shut
     * down. Then either the saved notification volume is restored or focus is abandoned at once.
     */
    public void stop() {
        listenPhone(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (audioFocus == null) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                    savedVolume, 0);
        } else {
            audioFocus.abandonFocusNow();
        }
        announcer.removeCueListener(speechListener);
    }

    /**
     * Builds the cue array directly instead of waiting for triggers. Each type sets the sum-up
     * flag plus its own cues; TRAIT_AND_PT, for example, sets three flags. The text is added
     * behind any speech already queued.
     */
    public void announce(AnnouncementType type) {
        if (locationSource == null || trackInfo == null) {
            return;
        }
        if (!ready) {
            return;
        }
        boolean[] cues = new boolean[RaceCueTrigger.CueIndex.count];
        switch (type) {
            case TOTAL:
                cues[RaceCueTrigger.CueIndex.SUM_UP_FLAG_INDEX.getIndex()] = true;
                cues[RaceCueTrigger.CueIndex.TOTAL_INDEX.getIndex()] = true;
                break;
            case LAST_LAP:
                cues[RaceCueTrigger.CueIndex.SUM_UP_FLAG_INDEX.getIndex()] = true;
                cues[RaceCueTrigger.CueIndex.LAST_LAP_INDEX.getIndex()] = true;
                break;
            case TRAIT_AND_PT:
                cues[RaceCueTrigger.CueIndex.SUM_UP_FLAG_INDEX.getIndex()] = true;
                cues[RaceCueTrigger.CueIndex.PERSONAL_TRAINER_INDEX
                        .getIndex()] = true;
                cues[RaceCueTrigger.CueIndex.TRAIT_INDEX.getIndex()] = true;
                break;
            default:
                return;
        }
        String text = textBuilder.buildSpeech(locationSource, trackInfo, cues);
        if (!text.equals("")) {
            speak(text, SpeechMode.ADD);
        }
    }

    private void listenPhone(PhoneStateListener listener, int events) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null on devices without telephony; in that case call state
        // is not tracked and notInCall stays true.
        if (tm != null) {
            tm.listen(listener, events);
        }
    }

    public static enum SpeechMode {
        ADD(TextToSpeech.QUEUE_ADD), FLUSH(TextToSpeech.QUEUE_FLUSH);

        private final int value;

        private SpeechMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum AnnouncementType {
        TOTAL, LAST_LAP, TRAIT_AND_PT
    }
}
