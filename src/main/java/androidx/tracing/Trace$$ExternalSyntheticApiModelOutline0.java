/*
 * Static helpers that each create one framework object or forward one call. They build web-trigger
 * registration, topics and tracing-config request builders and a job content-trigger URI, and they
 * save styleable attributes on RecyclerView and ViewPager2. The methods share no state and need no
 * call order. Overloads named m are told apart only by their argument types.
 */
package androidx.tracing;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.TracingConfig;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/* Outlined calls to newer framework APIs, kept apart from their callers. */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m_3() {
    }

    /**
     * Passes the list and URI straight to the builder constructor; nothing is checked here.
     */
    public static WebTriggerRegistrationRequest.Builder m(List list, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(list, uri);
    }

    public static GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Pairs the URI with the int flags that JobInfo uses for a content-observing job trigger.
     */
    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static TracingConfig.Builder m_2() {
        return new TracingConfig.Builder();
    }

    /**
     * Forwards all six arguments unchanged to the RecyclerView and returns nothing; the ViewPager2
     * overload below mirrors it argument for argument.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void m$1() {
    }
}
