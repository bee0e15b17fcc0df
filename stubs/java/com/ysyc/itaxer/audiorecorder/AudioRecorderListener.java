// Stand-in for the audio recorder library, which no registry serves: told when a recording ends.
package com.ysyc.itaxer.audiorecorder;

public interface AudioRecorderListener {
	void onRecordeComplete(String filePath, int durationMs);
}
