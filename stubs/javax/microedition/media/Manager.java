/*
 * Stand-in for the phone's media API Manager, ahead of MicroEmulator's own on the class path: the
 * emulator's players return no VolumeControl, which the game sets on its sounds. MIDI goes to the
 * emulator's MidiAudioPlayer; sampled audio to its SampledAudioPlayer with a VolumeControl added.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public final class Manager {

  public static Player createPlayer(InputStream stream, String type) throws IOException,
          MediaException {
    Player player;
    if ("audio/midi".equals(type)) {
      MidiAudioPlayer midi = new MidiAudioPlayer();
      midi.open(stream, type);
      player = midi;
    } else {
      VolumePlayer sampled = new VolumePlayer();
      sampled.open(stream, type);
      player = sampled;
    }
    MIDletBridge.addMediaPlayer(player);
    return player;
  }

  static class VolumePlayer extends SampledAudioPlayer implements VolumeControl {

    int level = 100;

    boolean muted;

    public Control getControl(String name) {
      return "VolumeControl".equals(name) ? this : super.getControl(name);
    }

    public void setMute(boolean mute) {
      muted = mute;
    }

    public boolean isMuted() {
      return muted;
    }

    public int setLevel(int value) {
      level = Math.max(0, Math.min(100, value));
      return level;
    }

    public int getLevel() {
      return level;
    }
  }
}
