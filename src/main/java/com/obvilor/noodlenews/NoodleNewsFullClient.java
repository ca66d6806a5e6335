/*
 * Adds push-notification handling on top of the forwarding client. It starts GCM token
 * registration when a session first begins and records a campaign id delivered through a
 * notification intent.
 */
package com.obvilor.noodlenews;

import android.app.Activity;
import android.content.Intent;

import com.obvilor.noodlenews.gcm.GCMRegistrationIntentService;

class NoodleNewsFullClient extends NoodleNewsJNIForwardingClient implements INoodleNewsGCMClient{
	public NoodleNewsFullClient(Activity act, String gameIdentifier) {
		super(act, gameIdentifier);
	}

	public void startSession()
	{
		// The inherited flag is checked before super.startSession runs, so registration starts
		// only while that flag is still false.
		if(!_sessionStarted)
			startGCMService();
		super.startSession();
	}

	public void startGCMService()
	{
		Intent intent = new Intent(activity, GCMRegistrationIntentService.class);
		activity.startService(intent);
	}

	protected void onNewIntentPrivate(Intent intent)
	{
		// -1 means no campaign, and any negative result leaves pushedCampaignId unchanged.
		int campaignId = -1;

		if (intent != null) {

			// check campaign_id
			String campaignString = intent.getStringExtra("notification_campaign_id");
			// The extra must be a decimal integer string: "42" sets pushedCampaignId to 42, while
			// a non-numeric value makes parseInt throw NumberFormatException.
			if (campaignString != null)
				campaignId = Integer.parseInt(campaignString);
		}

		if(campaignId >= 0)
			pushedCampaignId = campaignId;
	}
}
