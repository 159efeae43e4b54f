package dk.torlatro.android;

import org.robolectric.shadows.ShadowLog;

import server.GameServer;

/** Starts a group with the game server stand-in down, as for a player whose server can't be reached. */
final class Offline
{
	/**
	 * The log prefix that marks a dialog. dialog() strips it off.
	 */
	static final String DIALOG = "Creating dialog: ";

	/** Starts the group against a stopped server; returns the first dialog's log line ("title : text"), or null. */
	static String startUntilDialog(String group) throws Exception
	{
		// The server is started and stopped at once. Start reuses a non-null server, so the copy
		// gets a URL that nothing answers.
		Start.server = GameServer.start(0);
		Start.server.stop();
		Start.start(group, 0);
		// Draws frames until a dialog is logged, at most 600, then reads the log once more.
		Start.framesUntil(() -> dialog() != null, 600);
		return dialog();
	}

	static String dialog()
	{
		// Takes the first log line that starts with the prefix and returns the rest of it, or null
		// when there is none.
		return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith(DIALOG))
				.map(log -> log.msg.substring(DIALOG.length())).findFirst().orElse(null);
	}
}
