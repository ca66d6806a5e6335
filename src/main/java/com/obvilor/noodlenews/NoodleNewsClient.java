/*
 * Routes every static call to one shared client held in a static field, so callers never hold a
 * client instance. The field starts as a no-op fallback. startSession builds the configured client
 * class by reflection and reverts to the fallback if construction fails. The other static methods
 * forward to whichever client is current, so calls made before a successful startSession return
 * false, 0 or null. The internal overloads hand the current client, cast to the abstract internal
 * API, to any caller that holds a key token.
 */
package com.obvilor.noodlenews;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.obvilor.noodlenews.promotion.Campaign;
import com.obvilor.noodlenews.promotion.Creative;
import com.obvilor.noodlenews.promotion.View;

import java.lang.reflect.InvocationTargetException;

public class NoodleNewsClient {

	public static final String CLIENT_VERSION = "1.3.1";
	/**
	 * Starts as the no-op fallback so calls before startSession return defaults instead of
	 * throwing NullPointerException.
	 */
	private static INoodleNewsBaseClient client = new ExceptionStateClient();

	/**
	 * Volley policy for news requests with a 30,000 ms timeout and zero retries. Each request
	 * therefore gets one attempt, and the 1.0 backoff multiplier never scales a retry timeout.
	 */
	protected static class NewsRetryPolicy extends DefaultRetryPolicy{
		public static final int NN_TIMEOUT_MS = 30000;
		public static final int NN_MAX_RETRIES = 0;
		public static final float NN_BACKOFF_MULT = 1f;
		public NewsRetryPolicy(){
			super(NN_TIMEOUT_MS, NN_MAX_RETRIES, NN_BACKOFF_MULT);
		}
	}

	/**
	 * Looks up a public constructor taking (Activity, String) on the configured class and calls
	 * it. Any listed reflection failure is printed and replaced by the no-op client, including an
	 * exception thrown inside the constructor, which arrives wrapped as InvocationTargetException.
	 */
	private static INoodleNewsBaseClient makeClient(Activity activity, String gameIdentifier) {
		INoodleNewsBaseClient client;
		try {
			client = NoodleNewsConfiguration.NOODLENEWS_CLASS.getConstructor(Activity.class, String.class).newInstance(activity, gameIdentifier);
		} catch (NoSuchMethodException|InstantiationException|IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
			e.printStackTrace();
			client = new ExceptionStateClient();
		}
		return client;
	}

	/**
	 * Fallback whose methods do nothing and return false, 0 or null, so the facade stays usable
	 * when the real client could not be built.
	 */
	private static class ExceptionStateClient implements INoodleNewsBaseClient {

		@Override
		public void startSession() {

		}

		@Override
		public void hitNativeCreative(int campaignId) {

		}

		@Override
		public void dismissedNativeCreative(int campaignId) {

		}

		@Override
		public void acknowledgeSupportResponse(int supportId) {

		}

		@Override
		public void onNewIntent(Intent intent) {

		}

		@Override
		public void setDelegate(INoodleNewsClientDelegate aDelegate) {

		}

		@Override
		public void showCreative() {

		}

		@Override
		public void showCreative(boolean showControls) {

		}

		@Override
		public void showMoreGames() {

		}

		@Override
		public boolean hasPendingCreative() {
			return false;
		}

		@Override
		public boolean hasPendingCreative(boolean fullScreenControls) {
			return false;
		}

		@Override
		public boolean hasPendingCreative(Creative.Type type) {
			return false;
		}

		@Override
		public boolean hasPendingCreative(Creative.Type type,
				boolean fullScreenControls) {
			return false;
		}

		@Override
		public boolean hasPushCampaign() {
			return false;
		}

		@Override
		public boolean showPushCampaign() {
			return false;
		}

		@Override
		public String getSupportIdentifier() {
			return null;
		}

		@Override
		public int getSupportResponseID() {
			return 0;
		}

		@Override
		public String getSupportResponseContent(int supportId) {
			return null;
		}

		@Override
		public int availableCampaignCount() {
			return 0;
		}

		@Override
		public String getNativeCreative() {
			return null;
		}

		@Override
		public String getNativeCreative(boolean interstitial) {
			return null;
		}

	}

