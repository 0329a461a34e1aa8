/*
 * Plays one of two live streams full screen, with media controls. An int extra "live" equal to 2
 * picks stream 2; any other value, or no extra (which reads as 1), picks stream 1.
 */
package lt.talrevio.orai;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int live = getIntent().getIntExtra("live", 1);
		String url = getString(live == 2 ? R.string.live_stream_2 : R.string.live_stream_1);

		VideoView video = new VideoView(this);
		setContentView(video);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(url));
		video.start();
	}
}
