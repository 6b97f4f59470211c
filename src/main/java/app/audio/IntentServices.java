package app.audio;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.geo.Coordinate;
import app.util.TextUtils2;

import k.a.service.RouteListener;
import k.a.service.ServiceId;
import k.a.service.ServiceMarker;
import k.a.service.SessionListener;
import k.a.service.TokenConsumer;

/**
 * Hands jobs to other apps by intents: sharing a file, navigating to a point and mailing a text
 * with files attached.
 */
public class IntentServices implements TokenConsumer, RouteListener, SessionListener {

	private final Context context;

	public IntentServices(Context context) {
		this.context = context;
	}

	/**
	 * Shares the file whose path the token carries.
	 */
	public void accept(ServiceId token) {
		// The read grant lets the receiving app open the content URI; without it that app cannot
		// read the file.
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
				.putExtra(Intent.EXTRA_STREAM, uriOf(token.getValue()))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A null title leaves the chooser with the system's default title.
		start(Intent.createChooser(send, null));
	}

	/**
	 * Opens a map app at the destination with a geo: URI, which carries no start point.
	 */
	public void onRouteChanged(Coordinate start, Coordinate dest) {
		String point = dest.getLatitude() + "," + dest.getLongitude();
		// The point is repeated as q= so that map apps mark it instead of only centring the map
		// there.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Mails the body with the given subject to the addresses, with the files attached.
	 */
	public void onSessionEvent(Object source, ServiceMarker marker, String[] to, String subject,
			String body, String[] files) {
		ArrayList<Uri> streams = new ArrayList<Uri>();
		// files must not be null; an empty array sends the mail with no attachments.
		for (String file : files)
			streams.add(uriOf(file));
		Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822")
				.putExtra(Intent.EXTRA_EMAIL, to).putExtra(Intent.EXTRA_SUBJECT, subject)
				.putExtra(Intent.EXTRA_TEXT, body).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(Intent.createChooser(mail, subject));
	}

	private Uri uriOf(String path) {
		// The authority must match the FileProvider declared for the app, and the file must lie
		// under its configured paths, or getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, "fendelor.apps.navBrowser.fileprovider",
				new File(TextUtils2.stripFileUrl(path)));
	}

	private void start(Intent intent) {
		// NEW_TASK is needed because context need not be an activity; starting an activity from
		// another context without it throws.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
