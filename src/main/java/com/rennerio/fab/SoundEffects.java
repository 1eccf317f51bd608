/*
 * Holds one process-wide SoundPool preloaded with two raw sounds, and plays the key click through
 * the system AudioManager. initialize creates the shared instance only while none exists.
 * releaseInstance frees the pool and clears the instance, so a later initialize builds a fresh
 * one.
 */
package com.rennerio.fab;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundEffects {

  /**
   * Null until initialize runs, and set back to null by releaseInstance.
   */
  public static SoundEffects instance = null;

  private Context context;
  private SoundPool soundPool;

  private HashMap<Integer, Integer> sounds;

  public SoundEffects(Context context) {
    this.context = context;
    // Lollipop and later build the pool from AudioAttributes; older releases use the legacy
    // constructor.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      createPool();
    }
    else {
      createLegacyPool();
    }
    sounds = new HashMap<Integer, Integer>();
    // Maps each raw resource id to the sound id returned by load. Loading is asynchronous, so a
    // sound may not be playable right after construction.
    sounds.put(AppResources.RawRes.staring, soundPool.load(context, AppResources.RawRes.staring, 1));
    sounds.put(AppResources.RawRes.starclick, soundPool.load(context, AppResources.RawRes.starclick, 2));
  }

  public static void releaseInstance() {
    if (instance != null) {
      instance.release();
      instance = null;
    }
  }

  public static void initialize(Context context) {
    if (instance == null) {
      SoundEffects.instance = new SoundEffects(context);
    }
  }

  private void createLegacyPool() {
    // One stream at most, on the music stream, with the default quality of 0.
    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void createPool() {
    AudioAttributes audioAttributes = new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build();
    soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
  }

  /**
   * Plays the system key-click effect rather than a pooled sound, so it does not depend on
   * soundPool and still works after release.
   */
  public synchronized void playClick() {
    AudioManager audioManager = (AudioManager) context
        .getSystemService(Context.AUDIO_SERVICE);
    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
  }

  public synchronized void release () {
    // The null check makes repeated release calls a no-op.
    if (this.soundPool != null) {
      this.soundPool.release();
      this.soundPool = null;
    }
  }
}
