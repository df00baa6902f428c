/*
 * Calls the three m overloads of Trace$$ExternalSyntheticApiModelOutline0 and checks what they
 * leave in the platform objects passed to them.
 */
package br.com.brisato.gmstourcombr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Region;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {
    @Test
    public void overloadsForwardToTheirPlatformMember() {
        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        // The test expects the types array to land in editorInfo.contentMimeTypes.
        Trace$$ExternalSyntheticApiModelOutline0.m(editorInfo, types);
        assertArrayEquals(types, editorInfo.contentMimeTypes);

        Region region = new Region(0, 0, 10, 10);
        View view = new View(RuntimeEnvironment.getApplication());
        // The map's single region must come back from the returned info as its only region.
        AccessibilityNodeInfo.TouchDelegateInfo info = Trace$$ExternalSyntheticApiModelOutline0.m(Collections.singletonMap(region, view));
        assertEquals(1, info.getRegionCount());
        assertEquals(region, info.getRegionAt(0));

        // There is no result to check; the call has only to return without throwing.
        Trace$$ExternalSyntheticApiModelOutline0.m();
    }
}
