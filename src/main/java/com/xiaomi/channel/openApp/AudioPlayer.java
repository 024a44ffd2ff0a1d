/*
 * Plays an audio URL through the shared PlaybackManager, caching each clip as a file in the audios
 * directory named by the URL's last path segment. A cached file is queued and played at once.
 * Otherwise observer event 6 is sent and the URL is downloaded to a ".tmp" sibling, which
 * AudioDownloadCallback renames and plays when done. audioFile is the state shared with that
 * callback and with getState.
 */
package com.xiaomi.channel.openApp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.audio.AudioPlayEvent;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {

	PlaybackManager player;

	/**
	 * Last file chosen by play; getState reads it, so getState needs an earlier play that got past
	 * the name checks.
	 */
	File audioFile;
	private Context context;
	private String audioUrl;
	
	private static AudioPlayer instance;
	
	private AudioPlayer(Context context) {
		this.context = context;
		if (player == null) {
			player = PlaybackManager.getInstance(context);
		}
	}
	
	/**
	 * The Context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static AudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AudioPlayer(context);
		}
		
		return instance;
	}

	public void stop() {
		if (player != null) {
			player.clearQueue();
		}
	}

	public void play(String url, HandlerObserver call) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		this.audioUrl = url;

		// Stream type comes from the extension: "x.mp3" or "x.amr" give 3, "x.spx" gives 10, and
		// anything else shows a toast and plays nothing.
		int type = -1;
		if (url.endsWith(".mp3") || url.endsWith(".amr")) {
			type = 3;
		} else if (url.endsWith(".spx")) {
			type = 10;
		} else {
			Toast.makeText(context,
					context.getText(R.string.invalid_audio_type),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Uri uri = Uri.parse(url);

		File dir = new File(Constants.audiosDir);
		if (!dir.exists() || dir.isFile()) {
			dir.mkdirs();
		}

		String fileName = uri.getLastPathSegment();
		// Rejects names whose file or temp file would not sit directly in the audios directory,
		// e.g. a last segment of "..".
		if (TextUtils.isEmpty(fileName)
				|| !isInsideDir(dir, new File(dir.toString(), fileName))
				|| !isInsideDir(dir, new File(dir.toString() + "/" + fileName + ".tmp"))) {
			Toast.makeText(context,
					context.getText(R.string.invalid_audio_type),
					Toast.LENGTH_SHORT).show();
			return;
		}

		audioFile = new File(dir.toString(), fileName);
		if (audioFile.exists()) {
			player.addOrUpdateRequest(-1L, -1L, type, audioFile.toString(),
					null, call, false);
			player.playNext();
		} else {
			File tmpFile = new File(dir.toString() + "/" + fileName + ".tmp");
			int streamType = type;
			TransferListener tListener = new AudioDownloadCallback(this, call, tmpFile, streamType);
			call.update(null, new AudioPlayEvent(6));
			HttpRequestHelper.downloadFileWithStrategy(context,
					null,
					audioUrl,
					tmpFile, 
					tListener,
					false,
					false,
					FallbackMode.NOT_USE_FALLBACK);
		}
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			File base = dir.getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	public AudioPlayEvent getState() {
		return player.getStatusFor(audioFile.toString());
	}
	
	/**
	 * Stops the player itself, whereas stop only clears its queue.
	 */
	public void release() {
		player.stop();
	}

}
