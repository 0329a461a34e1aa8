package lt.talrevio.common;

public class FilenameUtils {

	/** The text after the last '.' of the URL's last path segment, "" when there is none. */
	public static String getExtension(String url) {
		// A query stays attached: "a/b.mp4?x=1" gives "mp4?x=1"; a URL without '/' is used whole.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
