/*
 * Checks that the save action hands the host WebView's print document to Android's print service.
 * Two Robolectric shadows replace framework parts: PrintQueue records each print call in a static
 * list and PrintableWebView gives each WebView one fixed document adapter. Because the adapter is
 * a single instance per shadow, the test can compare the queued document with the page's by
 * identity. The job list is static and not cleared here, so it keeps every print call made in the
 * run.
 */
package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import cn.com.seldara.customer2.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintTest.PrintQueue.class, PrintTest.PrintableWebView.class})
public class PrintTest {

    /** The print spooler, which Robolectric lacks: keeps each job queued. */
    @Implements(PrintManager.class)
    public static class PrintQueue {
        /**
         * Each entry is {job name, document adapter}, in call order.
         */
        static final List<Object[]> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            jobs.add(new Object[]{name, document});
            // The caller gets null, not a PrintJob.
            return null;
        }
    }

    /** A WebView whose document can be printed, which Robolectric's WebView can't give. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * Its callbacks do nothing, so no page is laid out or written; only its identity matters.
         */
        final PrintDocumentAdapter document = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes old, PrintAttributes next, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor out, CancellationSignal signal, WriteResultCallback callback) {
            }
        };

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter() {
            // Returns the same instance on every call, which is what assertSame below needs.
            return document;
        }
    }

    @Test
    public void saveQueuesThePagesDocumentAsPrintJobDocument() throws Exception {
        Host host = new Host();
        // The arguments are the callback id and a file name.
        host.call("AnySignPlugin", "save", "[\"s1\",\"contract.pdf\"]");
        assertEquals(1, PrintQueue.jobs.size());
        // The job is named "Document" whatever file name was passed.
        assertEquals("Document", PrintQueue.jobs.get(0)[0]);
        // Shadow.extract gets the shadow behind the activity's WebView so its adapter can be
        // compared with the queued one.
        PrintableWebView page = org.robolectric.shadow.api.Shadow.extract(host.activity.obtainWebview());
        assertSame(page.document, PrintQueue.jobs.get(0)[1]);
    }
}
