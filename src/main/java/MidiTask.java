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
	public long expireTime;
	public int x;
	public int y;
	public int width;
	public int height;
	private static MidiTask next;

	/** Readies a task for the tune name. */
	public static void prefetch(String name) {
		next = new MidiTask();
		next.midiName = name;
	}

	/**
	 * Schedules the readied task on the canvas timer, unless sound is muted; a TimerTask runs
	 * once, so a fresh one is readied for the next play.
	 */
	public static void play(String name) {
		if (SMApp.getInstance().saveData.muteSound) {
			return;
		}
		if (next == null || !name.equals(next.midiName)) {
			prefetch(name);
		}
		MainCanvas.timer.schedule(next, 0);
		prefetch(name);
	}

	public final void run() {
		// Runs on the Timer thread, so playMidi can be called from outside the UI thread.
		SMApp.playMidi(midiName);
	}
}
