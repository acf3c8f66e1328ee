/*
 * Checks FileFilters.parsePageRanges and output-file naming directly, with no screen involved.
 * Messages the parser and the resolver show are read back from ShadowToast. setUp points the
 * static FileFilters.outputDir at a folder under the test storage root, so naming results can be
 * compared against a known path.
 */
package com.dalronex.pdfeditorpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.browser.FileFilters;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The rules the page tools rest on: page-range parsing and output file naming.
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {

    private File out;

    @Before
    public void setUp() {
        // Only the storage permission is needed; no fixture files are made.
        TestFiles.grantStorage();
        out = new File(TestFiles.root(), "rules-out");
        // outputDir is static, so every naming call below resolves against this folder.
        FileFilters.outputDir = out;
    }

    /**
     * Passes count as both the total page count and the maximum, then expands the returned ranges
     * into a sorted list of pages. E.g. "3 - 5,9" gives [3, 4, 5, 9]. Returns null when the parser
     * refuses the input.
     */
    private static String pages(String input, int count, int min, boolean rejectWhole) {
        ImmutableRangeSet<Integer> set = FileFilters.parsePageRanges(input, count, min, count, rejectWhole);
        if (set == null) return null;
        List<Integer> pages = new ArrayList<>();
        for (Range<Integer> r : set.asRanges()) pages.addAll(ContiguousSet.create(r, DiscreteDomain.integers()));
        return pages.toString();
    }

    @Test
    public void goodListsAndReversedRanges() {
        // Spaces around numbers and dashes are ignored.
        assertEquals("[1, 3, 4, 5, 9]", pages(" 1, 3 - 5,9 ", 10, 1, true));
        // A reversed range is read low to high.
        assertEquals("[3, 4, 5]", pages("5-3", 10, 1, true));
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", pages("10-1", 10, 1, false));
        // With rejectWhole set, a set covering all 10 pages is refused with the toast checked
        // next; without it (line above) the same input is accepted.
        assertNull(pages("10-1", 10, 1, true));
        assertTrue(ShadowToast.showedToast("The range covers the entire document, please choose a smaller range"));
    }

    @Test
    public void outOfRangeAndMalformedPartsAreDroppedWithAToast() {
        // Each bad part is dropped on its own with its own message, and only the valid parts 2 and
        // 6 survive. The loop then checks that every expected message was shown at least once.
        assertEquals("[2, 6]", pages("2,11,0,8-12,a,3-,-3,1--3,2x-4,6", 10, 1, true));
        for (String toast : new String[] {"The maximum page number possible for this operation is 10",
                "The minimum page number possible for this operation is 1", "Range beyond total page range (1-10)",
                "Please enter a valid page number / range", "Please enter a valid page range",
                "The page range contains invalid characters, please remove them"})
            assertTrue(toast, ShadowToast.showedToast(toast));
        // When no valid part remains, the result is null rather than an empty list.
        assertNull(pages("11,x", 10, 1, true));
        // Blank input gives null.
        assertNull(pages("  ", 10, 1, true));
        // Raising the minimum to 2 refuses page 1 and names that minimum in the message.
        assertNull(pages("1", 10, 2, true));
        assertTrue(ShadowToast.showedToast("The minimum page number possible for this operation is 2"));
    }

    @Test
    public void overlappingPartsGiveEachPageOnce() {
        // Overlapping and repeated parts are merged, so each page appears once in ascending order.
        assertEquals("[1, 2, 3, 4, 5, 6]", pages("1-4,3-6,5,2", 10, 1, true));
        assertEquals("[2, 3, 4, 5]", pages("2-3,4-5,3", 10, 1, true));
    }

    @Test
    public void outputNamesTakeTheSuffixAndANumberWhenTaken() throws Exception {
        String dir = out.getPath() + "/";
        // A free name gets only ".pdf". Once that file exists the next call adds (1), and then
        // (2).
        assertEquals(dir + "doc_rotated.pdf", FileFilters.getOutputFile(RuntimeEnvironment.getApplication(), "doc_rotated"));
        assertTrue(new File(dir + "doc_rotated.pdf").createNewFile());
        assertEquals(dir + "doc_rotated(1).pdf", FileFilters.getOutputFile(RuntimeEnvironment.getApplication(), "doc_rotated"));
        assertTrue(new File(dir + "doc_rotated(1).pdf").createNewFile());
        assertEquals(dir + "doc_rotated(2).pdf", FileFilters.resolveOutputFile("doc_rotated", false, false));
        // A trailing ".PDF" in any case is replaced by ".pdf", while ".pdf" inside the name is
        // kept as text.
        assertEquals(dir + "Report.pdf", FileFilters.resolveOutputFile("Report.PDF", false, false));
        assertEquals(dir + "notes.pdf_v2_split.pdf", FileFilters.resolveOutputFile("notes.pdf_v2_split", false, false));
        // The last flag switches the extension to ".docx".
        assertEquals(dir + "doc.docx", FileFilters.resolveOutputFile("doc", false, true));
        // An empty name and ".pdf" alone are both refused. The toast is checked after the second,
        // which leaves nothing once the extension is stripped.
        assertNull(FileFilters.resolveOutputFile("", false, false));
        assertNull(FileFilters.resolveOutputFile(".pdf", false, false));
        assertEquals("Please enter the output file name", ShadowToast.getTextOfLatestToast());
        // A slash is refused with its own message.
        assertNull(FileFilters.resolveOutputFile("a/b", false, false));
        assertEquals("/ character not allowed in output file name", ShadowToast.getTextOfLatestToast());
    }
}
