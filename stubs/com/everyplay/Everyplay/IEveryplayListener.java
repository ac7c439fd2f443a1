/* Stand-in for the Everyplay SDK's listener interface. */
package com.everyplay.Everyplay;

/**
 * Callbacks through which the SDK reports its view, recording and upload events.
 */
public interface IEveryplayListener {
	void onEveryplayShown();

	void onEveryplayHidden();

	void onEveryplayReadyForRecording(int enabled);

	void onEveryplayRecordingStarted();

	void onEveryplayRecordingStopped();

	void onEveryplayFaceCamSessionStarted();

	void onEveryplayFaceCamRecordingPermission(int granted);

	void onEveryplayFaceCamSessionStopped();

	void onEveryplayUploadDidStart(int videoId);

	void onEveryplayUploadDidProgress(int videoId, double progress);

	void onEveryplayUploadDidComplete(int videoId);

	void onEveryplayThumbnailReadyAtTextureId(int textureId, int portrait);

	void onEveryplayAccountDidChange();
}
