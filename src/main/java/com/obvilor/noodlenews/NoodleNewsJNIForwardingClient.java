/*
 * Keeps a session's campaigns, support responses and game details in memory, all fetched with one
 * POST to the session endpoint, and picks from them which creative to show next. startSession must
 * run first, because until sessionAnswered stores an answer the campaign list is empty and every
 * pending check is false. Every request goes through post, which adds the device id from Database
 * and queues a JSON POST on a Volley queue with a single network thread. Showing a creative hands
 * it the activity. The creative's View later comes back through viewCompleted or viewAborted,
 * which count the view, report it to the view endpoint and tell the delegate.
 */
package com.obvilor.noodlenews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obvilor.noodlenews.common.CacheManager;
import com.obvilor.noodlenews.common.Database;
import com.obvilor.noodlenews.promotion.Campaign;
import com.obvilor.noodlenews.promotion.Creative;
import com.obvilor.noodlenews.promotion.MoreGamesFragment;
import com.obvilor.noodlenews.promotion.NativeCreative;
import com.obvilor.noodlenews.promotion.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The client that talks to the news server. Its events go to the game's delegate; until the game
 * sets one, the client is its own delegate and forwards them to NoodleNewsClient's native methods.
 */
abstract class NoodleNewsJNIForwardingClient extends NoodleNewsClient.NoodleNewsClientInternal implements INoodleNewsBaseClient, INoodleNewsClientDelegate {
	protected final Activity activity;
	protected final String gameIdentifier;
	protected boolean _sessionStarted = false;
	protected int pushedCampaignId = -1;
	/**
	 * Starts as this, so events go to the native methods until setDelegate is called.
	 * setDelegate(null) restores this, so the field is never null.
	 */
	private INoodleNewsClientDelegate _delegate = this;
	private final Database _database;
	private final RequestQueue _requestQueue;
	private final ImageLoader _imageLoader;
	/**
	 * Replaced whole by sessionAnswered once every campaign has parsed. It is empty until then, so
	 * nothing is pending before a session answers.
	 */
	private List<Campaign> _campaigns = new ArrayList<Campaign>();
	/**
	 * Null until a session answer, then sent back with the next session post; post leaves it out
	 * while it is null.
	 */
	private String _supportIdentifier = null;
	/**
	 * Insertion-ordered, so getSupportResponseID gives the first unacknowledged response in the
	 * server's order. A repeated id keeps its first place but takes the later content.
	 */
	private final LinkedHashMap<Integer, String> _supportResponses = new LinkedHashMap<Integer, String>();
	private JSONObject _gameDetails = null;
	/**
	 * Answers to view and support posts are only logged.
	 */
	private final Response.Listener<JSONObject> _logAnswer = response -> Timber.d("News server answered " + response);

	public NoodleNewsJNIForwardingClient(Activity act, String gameIdentifier) {
		this.activity = act;
		this.gameIdentifier = gameIdentifier;
		_database = new Database(act);
		// One network thread, so that posts reach the server in the order they are made.
		_requestQueue = new RequestQueue(CacheManager.getVolleyDiskCache(act), new BasicNetwork(new HurlStack()), 1);
		_requestQueue.start();
		// Image loads share the queue, and so its single network thread, with the posts.
		_imageLoader = new ImageLoader(_requestQueue, CacheManager.getNoodleImageMemoryCache(act));
	}

	protected abstract void onNewIntentPrivate(Intent intent);

	public void startSession() {
		_sessionStarted = true;
		// Expired videos are removed before the session answer builds VideoCreatives, which reuse
		// any cached file they still find.
		CacheManager.cleanVideoCache(activity);
		// A tap on a push notification may have started the activity.
		onNewIntentPrivate(activity.getIntent());
		Locale locale = Locale.getDefault();
		// A network or server error reports BAD.
		post("session", this::sessionAnswered, error -> _delegate.initialized(NativeResult.BAD),
				"game", gameIdentifier, PUSH_TOKEN_KEY, _database.getGCMToken(), COUNTRY_CODE_KEY, locale.getCountry(),
				LANGUAGE_CODE_KEY, locale.getLanguage(), SUPPORT_IDENTIFIER, _supportIdentifier);
	}

