import java.util.TimerTask;

/**
 MidiTask is a TimerTask that plays the MIDI tune named by midiName.
 */
public final class MidiTask extends TimerTask {
	public long delay = 0;
	public int period = 0;
	public int level = 0;
	public int index = 0;
	public int count = 0;
        public String title;
	public String midiName;

	public final void run() {
		// Runs on the Timer thread, so playMidi can be called from outside the UI thread.
		SMApp.playMidi(midiName);
	}
}
