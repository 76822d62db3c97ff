package com.torteren.location.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.radara.location.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page opened with BaseActivity.startWebActivity's extras. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTitleAndLoadsUrlAtZoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("URL", "https://docs.example/html/user_guide.html").putExtra("title", "用户指南").putExtra("textZoom", 180);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户指南", ((TextView) activity.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals("https://docs.example/html/user_guide.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(180, activity.webView.getSettings().getTextZoom());
        activity.findViewById(R.id.btn_web_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
