package com.eamobile.themepark_ro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The expansion download screen: its marks, and what it says with no download service. */
@RunWith(RobolectricTestRunner.class)
public class PMAADActivityTest {
	@Test
	public void keepsItsMarksInThePreferences() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(PMAADActivity.hasAttemptedDownload(ctx));
		assertFalse(PMAADActivity.hasVerifiedDownload(ctx));
		PMAADActivity.setDownloadAttempted(ctx);
		assertTrue(PMAADActivity.hasAttemptedDownload(ctx));
		PMAADActivity.clearDownloadVerified(ctx);
		assertFalse(PMAADActivity.hasVerifiedDownload(ctx));
	}

	@Test
	public void saysTheDownloadCannotBeHad() {
		PMAADActivity activity = Robolectric.buildActivity(PMAADActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		String text = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(text, text.contains("could not be downloaded"));
	}
}