	/**
	 * A JSONException anywhere reports BAD and returns, so the delegate never hears both results.
	 * The campaign list is swapped in only after every campaign has been built.
	 */
	private void sessionAnswered(JSONObject answer) {
		try {
			List<Campaign> campaigns = new ArrayList<Campaign>();
			JSONArray list = answer.getJSONArray(CAMPAIGNS_KEY);
			for (int i = 0; i < list.length(); i++)
				campaigns.add(new Campaign(list.getJSONObject(i), _imageLoader));
			JSONArray responses = answer.getJSONArray(SUPPORT_RESPONSES);
			_supportResponses.clear();
			for (int i = 0; i < responses.length(); i++)
				_supportResponses.put(responses.getJSONObject(i).getInt("id"), responses.getJSONObject(i).getString("content"));
			_campaigns = campaigns;
			_supportIdentifier = answer.getString(SUPPORT_IDENTIFIER);
			_gameDetails = answer.getJSONObject(GAME_DETAILS_KEY);
		} catch (JSONException e) {
			Timber.i("Bad session answer: " + e.getMessage());
			_delegate.initialized(NativeResult.BAD);
			return;
		}
		// GOOD comes only after every field is stored, so the delegate may query campaigns from
		// inside initialized.
		_delegate.initialized(NativeResult.GOOD);
	}

	/** Posts the device id and the given keys and values (a null value is left out) to an endpoint. */
	private void post(String endpoint, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Object... keysAndValues) {
		JSONObject body = new JSONObject();
		try {
			body.put(UUID_KEY, _database.getUUID());
			// Arguments come in pairs: an even index holds the key and the next one its value, and
			// putOpt skips null values. Example: post("view", l, null, "campaign", 1, "creative",
			// 11, "action", "positive") sends the uuid plus campaign 1, creative 11 and action
			// positive.
			for (int i = 0; i < keysAndValues.length; i += 2)
				body.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// The URL is plain concatenation, so BASE_URL must end with a slash for the endpoint to
		// become its last path segment.
		JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, NoodleNewsConfiguration.BASE_URL + endpoint, body, listener, errorListener);
		request.setRetryPolicy(new NoodleNewsClient.NewsRetryPolicy());
		_requestQueue.add(request);
	}

	public void initialized(NativeResult result) {
		NoodleNewsClient.nativeInitialized(result.getValue());
	}

	public void willShowCreative(boolean interstitial) {
		NoodleNewsClient.nativeWillShowCreative(interstitial);
	}

	public void didDismissCreative(boolean backButton) {
		NoodleNewsClient.nativeDidDismissCreative(backButton);
	}

	public void setDelegate(INoodleNewsClientDelegate aDelegate) {
		_delegate = aDelegate != null ? aDelegate : this;
	}

	public void onNewIntent(Intent intent) {
		onNewIntentPrivate(intent);
	}

	/** Ready and not yet viewed, or persistent (or viewed, when forced); a video only with full-screen controls. */
	private static boolean isPending(Creative creative, boolean fullScreenControls, boolean force) {
		return creative.isReady() && (force || !creative.hasBeenViewed() || creative.isPersistent())
				&& (fullScreenControls || creative.type != Creative.Type.VIDEO);
	}

	/** The pending creative of the lowest order of a type, or of any type but NATIVE when type is null. */
	private Creative nextCreative(Creative.Type type, boolean fullScreenControls, boolean force) {
		Creative next = null;
		for (Campaign campaign : _campaigns)
			for (Creative creative : campaign.creatives)
				if ((type == null ? creative.type != Creative.Type.NATIVE : creative.type == type)
						&& isPending(creative, fullScreenControls, force) && (next == null || creative.compareTo(next) < 0))
					next = creative;
		return next;
	}

	public boolean hasPendingCreative() {
		return hasPendingCreative(true);
	}

	public boolean hasPendingCreative(boolean fullScreenControls) {
		// A null type never matches NATIVE creatives; those are reached only through
		// getNativeCreative.
		return nextCreative(null, fullScreenControls, false) != null;
	}

	public boolean hasPendingCreative(Creative.Type type) {
		return hasPendingCreative(type, true);
	}

	public boolean hasPendingCreative(Creative.Type type, boolean fullScreenControls) {
		return nextCreative(type, fullScreenControls, false) != null;
	}

	public void showCreative() {
		showCreative(true);
	}

	public void showCreative(boolean showControls) {
		// When nothing is pending, nothing is shown and the delegate hears nothing.
		Creative next = nextCreative(null, showControls, false);
		if (next != null)
			showCreative(next);
	}

	public void showCreative(Creative creative) {
		// The delegate always hears willShowCreative(true) before the creative starts showing,
		// because creatives shown here are interstitial.
		_delegate.willShowCreative(true);
		creative.show(activity);
	}

	public void forceShowCreative(Creative.Type type) {
		// Forcing lets a viewed creative show again, but it must still be ready, and a video is
		// treated as having controls.
		Creative next = nextCreative(type, true, true);
		if (next != null)
			showCreative(next);
	}

	/**
	 * Puts every creative's viewCount, which viewEnded counts up, back to zero.
	 */
	public void resetCreativeViews() {
		for (Campaign campaign : _campaigns)
			for (Creative creative : campaign.creatives)
				creative.viewCount = 0;
	}