	/**
	 * These bodies live in a native library, and calling one before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeInitialized(int code);
	public static native void nativeWillShowCreative(boolean interstitial);
	public static native void nativeDidDismissCreative(boolean android_backbutton);

	/**
	 * Builds a client only when the current one is not already an instance of the configured
	 * class. Repeated calls reuse the existing client and ignore the new arguments, while a call
	 * after a failed construction tries again.
	 */
	public static void startSession(Activity activity, String gameIdentifier) {
		if (!NoodleNewsConfiguration.NOODLENEWS_CLASS.isInstance(client)) {
			client = makeClient(activity, gameIdentifier);
		}

		client.startSession();
	}

	public static void hitNativeCreative(int campaignId) {
		client.hitNativeCreative(campaignId);
	}

	public static void dismissedNativeCreative(int campaignId) {
		client.dismissedNativeCreative(campaignId);
	}

	public static void acknowledgeSupportResponse(int supportId) {
		client.acknowledgeSupportResponse(supportId);
	}

	public static void onNewIntent(Intent intent) {
		client.onNewIntent(intent);
	}

	public static void setDelegate(INoodleNewsClientDelegate aDelegate) {
		client.setDelegate(aDelegate);
	}

	public static void showCreative() {
		client.showCreative();
	}

	public static void showCreative(boolean showControls) {
		client.showCreative(showControls);
	}

	public static void showMoreGames() {
		client.showMoreGames();
	}

	public static boolean hasPendingCreative() {
		return client.hasPendingCreative();
	}

	public static boolean hasPendingCreative(boolean fullScreenControls) {
		return client.hasPendingCreative(fullScreenControls);
	}

	public static boolean hasPendingCreative(Creative.Type type) {
		return client.hasPendingCreative(type);
	}

	public static boolean hasPendingCreative(Creative.Type type, boolean fullScreenControls) {
		return client.hasPendingCreative(type, fullScreenControls);
	}

	public static boolean hasPushCampaign() {
		return client.hasPushCampaign();
	}

	public static boolean showPushCampaign() {
		return client.showPushCampaign();
	}

	public static String getSupportIdentifier() {
		return client.getSupportIdentifier();
	}

	public static int getSupportResponseID() {
		return client.getSupportResponseID();
	}

	public static String getSupportResponseContent(int supportId) {
		return client.getSupportResponseContent(supportId);
	}

	public static int availableCampaignCount() {
		return client.availableCampaignCount();
	}

	public static String getNativeCreative() {
		return client.getNativeCreative();
	}

	public static String getNativeCreative(boolean interstitial) {
		return client.getNativeCreative(interstitial);
	}

	public static class Debug {
		/**
		 * Java private access is scoped to the top-level class, so only code inside
		 * NoodleNewsClient can construct this InternalKey.
		 */
		protected static InternalKey key = new InternalKey();

		public static void resetCreativeViews() {
			internal(key).resetCreativeViews();
		}

		public static void forceShowCreative(Creative.Type type) {
			internal(key).forceShowCreative(type);
		}

		public static class InternalKey {
			private InternalKey() {}
		}
	}

	/**
	 * The key is only checked for null. A non-null key returns the current client cast to
	 * NoodleNewsClientInternal, and the cast throws ClassCastException if that client does not
	 * extend it, as with the no-op fallback.
	 */
	public static NoodleNewsClientInternal internal(Debug.InternalKey key) {
		return (key != null) ? (NoodleNewsClientInternal) client : null;
	}

	/**
	 * Same as the Debug overload, but it takes a different key type, so each caller group needs
	 * its own token.
	 */
	public static NoodleNewsClientInternal internal(Creative.InternalKey key) {
		return (key != null) ? (NoodleNewsClientInternal) client : null;
	}

	public static NoodleNewsClientInternal internal(View.InternalKey key) {
		return (key != null) ? (NoodleNewsClientInternal) client : null;
	}

	/**
	 * Operations exposed by the key-gated internal methods; the current client must extend this
	 * class for their casts to succeed.
	 */
	public static abstract class NoodleNewsClientInternal {
		public abstract String getVideoCacheDirectoryPath();
		public abstract void showCreative(Creative creative);
		public abstract void viewCompleted(View view);
		public abstract void viewAborted(View view);
		public abstract Campaign getCampaignById(int campaignId);
		public abstract void resetCreativeViews();
		public abstract void forceShowCreative(Creative.Type type);
	}
}
