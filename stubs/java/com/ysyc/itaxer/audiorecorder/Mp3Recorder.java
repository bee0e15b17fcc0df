// Stand-in for the audio recorder library, which no registry serves: it records the microphone with Android's
// MediaRecorder (AAC in an MPEG-4 file, not MP3) and reports the file and its length in milliseconds, or
// ("", -1) when the recording is cancelled or fails.
package com.ysyc.itaxer.audiorecorder;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class Mp3Recorder {
	private final Context context;
	private final AudioRecorderListener listener;
	private MediaRecorder recorder;
	private File file;
	private long start;

	public Mp3Recorder(Context context, AudioRecorderListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void startRecording() throws IOException {
		if (recorder != null) {
			return;
		}
		file = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			recorder.release();
			recorder = null;
			throw new IOException(e);
		}
		start = System.currentTimeMillis();
	}

	public void stopRecording(boolean cancel) throws IOException {
		if (recorder == null) {
			return;
		}
		int duration = (int) (System.currentTimeMillis() - start);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			ok = false;
		}
		recorder.release();
		recorder = null;
		if (cancel || !ok) {
			file.delete();
			listener.onRecordeComplete("", -1);
		} else {
			listener.onRecordeComplete(file.getAbsolutePath(), duration);
		}
	}
}