	/**
	 * Counts campaigns, not creatives: the break stops at a campaign's first pending creative, so
	 * a campaign with two pending creatives adds one. NATIVE creatives count too.
	 */
	public int availableCampaignCount() {
		int count = 0;
		for (Campaign campaign : _campaigns)
			for (Creative creative : campaign.creatives)
				if (isPending(creative, true, false)) {
					count++;
					break;
				}
		return count;
	}

	public Campaign getCampaignById(int campaignId) {
		for (Campaign campaign : _campaigns)
			if (campaign.id == campaignId)
				return campaign;
		return null;
	}

	public String getVideoCacheDirectoryPath() {
		Uri directory = CacheManager.getVideoCacheDirectoryUri(activity);
		return directory != null ? directory.getPath() : null;
	}

	public void viewCompleted(View view) {
		// POSITIVE is reported as "positive", and Locale.ROOT keeps the lowercasing the same under
		// every default locale.
		viewEnded(view, view.action.name().toLowerCase(Locale.ROOT));
	}

	public void viewAborted(View view) {
		viewEnded(view, "abort");
	}

	private void viewEnded(View view, String action) {
		// The view is counted before the delegate hears of it, so a delegate that asks what is
		// pending already sees this view. backButton is true only for NEGATIVE; an aborted view
		// has a null action and reports false.
		view.creative.viewCount++;
		post("view", _logAnswer, null, "campaign", view.creative.campaign.id, "creative", view.creative.id, "action", action);
		_delegate.didDismissCreative(view.action == View.Action.NEGATIVE);
	}

	public String getNativeCreative() {
		return getNativeCreative(false);
	}

	public String getNativeCreative(boolean interstitial) {
		// Campaign builds every NATIVE entry as a NativeCreative, which this cast relies on.
		NativeCreative creative = (NativeCreative) nextCreative(Creative.Type.NATIVE, true, false);
		if (creative == null)
			return null;
		// The delegate hears of the showing when the data is handed over. The game reports the
		// outcome later through hitNativeCreative or dismissedNativeCreative.
		_delegate.willShowCreative(interstitial);
		return creative.data.toString();
	}

	public void hitNativeCreative(int campaignId) {
		nativeCreativeShowed(campaignId, true);
	}

	public void dismissedNativeCreative(int campaignId) {
		nativeCreativeShowed(campaignId, false);
	}

	/**
	 * Only the campaign's first NATIVE creative, which is the lowest order because Campaign sorts
	 * them, receives the outcome. An unknown campaign id does nothing.
	 */
	private void nativeCreativeShowed(int campaignId, boolean positive) {
		Campaign campaign = getCampaignById(campaignId);
		if (campaign != null)
			for (Creative creative : campaign.creatives)
				if (creative.type == Creative.Type.NATIVE) {
					((NativeCreative) creative).showed(positive, activity);
					return;
				}
	}

	/** The pushed campaign's first creative that is ready to show as a dialog, or null. */
	private Creative pushedCreative() {
		Campaign campaign = getCampaignById(pushedCampaignId);
		if (campaign != null)
			for (Creative creative : campaign.creatives)
				if (creative.type != Creative.Type.NATIVE && creative.isReady())
					return creative;
		return null;
	}

	public boolean hasPushCampaign() {
		return pushedCreative() != null;
	}

	public boolean showPushCampaign() {
		Creative creative = pushedCreative();
		if (creative == null)
			return false;
		// Cleared before showing, so a push campaign is shown at most once.
		pushedCampaignId = -1;
		showCreative(creative);
		return true;
	}

	/**
	 * Needs a stored session answer, since _gameDetails is null until then. optString turns a
	 * missing key into an empty string.
	 */
	public void showMoreGames() {
		Bundle b = new Bundle();
		for (String key : new String[] {"more_games_url", "platform", "bundle_id"})
			b.putString(key, _gameDetails.optString(key));
		MoreGamesFragment fragment = new MoreGamesFragment();
		fragment.setArguments(b);
		fragment.show(activity.getFragmentManager(), MoreGamesFragment.TAG);
	}

	public String getSupportIdentifier() {
		return _supportIdentifier;
	}

	public int getSupportResponseID() {
		// The first key in insertion order, or -1 when none is left.
		return _supportResponses.isEmpty() ? -1 : _supportResponses.keySet().iterator().next();
	}

	public String getSupportResponseContent(int responseId) {
		return _supportResponses.get(responseId);
	}

	public void acknowledgeSupportResponse(int supportId) {
		// Removed locally before the post, so the next getSupportResponseID moves on even if the
		// post fails.
		_supportResponses.remove(supportId);
		post("support", _logAnswer, null, SUPPORT_IDENTIFIER, _supportIdentifier, "acknowledged", supportId);
	}
}
