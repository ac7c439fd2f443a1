/*
 * Stand-in for Google Play Games services' leaderboards and their server (not rebuilt):
 * keeps each leaderboard's best score. Both calls refuse while the client is not connected.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	private final Map<String, Long> best = new HashMap<String, Long>();

	private static void checkConnected(GoogleApiClient client) {
		if (!client.hasConnectedApi(Games.API)) throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		checkConnected(client);
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		checkConnected(client);
		Long old = best.get(leaderboardId);
		if (old == null || score > old) best.put(leaderboardId, score);
	}

	/** The best score that the server keeps for a leaderboard, or null. */
	public Long getBestScore(String leaderboardId) {
		return best.get(leaderboardId);
	}
}
